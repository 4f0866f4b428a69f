package com.valdetra.cardAfrik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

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
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    /** A picture of the given size on the phone, as a gallery would hand it out. */
    private static File picture(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The user picks the picture in the gallery and accepts the square crop. */
    private static void pickAndCrop(Activity screen, File picture) throws Exception {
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
        write("Chat/adaVrsbob/9bobada100", message("bob", "ada", "hi ada", "text", 1000L));
        write("Chat/adaVrsbob/1adabob200", message("ada", "bob", "good+game%21", "board_u", 2000L));
        chat screen = openChat();
        assertEquals("bob", screen.getSupportActionBar().getTitle());
        assertEquals(List.of("bob: hi ada", "ada: good game!"), rows(screen));

        ((EditText) screen.findViewById(R.id.chatInputId)).setText("  hello bob ");
        click(screen, R.id.chatSendButtonId);
        assertEquals(List.of("bob: hi ada", "ada: good game!", "ada: hello bob"), rows(screen));
        Map<?, ?> mine = (Map<?, ?>) read("Users/" + uid + "/ActiveChatList/adaVrsbob");
        assertEquals("bob", mine.get("chatWithUsername"));
        assertEquals("bobUid", mine.get("chatWithId"));
        assertEquals("yes", mine.get("friend"));
        assertEquals("no", mine.get("unread"));
        assertEquals("yes", read("Users/bobUid/ActiveChatList/adaVrsbob/unread"));

        write("Chat/adaVrsbob/5bobada300", message("bob", "ada", "rematch?", "text", System.currentTimeMillis() + 1000));
        assertEquals("bob: rematch?", rows(screen).get(3));

        ((EditText) screen.findViewById(R.id.chatInputId)).setText("   ");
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
        String name = upload.getIntent().getStringExtra("xtraImageName");
        pickAndCrop(upload, picture(64, 48));
        assertEquals("Upload successful ", ShadowToast.getTextOfLatestToast());

        byte[] stored = FirebaseStorage.getInstance().getReference().child("chat_images/" + name + ".jpg").getBytes(1 << 20).getResult();
        assertTrue(stored.length > 0);
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read("Chat/adaVrsbob")).values().iterator().next();
        assertEquals("image", sent.get("type"));
        assertEquals("chat_images/" + name + ".jpg", sent.get("message"));
        assertEquals("bob", sent.get("receiver"));
        assertNotEquals("none", sent.get("thumbNail"));
        assertEquals("bob", read("Users/" + uid + "/ActiveChatList/adaVrsbob/chatWithUsername"));

        TextView row = (TextView) ((LinearLayout) screen.findViewById(R.id.chatLinearId)).getChildAt(0);
        assertEquals("ada:", row.getText().toString());
        assertEquals(80, ((BitmapDrawable) row.getCompoundDrawables()[2]).getBitmap().getWidth());
        row.performClick();
        idle();
        chatImageDisplay display = (chatImageDisplay) follow(screen);
        Bitmap shown = ((BitmapDrawable) ((ImageView) display.findViewById(R.id.chatDisplayImage)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
    }
}
