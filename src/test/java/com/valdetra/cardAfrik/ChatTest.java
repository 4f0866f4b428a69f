/*
 * Tests the private chat, the online hub's chat and room lists, and the three room screens against
 * the database and storage that AppTest resets. Messages are written straight into Chat/<chat id>
 * or rooms/<room>/chat as maps built by message. The screens are then started directly or followed
 * from the hub, and their rows are read back from views. Sends are checked by reading the
 * database, storage and the phone's offlineDbManager copy. Image tests build real PNG files and
 * answer the gallery pick and crop requests through the activity shadow. Lifecycle tests count
 * listeners or stored rows across pause, stop and resume.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that a room's rows all show at once. */
@Config(qualifiers = "h1600dp")
public class ChatTest extends AppTest {

    /** room3 attaches its listener from an AsyncTask: run it at once. */
    @Before
    public void runTasksAtOnce() {
        // With Runnable::run as executor, each AsyncTask's background work runs on the calling
        // thread as soon as it is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Every field is a string except sentTime, a millisecond timestamp. thumbNail stays none
     * unless the caller puts a Base64 image there, as bobsImageInLobby does.
     */
    private static Map<String, Object> message(String sender, String receiver, String text, String type, long sentTime) {
        Map<String, Object> m = new HashMap<>();
        m.put("sender", sender);
        m.put("receiver", receiver);
        m.put("message", text);
        m.put("senderPhonePath", "none");
        m.put("delivered", "no");
        m.put("sentTime", sentTime);
        m.put("type", type);
        m.put("thumbNail", "none");
        return m;
    }

    private static chat openChat() {
        // xtra is the chat id that keys both Chat/ and the ActiveChatList entries, and receiverId
        // is bob's uid; clicking bob in the hub's chat list passes the same two values.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), chat.class);
        i.putExtra("xtra", "adaVrsbob");
        i.putExtra("receiver", "bob");
        i.putExtra("receiverId", "bobUid");
        i.putExtra("img", "default_pic_m");
        return start(chat.class, i);
    }

    private static List<String> rows(chat screen) {
        LinearLayout list = screen.findViewById(R.id.chatLinearId);
        List<String> rows = new ArrayList<>();
        // Each child of the chat's LinearLayout is cast to TextView, and its text is the row as
        // shown, such as "bob: hi ada".
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    /** A picture of the given size on the phone, as a gallery would hand it out. */
    private static File picture(int width, int height) throws Exception {
        // The file name is fixed, so each call overwrites the previous picture. The image is an
        // all-black RGB bitmap of the given size, written as PNG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The user picks the picture in the gallery and accepts the square crop. */
    private static void pickAndCrop(Activity screen, File picture) throws Exception {
        // The screen makes two requests for a result, in order: a GET_CONTENT pick, answered with
        // the picture's file Uri, then the crop screen. Robolectric launches no crop activity, so
        // the picture is copied to the crop's EXTRA_OUTPUT Uri before that Uri is returned as the
        // result.
        ShadowActivity shadow = shadowOf(screen);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        idle();
    }

    @Test
    public void privateChatShowsMessagesInOrderSendsAndReceives() {
        String uid = signIn("ada", 100);
        // The key 1adabob200 sorts before 9bobada100, yet bob's row comes first, so rows follow
        // sentTime (1000 before 2000). The text "good+game%21" is shown URL-decoded as "good
        // game!".
        write("Chat/adaVrsbob/9bobada100", message("bob", "ada", "hi ada", "text", 1000L));
        write("Chat/adaVrsbob/1adabob200", message("ada", "bob", "good+game%21", "board_u", 2000L));
        chat screen = openChat();
        assertEquals("bob", screen.getSupportActionBar().getTitle());
        assertEquals(List.of("bob: hi ada", "ada: good game!"), rows(screen));

        ((EditText) screen.findViewById(R.id.chatInputId)).setText("  hello bob ");
        // Spaces around the text are trimmed in the row, which reads "ada: hello bob".
        click(screen, R.id.chatSendButtonId);
        assertEquals(List.of("bob: hi ada", "ada: good game!", "ada: hello bob"), rows(screen));
        Map<?, ?> mine = (Map<?, ?>) read("Users/" + uid + "/ActiveChatList/adaVrsbob");
        assertEquals("bob", mine.get("chatWithUsername"));
        assertEquals("bobUid", mine.get("chatWithId"));
        assertEquals("yes", mine.get("friend"));
        assertEquals("no", mine.get("unread"));
        assertEquals("yes", read("Users/bobUid/ActiveChatList/adaVrsbob/unread"));

        // Its sentTime lies after the screen opened, so it arrives through the live listener and
        // becomes the fourth row.
        write("Chat/adaVrsbob/5bobada300", message("bob", "ada", "rematch?", "text", System.currentTimeMillis() + 1000));
        assertEquals("bob: rematch?", rows(screen).get(3));

        ((EditText) screen.findViewById(R.id.chatInputId)).setText("   ");
        // Text of only spaces counts as empty, so nothing is written: Chat still holds four
        // messages, the two seeded, hello bob and rematch.
        click(screen, R.id.chatSendButtonId);
        assertEquals(4, ((Map<?, ?>) read("Chat/adaVrsbob")).size());
        assertEquals("Cant send Empty message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageSentFromChatIsUploadedShownAndOpens() throws Exception {
        String uid = signIn("ada", 100);
        chat screen = openChat();
        click(screen, R.id.chatImageButtonId);
        chatUpload upload = (chatUpload) follow(screen);
        // The name from the xtraImageName extra also names the stored file chat_images/<name>.jpg;
        // getBytes reads it with a 1 MiB (1 << 20) limit.
        String name = upload.getIntent().getStringExtra("xtraImageName");
        pickAndCrop(upload, picture(64, 48));
        assertEquals("Upload successful ", ShadowToast.getTextOfLatestToast());

        byte[] stored = FirebaseStorage.getInstance().getReference().child("chat_images/" + name + ".jpg").getBytes(1 << 20).getResult();
        assertTrue(stored.length > 0);
        // The chat holds only the image message, so the first value is that message.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read("Chat/adaVrsbob")).values().iterator().next();
        assertEquals("image", sent.get("type"));
        assertEquals("chat_images/" + name + ".jpg", sent.get("message"));
        assertEquals("bob", sent.get("receiver"));
        assertNotEquals("none", sent.get("thumbNail"));
        assertEquals("bob", read("Users/" + uid + "/ActiveChatList/adaVrsbob/chatWithUsername"));

        // An image row shows only "ada:" as text; the thumbnail is the right compound drawable
        // (index 2), scaled to 80 px wide.
        TextView row = (TextView) ((LinearLayout) screen.findViewById(R.id.chatLinearId)).getChildAt(0);
        assertEquals("ada:", row.getText().toString());
        assertEquals(80, ((BitmapDrawable) row.getCompoundDrawables()[2]).getBitmap().getWidth());
        row.performClick();
        idle();
        // Tapping the row opens chatImageDisplay, which shows the full 64x48 picture.
        chatImageDisplay display = (chatImageDisplay) follow(screen);
        Bitmap shown = ((BitmapDrawable) ((ImageView) display.findViewById(R.id.chatDisplayImage)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }

    private static Map<String, Object> entry(String... pairs) {
        Map<String, Object> m = new HashMap<>();
        // Reads keys and values in alternating pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /** The buttons a list of the hub shows, by their text. */
    private static Map<String, Button> listed(online hub, String list) {
        // list is a fragment tag, roomList or chat_fragment, and both lists use
        // gamesInPlayLinearId. Non-breaking spaces become spaces and the text is trimmed so keys
        // like "lobby" match. The LinkedHashMap keeps screen order, and a later button with the
        // same text replaces the earlier one.
        LinearLayout linear = hub.getSupportFragmentManager().findFragmentByTag(list).getView().findViewById(R.id.gamesInPlayLinearId);
        Map<String, Button> buttons = new LinkedHashMap<>();
        for (int i = 0; i < linear.getChildCount(); i++) {
            Button b = (Button) linear.getChildAt(i);
            buttons.put(b.getText().toString().replace('\u00a0', ' ').trim(), b);
        }
        return buttons;
    }

    /**
     * Set by openRoom so a test can check the room list's order and icons after the room opens.
     */
    private Map<String, Button> roomsShown;

    /** The user opens the hub's room list and taps the lobby. */
    private room3 openRoom() throws Exception {
        // dtime is the negated created time. With games at -1800000000 and lobby at -1700000000,
        // games is listed first.
        write("rooms/lobby/created", "1700000000");
        write("rooms/lobby/img", "default_pic_m");
        write("rooms/lobby/dtime", -1700000000L);
        online hub = start(online.class);
        roomsShown = listed(hub, "roomList");
        roomsShown.get("lobby").performClick();
        room3 room = (room3) follow(hub);
        // Advances 100 ms so that delayed work posted while the room opens has run.
        later(100);
        return room;
    }

    /** The room's rows on screen, as "sender|text"; own messages have no sender shown. */
    private static List<String> roomRows(room3 room) {
        later(100);
        // A ListView has child views only for rows laid out on screen, which is why the class asks
        // for a tall screen.
        ListView list = room.findViewById(R.id.chatListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.customListSender)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.customListMainMessageId)).getText());
        }
        return rows;
    }

    /**
     * Waits 100 ms first so rows for newly arrived messages exist, then returns the view with the
     * given id inside the last laid-out row.
     */
    private static View lastRow(Activity room, int id) {
        later(100);
        ListView list = room.findViewById(R.id.chatListView);
        return list.getChildAt(list.getChildCount() - 1).findViewById(id);
    }

    private static void clickText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, and
        // the first match is clicked. No match throws IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private static Bitmap dialogImage() {
        // Takes the image from the most recent dialog; a drawable that is not a BitmapDrawable
        // fails the cast.
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.chatImageDisplay);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void failedImageUploadIsToldAndSendsNothing() throws Exception {
        signIn("ada", 100);
        chat screen = openChat();
        click(screen, R.id.chatImageButtonId);
        chatUpload upload = (chatUpload) follow(screen);
        ShadowActivity shadow = shadowOf(upload);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(64, 48))));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop result points at a file that is never written, so the upload fails: the toast
        // says so and Chat stays empty.
        Uri lost = Uri.fromFile(new File(upload.getCacheDir(), "never-written"));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, lost));
        idle();
        assertEquals("Upload failed ", ShadowToast.getTextOfLatestToast());
        assertEquals(null, read("Chat/adaVrsbob"));
    }

    /** The chat list's names, in the order shown. */
    private static List<String> chatNames(online hub) {
        LinearLayout linear = hub.getSupportFragmentManager().findFragmentByTag("chat_fragment").getView().findViewById(R.id.gamesInPlayLinearId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < linear.getChildCount(); i++) names.add(((Button) linear.getChildAt(i)).getText().toString().replace('\u00a0', ' ').trim().split(" ")[0]);
        return names;
    }

    @Test
    public void hubListsListenOnlyWhileShownAndShowEachChatOnceInOrder() throws Exception {
        // cy has no dtime and is listed before bob at -200. Once bob's dtime drops to -2000000000
        // while the hub is stopped, bob moves to the top when it resumes.
        String uid = signIn("ada", 100);
        String chats = "Users/" + uid + "/ActiveChatList";
        write("Users/bobUid", entry("Name", "bob", "Sex", "M", "About", "hi", "image", "default_pic_m"));
        write("Users/cyUid", entry("Name", "cy", "Sex", "F", "About", "hello", "image", "default_pic_f"));
        write(chats + "/adaVrsbob", entry("chatWithUsername", "bob", "chatWithId", "bobUid", "friend", "yes", "unread", "no"));
        write(chats + "/adaVrsbob/dtime", -200L);
        write(chats + "/adaVrscy", entry("chatWithUsername", "cy", "chatWithId", "cyUid", "friend", "yes", "unread", "no"));
        ActivityController<online> hub = Robolectric.buildActivity(online.class).setup();
        idle();
        assertEquals(List.of("cy", "bob"), chatNames(hub.get()));
        // While shown, the hub holds one listener on the chat list and one on rooms; stopping it
        // removes both.
        assertEquals(1, listeners(chats));
        assertEquals(1, listeners("rooms"));

        hub.pause().stop();
        assertEquals(0, listeners(chats));
        assertEquals(0, listeners("rooms"));
        write(chats + "/adaVrsbob/dtime", -2000000000L);
        hub.restart().resume();
        idle();
        assertEquals(1, listeners(chats));
        assertEquals(1, listeners("rooms"));
        assertEquals(List.of("bob", "cy"), chatNames(hub.get()));
        // Marking cy unread neither reorders the list nor adds a second cy button.
        write(chats + "/adaVrscy/unread", "yes");
        assertEquals(List.of("bob", "cy"), chatNames(hub.get()));
    }

    @Test
    public void roomWhoseNameHasASpaceOpensFromTheList() {
        signIn("ada", 100);
        write("rooms/whot fans", entry("created", "1700000000", "img", "default_pic_f"));
        online hub = start(online.class);
        listed(hub, "roomList").get("whot fans").performClick();
        // The roomId extra carries the name with its space unchanged.
        assertEquals("whot fans", shadowOf(hub).getNextStartedActivity().getStringExtra("roomId"));
    }

    @Test
    public void chatListShowsFriendsUnreadMarkedAndOpensTheChat() throws Exception {
        String uid = signIn("ada", 100);
        write("Users/bobUid", entry("Name", "bob", "Sex", "M", "About", "I love whot games", "image", "default_pic_m"));
        write("Users/cyUid", entry("Name", "cy", "Sex", "F", "About", "hello", "image", "default_pic_f"));
        write("Users/" + uid + "/ActiveChatList/adaVrsbob", entry("chatWithUsername", "bob", "chatWithId", "bobUid", "friend", "yes", "unread", "yes"));
        write("Users/" + uid + "/ActiveChatList/adaVrsbob/dtime", -200L);
        write("Users/" + uid + "/ActiveChatList/adaVrscy", entry("chatWithUsername", "cy", "chatWithId", "cyUid", "friend", "yes", "unread", "no"));
        write("Users/" + uid + "/ActiveChatList/adaVrscy/dtime", -100L);
        write("Users/" + uid + "/ActiveChatList/adaVrsdan", entry("chatWithUsername", "dan", "chatWithId", "danUid", "friend", "no", "unread", "yes"));
        online hub = start(online.class);
        Map<String, Button> chats = listed(hub, "chat_fragment");
        assertEquals(List.of("bob (m)\n I love who...", "cy (f)\n hello"), new ArrayList<>(chats.keySet()));
        assertEquals(R.drawable.onlineusersviewunread, shadowOf(chats.get("bob (m)\n I love who...").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.onlineusersview, shadowOf(chats.get("cy (f)\n hello").getBackground()).getCreatedFromResId());

        chats.get("bob (m)\n I love who...").performClick();
        chat screen = (chat) follow(hub);
        assertEquals("adaVrsbob", screen.getIntent().getStringExtra("xtra"));
        assertEquals("bobUid", screen.getIntent().getStringExtra("receiverId"));
        assertEquals("bob", screen.getSupportActionBar().getTitle());
        // Opening the chat marks bob's entry read.
        assertEquals("no", read("Users/" + uid + "/ActiveChatList/adaVrsbob/unread"));
    }

    @Test
    public void roomShowsLastMessagesSendsTextAndMentionsByTap() throws Exception {
        signIn("ada", 100);
        // With bob's name stored under his uid, the mention of bob lands under
        // notification/bobUid.
        write("Users/bobUid/Name", "bob");
        long now = System.currentTimeMillis();
        write("rooms/lobby/chat/7bob", message("bob", "lobby", "welcome all", "text", now - 2000));
        write("rooms/lobby/chat/1cy", message("cy", "lobby", "hi bob", "text", now - 1000));
        // The games icon is a Base64 PNG, listed 150 px wide. Its newer created time lists it
        // before lobby.
        write("rooms/games", entry("created", "1800000000", "img", java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(picture(20, 20).toPath()))));
        write("rooms/games/dtime", -1800000000L);
        room3 room = openRoom();
        assertEquals(List.of("games", "lobby"), new ArrayList<>(roomsShown.keySet()));
        assertEquals(150, roomsShown.get("games").getCompoundDrawables()[0].getBounds().width());
        assertEquals("lobby", room.getIntent().getStringExtra("roomId"));
        // Rows follow sentTime even though the key 1cy sorts before 7bob.
        assertEquals(List.of("bob|welcome all", "cy|hi bob"), roomRows(room));

        ListView list = room.findViewById(R.id.chatListView);
        // Tapping a row's listInerRelative fills the input with " @bob "; the input is given focus
        // before typing, as a user's tap would.
        list.getChildAt(0).findViewById(R.id.listInerRelative).performClick();
        EditText input = room.findViewById(R.id.chatTextInput);
        assertEquals(" @bob ", input.getText().toString());
        shadowOf(room).setCurrentFocus(input);
        input.append("good luck");
        clickText(room, "Send");
        // Own rows have an empty sender. The send adds a third message and a mention note under
        // bob's uid.
        assertEquals("| @bob good luck", roomRows(room).get(2));
        Map<?, ?> chatNode = (Map<?, ?>) read("rooms/lobby/chat");
        assertEquals(3, chatNode.size());
        assertEquals("ada mentioned you in lobby chat room", read("notification/bobUid/note"));
        // Once the notification is removed, an unrelated change to bob's user node does not bring
        // it back.
        write("notification/bobUid", null);
        write("Users/bobUid/About", "new here");
        assertNull(read("notification/bobUid"));
    }

    @Test
    public void roomShowsMessagesWithQuotesBackslashesAndLineBreaks() throws Exception {
        signIn("ada", 100);
        write("rooms/lobby/chat/1cy", message("cy", "lobby", "say \"last card\"\nat C:\\", "text", System.currentTimeMillis()));
        // Quotes, a backslash and a line break reach the row unchanged.
        assertEquals(List.of("cy|say \"last card\"\nat C:\\"), roomRows(openRoom()));
    }

    /** bob's 30x20 picture, in storage and sent to the lobby as an image message with its thumbnail. */
    private static void bobsImageInLobby() throws Exception {
        // The same 30x20 file is both stored at chat_images/bobpic.jpg and sent as the Base64
        // thumbnail.
        File bobs = picture(30, 20);
        FirebaseStorage.getInstance().getReference().child("chat_images/bobpic.jpg").putFile(Uri.fromFile(bobs));
        Map<String, Object> image = message("bob", "lobby", "chat_images/bobpic.jpg", "image", System.currentTimeMillis() - 1000);
        image.put("thumbNail", java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(bobs.toPath())));
        write("rooms/lobby/chat/lobby1bob", image);
    }

    @Test
    public void roomImagesAreSentAndOthersDownloadedThenShownAgainFromThePhone() throws Exception {
        signIn("ada", 100);
        bobsImageInLobby();
        room3 room = openRoom();

        // Tapping bob's thumbnail downloads the full 30 px picture into a dialog.
        lastRow(room, R.id.chatThumNailIimageView).performClick();
        idle();
        assertEquals("Download successful", ShadowToast.getTextOfLatestToast());
        assertEquals(30, dialogImage().getWidth());

        clickText(room, "Image");
        pickAndCrop(room, picture(64, 48));
        assertEquals("Image Sent! ", ShadowToast.getTextOfLatestToast());
        Map<?, ?> chatNode = (Map<?, ?>) read("rooms/lobby/chat");
        assertEquals(2, chatNode.size());
        for (Object value : chatNode.values()) {
            Map<?, ?> sent = (Map<?, ?>) value;
            if (!sent.get("sender").equals("ada")) continue;
            assertEquals("image", sent.get("type"));
            String path = (String) sent.get("message");
            assertTrue(FirebaseStorage.getInstance().getReference().child(path).getBytes(1 << 20).getResult().length > 0);
            assertNotEquals("none", sent.get("thumbNail"));
        }
        // Ada's own 64x48 upload shows a thumbnail 160 px wide.
        ImageView mine = (ImageView) lastRow(room, R.id.chatThumNailIimageView);
        assertEquals(160, ((BitmapDrawable) mine.getDrawable()).getBitmap().getWidth());

        // bob's file is deleted from storage and the room reopened; the second-last row, bob's
        // image, still opens at 30x20, so it is shown from the phone's copy.
        FirebaseStorage.getInstance().getReference().child("chat_images/bobpic.jpg").delete();
        room = openRoom();
        ListView list = room.findViewById(R.id.chatListView);
        list.getChildAt(list.getChildCount() - 2).findViewById(R.id.chatThumNailIimageView).performClick();
        idle();
        assertEquals(30, dialogImage().getWidth());
        assertEquals(20, dialogImage().getHeight());
    }

    @Test
    public void roomPagesBackToOlderMessagesAndClearsItsLocalCopy() throws Exception {
        signIn("ada", 100);
        long now = System.currentTimeMillis();
        offlineDbManager phone = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        // 41 rows for another room, games, sit in the phone's copy. The previous button stays
        // hidden with 40 lobby messages, so only lobby's own rows count.
        for (int n = 0; n < 41; n++) {
            phone.insertIntoChat("games", "g" + n, "old", "cy", "games", "1", "yes", "text", "none", "none", "no");
        }
        for (int n = 0; n < 40; n++) {
            write("rooms/lobby/chat/m" + (100 + n), message("bob", "lobby", "message " + n, "text", now - 100000 + n));
        }
        room3 room = openRoom();
        assertEquals(View.INVISIBLE, room.findViewById(R.id.previousButton).getVisibility());
        // The 41st lobby message shows the previous button. Paging back then lists only the
        // oldest, "message 0", past the 40 newest.
        write("rooms/lobby/chat/m200", message("cy", "lobby", "one more", "text", now));
        later(100);
        assertEquals(View.VISIBLE, room.findViewById(R.id.previousButton).getVisibility());

        click(room, R.id.previousButton);
        assertEquals(List.of("bob|message 0"), roomRows(room));
        assertEquals(View.VISIBLE, room.findViewById(R.id.nextButton).getVisibility());

        // Clearing the chat empties both the screen and the phone's lobby rows.
        shadowOf(room).clickMenuItem(R.id.private_clear_chat);
        assertEquals(List.of(), roomRows(room));
        assertEquals(0, new offlineDbManager(room, null, null, 1).theChatCount("lobby", "room"));
    }

    /** A room screen opened straight on a room, with the extra roomList gives room3. */
    private static <T extends Activity> ActivityController<T> openDirect(Class<T> screen, String roomId) {
        // The intent carries only the roomId extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("roomId", roomId);
        ActivityController<T> shown = Robolectric.buildActivity(screen, i).setup();
        later(100);
        return shown;
    }

    /**
     * The three room screens, each run through the same checks under a room id equal to its class
     * name.
     */
    private static final List<Class<? extends Activity>> ROOMS = List.of(room3.class, room.class, room2.class);

    @Test
    public void roomScreensKeepHistoryWhateverItsKeyOrder() {
        signIn("ada", 100);
        long now = System.currentTimeMillis();
        offlineDbManager phone = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        for (Class<? extends Activity> screen : ROOMS) {
            String id = screen.getSimpleName();
            // The keys 1new and 9old sort opposite to sentTime, yet each screen stores both
            // messages to the phone.
            write("rooms/" + id + "/chat/1new", message("bob", id, "newer", "text", now - 1000));
            write("rooms/" + id + "/chat/9old", message("cy", id, "older", "text", now - 2000));
            openDirect(screen, id);
            assertEquals(id, 2, phone.theChatCount(id, "room"));
        }
    }

    @Test
    public void roomScreensListenOnlyWhileShownAndCatchUpOnReturn() {
        signIn("ada", 100);
        long now = System.currentTimeMillis();
        offlineDbManager phone = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        for (Class<? extends Activity> screen : ROOMS) {
            String id = screen.getSimpleName();
            write("rooms/" + id + "/chat/1hi", message("bob", id, "hi", "text", now - 1000));
            ActivityController<? extends Activity> shown = openDirect(screen, id);
            // After a full pause, stop, restart and resume cycle and a second stop, a message
            // written while stopped is not stored (count 1) until the screen resumes (count 2).
            shown.pause().stop().restart().resume().pause().stop();
            write("rooms/" + id + "/chat/2away", message("bob", id, "while away", "text", now));
            assertEquals(id, 1, phone.theChatCount(id, "room"));
            shown.restart().resume();
            later(100);
            assertEquals(id, 2, phone.theChatCount(id, "room"));
        }
    }

    @Test
    public void roomImageThatFailsToUploadStopsTheSpinnerAndSaysSo() throws Exception {
        signIn("ada", 100);
        for (Class<? extends Activity> screen : ROOMS) {
            Activity room = openDirect(screen, "lobby").get();
            clickText(room, "Image");
            ShadowActivity shadow = shadowOf(room);
            Intent pick = shadow.getNextStartedActivityForResult().intent;
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(64, 48))));
            Intent crop = shadow.getNextStartedActivityForResult().intent;
            Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Deleting the crop output before returning it makes the upload fail on every screen:
            // the spinner is hidden, the toast is shown and rooms/lobby/chat stays empty.
            new File(output.getPath()).delete();
            shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
            idle();
            assertEquals(View.INVISIBLE, room.findViewById(R.id.chatImageUploadProgress).getVisibility());
            assertEquals("Image Not Sent!", ShadowToast.getTextOfLatestToast());
        }
        assertNull(read("rooms/lobby/chat"));
    }

    @Test
    public void baseRoomShowsADownloadedImageAgain() throws Exception {
        signIn("ada", 100);
        bobsImageInLobby();
        // After one download, the base room screen still shows the 30 px picture once the file has
        // been deleted from storage.
        lastRow(openDirect(room.class, "lobby").get(), R.id.chatThumNailIimageView).performClick();
        idle();
        assertEquals("Download successful", ShadowToast.getTextOfLatestToast());
        FirebaseStorage.getInstance().getReference().child("chat_images/bobpic.jpg").delete();
        lastRow(openDirect(room.class, "lobby").get(), R.id.chatThumNailIimageView).performClick();
        idle();
        assertEquals(30, dialogImage().getWidth());
    }

    @Test
    public void unfinishedRoomWithNoMessagesStillExits() {
        signIn("ada", 100);
        room2 unfinished = openDirect(room2.class, "lobby").get();
        // With no messages in the lobby, room2's exit button still starts offlineBoard.
        click(unfinished, R.id.exit);
        assertEquals(offlineBoard.class.getName(), shadowOf(unfinished).getNextStartedActivity().getComponent().getClassName());
    }
}
