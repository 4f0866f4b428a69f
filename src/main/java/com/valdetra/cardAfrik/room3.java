package com.valdetra.cardAfrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class room3 extends crash2 {

    /**
     * Layout params for the bubble of the row being built; getView replaces it with a new instance
     * on every call before setting margins, so rows do not share one instance.
     */
    RelativeLayout.LayoutParams params;
    InputMethodManager inputManager;
    /**
     * Room key used in the paths rooms/<roomId>/chat and in mention notices; equal to chat_id
     * after onCreate.
     */
    String roomId;
    ImageView thumbImageView,imageViewChatDownloadIcon;
    LinearLayout listInerRelative,linearLayout;
    RelativeLayout listMainRelative,admobrel,pendingSendRelative;
    TextView messageTv,dateTv,tvPending;
    /**
     * logedInAs is the username from preferences and decides which rows are drawn as the user's
     * own; receiverId is the target of sendNOtification() and of the ActiveChatList entries.
     */
    String receiverId,logedInAs;
    ScrollView chatScrollId;
    /**
     * xtraImageName is set by chatSendImageClicked and names the Storage object that
     * firebaseUpload writes, so it must be set before a crop result arrives.
     */
    String receiver,theDownloading,xtraImageName,fire_receiver,generateImageName;
    /**
     * Key for the local store queries and for the Chat/, PrivateChat/ and ActiveChatList paths;
     * holds the same value as roomId.
     */
    String chat_id;
    String prefUserId;
    String prefUsername;
    EditText textInputLayout;
    ImageButton previousButton,nextButton;
    ListView listView;
    customAdapter customAdopt;
    /**
     * Row offset of the page shown, counted from the start of the local query; 0 is the page
     * onStart and sendClicked return to, and each Previous or Next step moves it by
     * displayMessageCount.
     */
    int StartAt;
    /**
     * Page size passed to every local page query and the step for StartAt; onCreate sets it to 40.
     */
    int displayMessageCount;
    /**
     * Root Storage reference, assigned anew in downloadImageToLocalfile and firebaseUpload and
     * read by the image delete and profile-image helpers.
     */
    private StorageReference mStorageRef;
    ProgressBar chatImageUploadProgress;
    final int GET_FROM_GALLERY = 3;
    AdView mAdView;
    AdRequest adRequest;
    /**
     * Held together with messagesListener so retrieveMessages and onStop can detach the exact
     * query and listener pair; removeEventListener needs the same listener instance that was
     * added.
     */
    Query messagesQuery;
    ValueEventListener messagesListener;


    /**
     * Binds views, reads the username and user id from preferences and the room key from the
     * intent, colours the status bar, and sets up a banner ad when the local store says ads are
     * on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room3);

        theDownloading = "0";
        fire_receiver = null;
        displayMessageCount = 40;

        chatImageUploadProgress = (ProgressBar)findViewById(R.id.chatImageUploadProgress);
        pendingSendRelative = (RelativeLayout)findViewById(R.id.pendingSendRelative);
        chatImageUploadProgress.setVisibility(View.INVISIBLE);
        textInputLayout = (EditText)findViewById(R.id.chatTextInput);
        previousButton = (ImageButton)findViewById(R.id.previousButton);
        nextButton = (ImageButton)findViewById(R.id.nextButton);
        admobrel = (RelativeLayout) findViewById(R.id.admobId);

        prefUserId = getThePref("prefUserId");
        prefUsername = logedInAs = getThePref("prefUsername");

        // Hidden at start because StartAt begins at 0; customAdapterInt shows it again once
        // StartAt passes 1.
        nextButton.setVisibility(View.INVISIBLE);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras; a missing roomId leaves all four fields null, and every
        // path later built by concatenation then contains the text null.
        receiver = receiverId = roomId = chat_id = bundle.getString("roomId");


        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists from API 21 on, so older devices keep the default bar colour.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
        }

        // Ad settings come from a JSON row in the local store holding admain and adunit; any
        // failure reading or parsing it is swallowed, and the screen simply has no banner.
        try {

            offlineDbManager dbManager = new offlineDbManager(this, null, null, 1);

            if (dbManager.showAds().equalsIgnoreCase("yes")) {
                String data = dbManager.selectUnitId("offline_board");
                JSONObject jsonObject = new JSONObject(data);
                final String admain = jsonObject.getString("admain");
                final String adunit = jsonObject.getString("adunit");
                // Two posts on the main looper: the first, after 100 ms, creates the banner view
                // and the request; the second, at 1500 ms, loads it. The load relies on the first
                // having run, since it uses the mAdView and adRequest set there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Initialize the Mobile Ads SDK.
                        MobileAds.initialize(room3.this, admain);
                        mAdView = new AdView(room3.this);
                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdUnitId(adunit);
                        admobrel.addView(mAdView);
                        adRequest = new AdRequest.Builder().build();
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load an ad into the AdMob banner view.
                        mAdView.loadAd(adRequest);
                    }
                }, 1500);
            }
            }catch(Exception e){}


        // Kept for sendClicked, which hides the keyboard before sending.
        inputManager =   (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    /**
     * Drops focus from the input and hides the soft keyboard via the window token of the focused
     * view, so some view must hold focus when this runs.
     */
    public void  clearFocus(){
        textInputLayout.clearFocus();
        InputMethodManager inputManager = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Parses epoch milliseconds and formats them as 12-hour clock time in the device's default
     * zone and locale; the date is dropped, so a message sent at 14:05 on any day shows as 02:05
     * PM. Non-numeric input throws NumberFormatException, which getView's catch absorbs, leaving
     * that row's text unset.
     */
    public String dateLongToTimeString(String milliSeconds){

        long miliSec = Long.parseLong(milliSeconds);

        String formatter = new SimpleDateFormat("hh:mm a").format(miliSec);
        return formatter;
    }

    /**
     * Fetches a received image from Storage, where message is its object path, into a temp file,
     * then shows it and caches it locally. The cached copy is Base64 then URL-encoded and stored
     * under sqLiteId, and the row is marked downloaded, which is the form and key ImageClicked
     * reads back through decodeBase64AnUrlDecode on later taps.
     */
    public void downloadImageToLocalfile(final String message, final String sqLiteId) {
        mStorageRef = FirebaseStorage.getInstance().getReference();
        final StorageReference islandRef = mStorageRef.child(message);
            try {
                // File.createTempFile adds no dot before the suffix, so names look like
                // images<digits>jpg; BitmapFactory decodes by content and does not need the
                // extension.
                final File localFile = File.createTempFile("images", "jpg");
                    islandRef.getFile(localFile)
                            .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                                    Toast.makeText(room3.this, "Download successful", Toast.LENGTH_LONG).show();
                                    String loc = localFile.getPath();
                                    final Bitmap bitmap = BitmapFactory.decodeFile(loc);
                                    String image = encodeTobase64AndUrlEncode(bitmap);
                                    offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
                                    // Marks the row so getView stops showing the download icon and
                                    // ImageClicked reads the local copy instead of fetching again.
                                    dbManager.updateChatDownloaded(Integer.parseInt(sqLiteId));
                                    dbManager.insertIntoChatImage(chat_id,sqLiteId,image);
                                    dbManager.selectChatWhereMessageIdIs(sqLiteId);
                                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                                    displayImage(bitmap);

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // Handle any errors
                                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                                    // On failure the row stays not downloaded, so a later tap
                                    // starts the download again.
                                    Toast.makeText(room3.this, exception.getMessage().toString(), Toast.LENGTH_LONG).show();
                                }
                            });


            } catch (Exception e) {
            }
    }

    /**
     * Shows a previously saved image from a file path, or a toast when the file is gone;
     * SavePhotoTask calls it after writing the file.
     */
    private void getImageFromDevice(String path) {
        File Imgcompressed = new File(path);
        if (Imgcompressed.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(Imgcompressed.getAbsolutePath());
            displayImage(bmp);
        }else{
            Toast.makeText(room3.this, "File No Longer Exists on Device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a modal dialog holding the bitmap; a null bitmap gives an empty image view.
     */
    public void displayImage(Bitmap bitmap){
        final Dialog builder = new Dialog(room3.this);
        builder.setContentView(R.layout.chatimagedisplay);
        ImageView localView = (ImageView)builder.findViewById(R.id.chatImageDisplay);
        localView.setImageBitmap(bitmap);
        builder.show();
    }

    /**
     * Builds a path under external storage in Pictures/cardAfrik/received, creating the folder
     * first; the name is the current time in milliseconds plus .jpg, so two calls in the same
     * millisecond give the same path.
     */
    private String getFilename() {
        String file_path = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(file_path + "/Pictures/cardAfrik/received");
        if (!dir.exists())
            dir.mkdirs();
            String file =String.valueOf(System.currentTimeMillis() + ".jpg");

            String fullPath = dir.getAbsolutePath();
            String filePath = fullPath+"/"+file;
        return filePath;
    }

    /**
     * Runs each time the screen becomes visible: returns to the first page, attaches a fresh
     * adapter, restarts the remote listener and trims the local store for this room.
     */
    @Override
    protected void onStart() {
        super.onStart();

        List<String> nameList = new ArrayList<String>();
        nameList.add(prefUsername);
        nameList.add(receiver);

        // Every visit starts at offset 0, whatever page was shown before onStop.
        StartAt = 0;

        listView = (ListView)findViewById(R.id.chatListView);
        customAdopt = new customAdapter();
        listView.setAdapter(customAdopt);
        // The task only registers the listener; Firebase then delivers snapshots on the main
        // thread, so the store and adapter work in those callbacks runs there.
        // THREAD_POOL_EXECUTOR lets it start even while another AsyncTask holds the serial
        // executor.
        retrieveMessagesAsync backRetrieve = new retrieveMessagesAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            backRetrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            backRetrieve.execute();
        }


        listView = (ListView)findViewById(R.id.chatListView);
        // Always-scroll transcript mode scrolls to the bottom when the data changes, keeping the
        // newest rows in view.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);

        customAdopt.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

        // keep at most 60 messages of this room on the device
        offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
        // With 75 stored room messages this passes offset 0 and count 15, so 60 remain; at 60 or
        // fewer nothing is deleted.
        int chatCount = dbManager.theChatCount(chat_id,"room");
        if(chatCount>60){
          dbManager.deleteOldFromChatRoom(chat_id,0,chatCount-60,"room");
        }


    }

    /**
     * Keeps no rows of its own: getCount and getView both query the local store for the page at
     * StartAt, so any change to the store or to StartAt shows up once the adapter is set again.
     */
    public class customAdapter extends BaseAdapter{

        /**
         * Side effect on the Next button: visible once StartAt is above 1, which in practice means
         * after at least one Previous step, e.g. StartAt 40. Returns StartAt unchanged.
         */
        public int customAdapterInt(){
            if (StartAt>1){
                nextButton.setVisibility(View.VISIBLE);
            }else{
                nextButton.setVisibility(View.INVISIBLE);
            }
            return  StartAt;
        }

        /**
         * Row count is the size of the page query; separately, a count from selectAllChat above
         * displayMessageCount reveals the Previous button. With 40 per page, a count of 55 shows
         * the button and a count of 40 hides it.
         */
        @Override
        public int getCount() {

            offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
            List<String> data = dbManager.selectAllChatMessages(chat_id,StartAt,displayMessageCount,"no");
            int countAll =dbManager.selectAllChat(chat_id,StartAt,displayMessageCount,"no");
            int count = data.size();
            if(countAll>displayMessageCount){
                previousButton.setVisibility(View.VISIBLE);
            }else{
                previousButton.setVisibility(View.INVISIBLE);
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds one row from scratch each call: inflates the layout, re-runs the page query,
         * picks the entry for this position and lays it out as a sent or received bubble by
         * comparing its sender with logedInAs.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Called for its button side effect; the assignment leaves StartAt as it was.
            StartAt = customAdapterInt();
            convertView = getLayoutInflater().inflate(R.layout.customlist,null);
            final TextView senderTv = (TextView)convertView.findViewById(R.id.customListSender);
            // These are activity fields, overwritten by every row; only the local variables
            // captured by the listeners below stay tied to this row.
            messageTv = (TextView)convertView.findViewById(R.id.customListMainMessageId);
            dateTv = (TextView)convertView.findViewById(R.id.customlistTime);
            thumbImageView = (ImageView)convertView.findViewById(R.id.chatThumNailIimageView);
            imageViewChatDownloadIcon = (ImageView)convertView.findViewById(R.id.chatDownloadIcon);
            listInerRelative = (LinearLayout) convertView.findViewById(R.id.listInerRelative);
            LinearLayout senderLinear, messageLinear,timeLinear;
            senderLinear = (LinearLayout)convertView.findViewById(R.id.customSenderLinear);
            messageLinear = (LinearLayout)convertView.findViewById(R.id.customMessageLinear);
            timeLinear = (LinearLayout)convertView.findViewById(R.id.customTimeLinear);
            listMainRelative = (RelativeLayout)convertView.findViewById(R.id.listMainRelative);

            List<String> data = new offlineDbManager(room3.this,null,null,1).selectAllChatMessages(chat_id,StartAt,displayMessageCount,"no");

            // Reads the page list from its end, so position 0 takes the last entry: with 40
            // entries, position 0 maps to index 39 and position 39 to index 0.
            String jString = data.get(data.size()-position-1);

            params= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);

            // The exit button lives in the activity layout, not the row; every row hides it again
            // and attaches the same listener, which clears the task and opens offlineBoard in a
            // new one.
            final FloatingActionButton myFab = (FloatingActionButton)findViewById(R.id.exit);
            myFab.setVisibility(View.INVISIBLE);
            myFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(room3.this,offlineBoard.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            // Each row must be JSON with all nine keys below; a missing key or a bad value throws
            // into the empty catch, and the row is returned with whatever was set up to that
            // point.
            try {
                JSONObject jsonObject = new JSONObject(jString);
                final String sqLiteId = jsonObject.getString("id");
                final String messages = jsonObject.getString("messages");
                final String sender = jsonObject.getString("sender");
                final String dTime = jsonObject.getString("dTime");
                final String message_id = jsonObject.getString("message_id");
                final String type = jsonObject.getString("type");
                final String thumbNail = jsonObject.getString("thumbNail");
                final String senderPhonePath = jsonObject.getString("senderPhonePath");
                final String downloaded = jsonObject.getString("downloaded");

                // These five types are drawn as text bubbles; image rows take the branch further
                // down, and any other type leaves the inflated row as is.
                if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("privateStart") ||
                        type.equalsIgnoreCase("board_u") || type.equalsIgnoreCase("board_r")
                        ||type.equalsIgnoreCase("buzz")) {

                    String getMessage =messages;
                    // Board messages are stored URL-encoded; a decode failure keeps the raw text.
                    if(type.equalsIgnoreCase("board_u") || type.equalsIgnoreCase("board_r")) {
                        try {
                            getMessage =  URLDecoder.decode(messages);
                        }catch(Exception e){}
                    }
                    // Own messages: sender line hidden, bubble pushed right by a 120 px left
                    // margin and given the send background.
                    if (sender.equalsIgnoreCase(logedInAs)) {

                        senderLinear.setGravity(Gravity.LEFT);
                        messageLinear.setGravity(Gravity.RIGHT);
                        timeLinear.setGravity(Gravity.LEFT);
                        senderTv.setVisibility(View.GONE);
                        messageTv.setGravity(Gravity.LEFT);
                        dateTv.setGravity(Gravity.RIGHT);
                        listMainRelative.setGravity(Gravity.RIGHT);

                        params.setMargins(120,1,4,1);
                        listInerRelative.setLayoutParams(params);
                        listInerRelative.setBackgroundResource(R.drawable.roundedsend);
                    } else {

                        // Others' messages mirror this: a 120 px right margin, the receive
                        // background and the sender's name shown.
                        params.setMargins(4,1,120,1);
                        listInerRelative.setLayoutParams(params);

                        senderLinear.setGravity(Gravity.LEFT);
                        messageLinear.setGravity(Gravity.LEFT);
                        timeLinear.setGravity(Gravity.LEFT);
                        senderTv.setGravity(Gravity.LEFT);
                        messageTv.setGravity(Gravity.LEFT);
                        dateTv.setGravity(Gravity.LEFT);
                        listMainRelative.setGravity(Gravity.LEFT);

                        listInerRelative.setBackgroundResource(R.drawable.roundedreceive);
                        senderTv.setText(sender);
                    }

                    // tapping another user's message mentions them in the input
                    listInerRelative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Own messages are ignored. For others, the name is appended and the
                            // cursor moved to the end: input "hi" with sender user1 becomes "hi
                            // @user1 ". Sending that text later runs checkForQuotedUsers on it.
                            if (!sender.equalsIgnoreCase(prefUsername)) {
                                String str = textInputLayout.getText().toString()+" @"+sender+" ";
                                    textInputLayout.setText(str);
                                    int pos = str.length();
                                    textInputLayout.setSelection(pos);
                            }
                        }
                    });

                    // Long press offers deletion; returning true keeps the press from also firing
                    // the click that adds a mention.
                    listInerRelative.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final Dialog builder = new Dialog(room3.this);
                            builder.setContentView(R.layout.custom_message_view);
                            TextView messageTv = (TextView)builder.findViewById(R.id.customMessageId);
                            Button btnDel = (Button)builder.findViewById(R.id.seenButtonId);
                            messageTv.setText("Message can not be recovered once Deleted!");
                            btnDel.setText("Delete");

                            btnDel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The list is reset at once and again in the callback of
                                    // retrieveMessagesHighestTimeForSingleDelete, after the local
                                    // row is actually removed.
                                    int id = Integer.parseInt(sqLiteId);
                                    retrieveMessagesHighestTimeForSingleDelete(id,message_id);
                                    resetListView();
                                    builder.dismiss();
                                }
                            });

                            builder.show();
                            return true;
                        }
                    });

                    String date = dateLongToTimeString(dTime);

                    messageTv.setText(getMessage);
                    // Private chat requests show fixed text instead of their body.
                    if(type.equalsIgnoreCase("privateStart")){
                        messageTv.setText("Private Chat Request");
                    }

                    dateTv.setText(date);

                } else if(type.equalsIgnoreCase("image")){
                    messageTv.setVisibility(View.GONE);
                    if (sender.equalsIgnoreCase(logedInAs)) {

                        String thumb = thumbNail;
                        byte[] decodedString = Base64.decode(thumb, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        decodedByte   = Bitmap.createScaledBitmap(decodedByte, 4 * decodedByte.getWidth(), 4 * decodedByte.getHeight(), true);
                        thumbImageView.setImageBitmap(decodedByte);

                        // The tag carries the fields ImageClicked needs as a JSON string built by
                        // concatenation; values go in unescaped, so it parses only while none of
                        // them holds a quote or backslash.
                        String tag = "{"+"\"message\":\""+messages+"\","+
                                "\"sqLiteId\":\""+sqLiteId+"\","+
                                "\"sender\":\""+sender+"\","+
                                "\"message_id\":\""+message_id+"\","+
                                "\"senderPhonePath\":\""+senderPhonePath+"\","+
                                "\"downloaded\":\""+downloaded+"\""+
                                "}";
                        thumbImageView.setTag(tag);
                        thumbImageView.setOnClickListener(new ImageClicked());

                        senderLinear.setGravity(Gravity.LEFT);
                        messageLinear.setGravity(Gravity.RIGHT);
                        timeLinear.setGravity(Gravity.LEFT);
                        senderTv.setVisibility(View.GONE);
                        messageTv.setGravity(Gravity.LEFT);
                        dateTv.setGravity(Gravity.RIGHT);
                        listMainRelative.setGravity(Gravity.RIGHT);

                        params.setMargins(120,1,4,1);
                        listInerRelative.setLayoutParams(params);
                        listInerRelative.setBackgroundResource(R.drawable.roundedsend);

                        // Same delete dialog as for text rows: the local row is found by sqLiteId
                        // and message_id is passed along.
                        thumbImageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                final Dialog builder = new Dialog(room3.this);
                                builder.setContentView(R.layout.custom_message_view);
                                TextView messageTv = (TextView)builder.findViewById(R.id.customMessageId);
                                Button btnDel = (Button)builder.findViewById(R.id.seenButtonId);
                                messageTv.setText("Message can not be recovered once Deleted!");
                                btnDel.setText("Delete");

                                btnDel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int id = Integer.parseInt(sqLiteId);
                                        retrieveMessagesHighestTimeForSingleDelete(id,message_id);
                                        resetListView();
                                        builder.dismiss();
                                    }
                                });
                                builder.show();
                                return true;
                            }
                        });

                    } else {
                        // Received images: a download icon marks ones not yet fetched, and the
                        // bubble uses the received layout.
                        thumbImageView.setMinimumWidth(60);

                        String thumb = thumbNail;
                        byte[] decodedString = Base64.decode(thumb, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        decodedByte   = Bitmap.createScaledBitmap(decodedByte, 4 * decodedByte.getWidth(), 4 * decodedByte.getHeight(), true);
                        thumbImageView.setImageBitmap(decodedByte);


                        String tag = "{"+"\"message\":\""+messages+"\","+
                                "\"sqLiteId\":\""+sqLiteId+"\","+
                                "\"sender\":\""+sender+"\","+
                                "\"message_id\":\""+message_id+"\","+
                                "\"senderPhonePath\":\""+senderPhonePath+"\","+
                                "\"downloaded\":\""+downloaded+"\""+
                                "}";
                        thumbImageView.setTag(tag);
                        thumbImageView.setOnClickListener(new ImageClicked());

                        // The icon is looked up by resource name; once the row is marked
                        // downloaded the icon view is left empty.
                        if(downloaded.equalsIgnoreCase("no")) {
                            int id = getResources().getIdentifier("downloadicon", "drawable", getPackageName());
                            imageViewChatDownloadIcon.setImageResource(id);
                        }

                        params.setMargins(4,1,120,1);

                        listInerRelative.setLayoutParams(params);

                        senderLinear.setGravity(Gravity.LEFT);
                        messageLinear.setGravity(Gravity.LEFT);
                        timeLinear.setGravity(Gravity.LEFT);
                        senderTv.setGravity(Gravity.LEFT);
                        messageTv.setGravity(Gravity.LEFT);
                        dateTv.setGravity(Gravity.LEFT);
                        listMainRelative.setGravity(Gravity.LEFT);

                        listInerRelative.setBackgroundResource(R.drawable.roundedreceive);
                        senderTv.setText(sender);
                        thumbImageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                final Dialog builder = new Dialog(room3.this);
                                builder.setContentView(R.layout.custom_message_view);
                                TextView messageTv = (TextView)builder.findViewById(R.id.customMessageId);
                                Button btnDel = (Button)builder.findViewById(R.id.seenButtonId);
                                messageTv.setText("Message can not be recovered once Deleted!");
                                btnDel.setText("Delete");

                                btnDel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int id = Integer.parseInt(sqLiteId);
                                        retrieveMessagesHighestTimeForSingleDelete(id,message_id);
                                        resetListView();
                                        builder.dismiss();
                                    }
                                });
                                builder.show();
                                return true;
                            }
                        });

                    }
                    String date = dateLongToTimeString(dTime);

                    dateTv.setText(date);
                }


            }catch(Exception e){}

            return convertView;
        }
    }

    /**
     * Setting the same adapter again makes the ListView drop and rebuild all rows, which
     * re-queries the store; this is the refresh used after each local change in this class.
     */
    private void resetListView() {

        listView.setAdapter(customAdopt);

    }

    /**
     * Moves one page older, e.g. from 0 to 40, then rebuilds the adapter and restarts the remote
     * listener the same way onStart does.
     */
    public void previousClicked(View view) {
        StartAt = StartAt + displayMessageCount;
        List<String> nameList = new ArrayList<String>();
        nameList.add(prefUsername);
        nameList.add(receiver);

        listView = (ListView)findViewById(R.id.chatListView);
        customAdopt = new customAdapter();
        listView.setAdapter(customAdopt);
        retrieveMessagesAsync backRetrieve = new retrieveMessagesAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            backRetrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            backRetrieve.execute();
        }


        listView = (ListView)findViewById(R.id.chatListView);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);

    }

    /**
     * Moves one page back toward offset 0; reachable only while the Next button shows, i.e.
     * StartAt above 1, so from 40 it returns to 0.
     */
    public void nextClicked(View view) {
        StartAt = StartAt - displayMessageCount;
        List<String> nameList = new ArrayList<String>();
        nameList.add(prefUsername);
        nameList.add(receiver);

        listView = (ListView)findViewById(R.id.chatListView);
        customAdopt = new customAdapter();
        listView.setAdapter(customAdopt);
        retrieveMessagesAsync backRetrieve = new retrieveMessagesAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            backRetrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            backRetrieve.execute();
        }


        listView = (ListView)findViewById(R.id.chatListView);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);
    }

    /**
     * Creates the Storage name first, because firebaseUpload reads xtraImageName when the crop
     * result comes back.
     */
    public void chatSendImageClicked(View view) {
        xtraImageName = generateImageName = generateId(receiver);
        showGallery();
    }

    /**
     * Hides the keyboard, then sends only if the text has a non-space character; whitespace-only
     * input is dropped without clearing the field.
     */
    public void sendClicked(View v){
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String inputMessage = textInputLayout.getText().toString();
        if(inputMessage.length()>0 && !inputMessage.trim().equalsIgnoreCase("")) {
            // A send jumps the list back to the first page so the new message is in view once the
            // write completes.
            StartAt = 0;
            textInputLayout.getText().clear();
            // Marks the input dark red while a send is pending; sendMessage's success callback
            // restores #303030 and removes the pending preview added below.
            textInputLayout.setTextColor(Color.parseColor("#660000"));

            tvPending  = new TextView(room3.this);
            tvPending.setText(inputMessage+"\n....");
            pendingSendRelative.addView(tvPending);

            sendMessage(prefUsername, receiver, inputMessage);
        }
    }

    /**
     * Reads a string from the private preferences file myPref; returns null when the key was never
     * written.
     */
    public String  getThePref(String str){
        SharedPreferences preferences = getSharedPreferences("myPref",MODE_PRIVATE);
        String getData = preferences.getString(str,null);
        return getData;
    }

    /**
     * Builds an id from chat_id, the time in hundredths of a second, a random number from 0 to
     * 99999 and the receiver. With chat_id and receiver both lobby, time 123456789012 and random
     * 42 it yields lobby12345678901242lobby. The random part is not padded, so lengths vary.
     */
    public String generateId(String receiver){
        Random rand = new Random();
        String id = Integer.toString(rand.nextInt(100000));
        Long currentTime = System.currentTimeMillis() / 10;
        String currentTimeStr = currentTime.toString();
        String chat_id2 = chat_id+currentTimeStr+""+id+""+receiver;
        return chat_id2;
    }

    /**
     * Writes an ActiveChatList entry for this chat marked friend no and, once the write succeeds,
     * opens the online screen; on failure only a toast appears.
     */
    public void block(String email) {

        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();

        String activeList_path ="Users/"+prefUserId+"/ActiveChatList/"+chat_id;
        Map values = new HashMap();
        values.put(activeList_path+"/chatWithUsername",email);
        values.put(activeList_path+"/chatWithId",receiverId);
        values.put(activeList_path+"/friend","no");
        dbReference.updateChildren(values).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {
                    Intent i = new Intent(room3.this,online.class);
                    startActivity(i);
                } else {
                    Toast.makeText(room3.this, "Message Not Sent!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void checkForQuotedUsers(String notes){
        if(notes.contains("@")){
            Pattern pattern = Pattern.compile("@\\w+");
            Matcher myMatcher = pattern.matcher(notes);
            while (myMatcher.find()) {

                String containsId = myMatcher.group().toLowerCase().replace("@","").trim();
                getIdFromBase(containsId);

            }
        }

    }

    /**
     * Looks up users whose Name equals the mentioned name and sends each a notice naming this
     * room.
     */
    public void getIdFromBase(final String email){

        final String email2 = email.toLowerCase();

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference currentDatabaseReference = firebaseDatabase.getReference().child("Users");

        // startAt and endAt on the same value give an exact match on Name. Because the input is
        // lowercased, only lowercase Name values match. It is read once, so each mention sends one
        // notice.
        Query maxQuery = currentDatabaseReference.orderByChild("Name").startAt(email2).endAt(email2);
        maxQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Several users sharing that Name each get the notice; a failure for one key is
                // swallowed and the loop goes on.
                for(DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    try {
                        String id = postSnapshot.getKey();
                        String notes = prefUsername+" mentioned you in "+roomId+" chat room";
                        sendNOtification(id, notes);

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Posts a text message to rooms/<chat_id>/chat under a new key. Success clears the pending
     * preview, restores the input colour, refreshes the list and sends mention notices; failure
     * shows a toast.
     */
    public void sendMessage(final String sender, final String receiver, final String message){

        createTime();

        System.out.println("currentTime "+message);
        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
        // Key is a random number from 0 to 9999, then sender, receiver and Unix seconds: 517,
        // user1, lobby and 1000000 give 517user1lobby1000000. Two sends in the same second collide
        // only if the random parts also match.
        Long currentTimeLong = System.currentTimeMillis() / 1000;
        String currentTimeStr = currentTimeLong.toString();
        Random rand = new Random();
        String id = Integer.toString(rand.nextInt(10000));
        String message_id = id+""+sender+""+receiver+currentTimeStr;
        String message_path = "rooms/"+chat_id+"/chat/"+message_id;
        generateId(receiver);
        // All fields go in one updateChildren call with full paths, so they are written together
        // and listeners never see a half-written message.
        Map values = new HashMap();

        values.put(message_path+"/sender",prefUsername);
        values.put(message_path+"/receiver",receiver);
        values.put(message_path+"/message",message);
        values.put(message_path+"/senderPhonePath","none");
        values.put(message_path+"/delivered","no");
        // The server fills in its time in milliseconds; retrieveMessages orders by this field and
        // MessageExistsOnPhonecheck compares it with the delete cut-off.
        values.put(message_path+"/sentTime",ServerValue.TIMESTAMP);
        values.put(message_path+"/type","text");
        values.put(message_path+"/thumbNail","none");

        dbReference.updateChildren(values).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {
                    pendingSendRelative.removeAllViews();
                    textInputLayout.getText().clear();
                    resetListView();
                    textInputLayout.setTextColor(Color.parseColor("#303030"));
                    // Mentions are processed only after the write succeeds, so a failed send
                    // notifies nobody.
                    checkForQuotedUsers(message);
                } else {
                    Toast.makeText(room3.this, "Message Not Sent!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Marks this chat as read in the user's ActiveChatList; the write is not awaited and errors
     * are swallowed.
     */
    public void updateReadMessage(){
        try {
            DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
            String message_path = "Users/" + prefUserId + "/ActiveChatList/" + chat_id;
            Map values = new HashMap();
            values.put(message_path + "/unread", "no");
            dbReference.updateChildren(values);
        }catch(Exception e){}
    }

    /**
     * Returns the current Unix time in seconds, negated: 1000000000 s gives -1000000000. In an
     * ascending sort these values put the newest first; the notification writers store it as
     * dtime.
     */
    public long createTime(){
        Long currentTimeLong = System.currentTimeMillis() / 1000;
        Long Negtime = currentTimeLong*(-1);

        return Negtime;
    }

    public void retrieveMessages(){

        // Only the 40 newest room messages by sentTime are fetched. startAt(null) sets no lower
        // bound. The listener stays attached until the next call or onStop, so each change
        // re-delivers all 40. MessageExistsOnPhonecheck is what keeps them from being stored twice.
        if(messagesListener!=null) messagesQuery.removeEventListener(messagesListener);
        messagesQuery = FirebaseDatabase.getInstance().getReference("rooms/"+roomId+"/chat").orderByChild("sentTime").startAt(null).limitToLast(40);
        messagesListener = messagesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {

                    for (DataSnapshot messageSnap : dataSnapshot.getChildren()) {

                        String key_id = messageSnap.getKey().toString();
                        // Every listed child must exist; a missing one makes getValue() return
                        // null, the toString throws, and the rest of this snapshot is skipped
                        // until the next change.
                        String message = messageSnap.child("message").getValue().toString();
                        String delivered = messageSnap.child("delivered").getValue().toString();
                        String sentTime = messageSnap.child("sentTime").getValue().toString();
                        String sender = messageSnap.child("sender").getValue().toString();
                        String receiver = messageSnap.child("receiver").getValue().toString();
                        String type = messageSnap.child("type").getValue().toString();
                        String thumbNail = messageSnap.child("thumbNail").getValue().toString();
                        String senderPhonePath = messageSnap.child("senderPhonePath").getValue().toString();

                        // show is yes for every message that arrives through this listener.
                        MessageExistsOnPhonecheck(key_id, message, sender, receiver, "yes", sentTime, type, thumbNail, senderPhonePath);

                    }
                }catch(Exception e){System.out.println("retrieveMessages error:"+e);}

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Detaching here stops snapshots while the screen is hidden; onStart attaches a new listener
     * through retrieveMessagesAsync.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(messagesListener!=null) messagesQuery.removeEventListener(messagesListener);
    }

    /**
     * Deletes the ten oldest room messages by sentTime. The listener stays attached, so each
     * deletion changes the query result and the next oldest arrive and are deleted in turn, for as
     * long as messages remain.
     */
    public void retrieveMessagesforDeleting(){

        FirebaseDatabase.getInstance().getReference("rooms/"+roomId+"/chat").orderByChild("sentTime").startAt(null).limitToFirst(10).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {

                    for (DataSnapshot messageSnap : dataSnapshot.getChildren()) {
                        String key_id = messageSnap.getKey().toString();
                        String message = messageSnap.child("message").getValue().toString();
                        String delivered = messageSnap.child("delivered").getValue().toString();
                        String sentTime = messageSnap.child("sentTime").getValue().toString();
                        String sender = messageSnap.child("sender").getValue().toString();
                        String receiver = messageSnap.child("receiver").getValue().toString();
                        String type = messageSnap.child("type").getValue().toString();
                        String thumbNail = messageSnap.child("thumbNail").getValue().toString();
                        String senderPhonePath = messageSnap.child("senderPhonePath").getValue().toString();

                        System.out.println("dTime::::>>>>sentTime:::"+sentTime+" message:: "+message);

                        deleteMessageFromFireBase2(key_id);

                    }
                }catch(Exception e){System.out.println("retrieveMessages error:"+e);}

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reads the message at Chat/<chat_id>/<key>, passes its sentTime to processDeleteTime and then
     * clears this chat locally. If the node has no sentTime the read throws and the catch clears
     * without passing a time. The listener stays attached, so later changes to that node repeat
     * the clear.
     */
    public void retrieveMessagesHighestTime(String key){

        FirebaseDatabase.getInstance().getReference("Chat/"+chat_id+"/"+key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
                    String dTime = dataSnapshot.child("sentTime").getValue().toString();
                    dbManager.processDeleteTime(chat_id, dTime);
                    dbManager.clearChatMessages(chat_id);
                    resetListView();
                } catch(Exception e){
                    offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
                    dbManager.clearChatMessages(chat_id);
                    resetListView();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Removes one local row and its cached image after passing the sentTime of the chat's
     * highest-keyed local message to processDeleteTime, the same call the clear path makes before
     * wiping the chat. If that node has no sentTime, only the chat row is removed and no time is
     * passed.
     */
    public void retrieveMessagesHighestTimeForSingleDelete(final int sqlite_id, final String message_id){

        String key = new offlineDbManager(this,null,null,1).selecChatWithHighestId(chat_id);

        FirebaseDatabase.getInstance().getReference("Chat/"+chat_id+"/"+key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
                    String dTime = dataSnapshot.child("sentTime").getValue().toString();
                    dbManager.processDeleteTime(chat_id, dTime);
                    dbManager.deleteFromAChat(sqlite_id);
                    dbManager.deleteFromAChatImage(String.valueOf(sqlite_id));
                    resetListView();
                } catch(Exception e){
                    offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
                    dbManager.deleteFromAChat(sqlite_id);
                    resetListView();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Stores a message locally only if its id is not already there for this chat and its sentTime
     * is above the cut-off from selectFromDelete: with a cut-off of 1000, a message at 1500 is
     * stored and one at 900 is not. After storing, its time is passed to processDeleteTime.
     */
    public void MessageExistsOnPhonecheck(String message_id,String message, String sender , String receiver,String show,String time,String type,String thumbNail,String senderPhonePath){
        boolean isExists = new offlineDbManager(room3.this,null,null,1).checkIfCahtMessageExistsOnPhone(chat_id,message_id,"no");
        if(!isExists){

            offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
            // selectFromDelete must return a numeric string; anything else throws
            // NumberFormatException out to the listener's catch.
            Long deleteTime = Long.valueOf(dbManager.selectFromDelete(chat_id));
            Long sentTime = Long.valueOf(time);
            // only store messages newer than the last clear of this chat
            if(deleteTime < sentTime) {
                dbManager.insertIntoChat(chat_id, message_id, message, sender, receiver, time, show, type, thumbNail, senderPhonePath, "no");
                new offlineDbManager(room3.this,null,null,1).processDeleteTime(chat_id,time);
            }
            // When this user is the message's receiver, the copy under Chat/ is removed, and for
            // images the Storage file as well.
            if(receiver.equalsIgnoreCase(logedInAs) && show.equalsIgnoreCase("yes")){
                deleteMessageFromFireBase(message_id);
                if(type.equalsIgnoreCase("image")){
                    deleteImageFromFireBase(message);
                }
                resetListView();
            }
            resetListView();

        }

    }

    /**
     * Writing null for a key in updateChildren deletes that child; this targets Chat/<chat_id>.
     */
    public void deleteMessageFromFireBase(String message_id){
        DatabaseReference mReference = FirebaseDatabase.getInstance().getReference("Chat/"+chat_id);
        Map<String, Object> updates = new HashMap<String,Object>();
        updates.put(message_id,null);
        mReference.updateChildren(updates);
    }

    /**
     * Same deletion under rooms/<roomId>/chat, the path the room listener reads.
     */
    public void deleteMessageFromFireBase2(String message_id){
        DatabaseReference mReference = FirebaseDatabase.getInstance().getReference("rooms/"+roomId+"/chat");
        Map<String, Object> updates = new HashMap<String,Object>();
        updates.put(message_id,null);
        mReference.updateChildren(updates);
    }


    /**
     * message is a Storage object path such as chat_images/<name>.jpg, as sent by firebaseUpload;
     * the delete is not awaited.
     */
    public void deleteImageFromFireBase(String message){

        mStorageRef.child(message).delete();

    }

    /**
     * Starts the crop library's picker; the choice comes back to onActivityResult with
     * Crop.REQUEST_PICK.
     */
    private void showGallery(){
        Crop.pickImage(this);
    }

    /**
     * A picked image goes on to cropping; a crop result with any code goes to handleCrop, which
     * acts only on success or error. A cancelled pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    /**
     * Crops to a square into one fixed cache file, so each crop overwrites the previous one.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    /**
     * On success the cropped file is uploaded; on error a toast shows; a cancelled crop does
     * nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {

            final Uri imageUri = Crop.getOutput(result);

            firebaseUpload(imageUri);

            try{

                offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);

            } catch(Exception e){}

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(room3.this, " error occured ", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Writes the bitmap as PNG into app-private storage under imageName, replacing any file of
     * that name; a null bitmap writes nothing. PNG is lossless, so the quality value 100 has no
     * effect.
     */
    public void saveImage(Context context, Bitmap b, String imageName) {
        FileOutputStream foStream;
        try {
            if (b != null) {
                foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
                b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
                foStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole image at the Uri, re-encodes it as PNG and returns it as Base64 with the
     * default flags, which insert line breaks. Any failure returns the text none.
     */
    public String UriToString(Uri imageUri){
        String ImageString = "none";
        try {
            InputStream imageStream = getContentResolver().openInputStream(imageUri);
            Bitmap imagge = BitmapFactory.decodeStream(imageStream);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imagge.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            ImageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        }catch(Exception e){}

        return ImageString;
    }

    /**
     * Works like UriToString but first centre-crops and scales the image to 40x40 pixels, the
     * thumbnail that getView draws four times larger.
     */
    public String UriToStringThumbnail(Uri imageUri){
        String ImageString = "none";
        try {
            InputStream imageStream = getContentResolver().openInputStream(imageUri);
            Bitmap imagge = BitmapFactory.decodeStream(imageStream);
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(imagge, 40, 40);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ThumbImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            ImageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        }catch(Exception e){}

        return ImageString;
    }

    /**
     * Posts an image message to rooms/<roomId>/chat: message holds the Storage path, thumbNail the
     * Base64 thumbnail and senderPhonePath the local copy's path. On success it refreshes the
     * list, notifies receiverId and caches the full Base64 image locally for the sender.
     */
    private void  sendThumbNailFire(String thumbNailString, final String message, final String senderPhonePath, final String imageString){
        // The cached image's chat key comes from produceChatId, not chat_id.
        final String chat_id2 = produceChatId();
        // The new message's key, which is also the image row's id. sendNOtification() below reads
        // the receiverId field, not this value.
        final String message_id = generateId(receiver);

        final String msgPath = "rooms/"+roomId+"/chat/"+message_id;
        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
        Map values = new HashMap();
        // Sender is logedInAs; sendMessage uses prefUsername, which onCreate sets to the same
        // value.
        values.put(msgPath+"/sender",logedInAs);
        values.put(msgPath+"/receiver",receiver);
        values.put(msgPath+"/message",message);
        values.put(msgPath+"/senderPhonePath",senderPhonePath);
        values.put(msgPath+"/delivered","no");
        values.put(msgPath+"/sentTime",ServerValue.TIMESTAMP);
        values.put(msgPath+"/type","image");
        values.put(msgPath+"/thumbNail",thumbNailString);

        // Runs on both outcomes of the write; a failed update only hides the progress bar and says
        // so.
        dbReference.updateChildren(values).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(!task.isSuccessful()){
                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(room3.this, "Image Not Sent!", Toast.LENGTH_LONG).show();
                    return;
                }
                resetListView();
                sendNOtification();
                chatImageUploadProgress.setVisibility(View.INVISIBLE);
                insertIntoImage(chat_id2,message_id,imageString);
                Toast.makeText(room3.this, "Image Sent! ", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores a Base64 image for a message in the local image table and refreshes the list; errors
     * are swallowed.
     */
    public void insertIntoImage(String chat_id2,String message_id, String imageString){
        try {
            offlineDbManager dbManager = new offlineDbManager(room3.this, null, null, 1);
            dbManager.insertIntoChatImage(chat_id2, message_id, imageString);
            resetListView();
        }catch(Exception e){}
    }

    /**
     * Uploads the cropped file and keeps the progress bar visible until sendThumbNailFire finishes
     * or a step fails. Before posting the message it saves a JPEG copy in the sent folder and
     * builds both Base64 strings from the same file.
     */
    public void firebaseUpload(final Uri file){
        chatImageUploadProgress.setVisibility(View.VISIBLE);
        mStorageRef = FirebaseStorage.getInstance().getReference();
        // The same path is sent as the message body and later used to download or delete the file.
        StorageReference riversRef = mStorageRef.child("chat_images/"+xtraImageName+".jpg");
        final String imgPath ="chat_images/"+xtraImageName+".jpg";
        riversRef.putFile(file).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                try {

                    // The cropped file is read here and again by each Base64 helper, each read
                    // opening it anew.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), file);
                    String path = saveBitmapToFolder(bitmap);
                    // The stored path is the one from saveBitmapToFolder with a Q in front.
                    String senderPhonePath = "Q"+path;
                    String thumbNailString = UriToStringThumbnail(file);
                    final String imageString = UriToString(file);

                    sendThumbNailFire(thumbNailString,imgPath,senderPhonePath,imageString);

                    offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);

                } catch(Exception e){
                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(room3.this, "Image Not Sent!", Toast.LENGTH_LONG).show();
                }



            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                chatImageUploadProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(room3.this, "Image Not Sent!", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Saves the bitmap as JPEG at quality 90 to Pictures/cardAfrik/sent under external storage as
     * Image-<millis>.jpg, creating the folder. The path is returned even if writing failed, since
     * the exception is only printed.
     */
    public String saveBitmapToFolder(Bitmap image){
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Pictures/cardAfrik/sent");
        myDir.mkdirs();
        String timeStamp = "Image-"+System.currentTimeMillis()+".jpg";
        File file = new File(myDir, timeStamp);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myDir.getPath()+"/"+timeStamp;
    }

    /**
     * Orders the two names ignoring case and joins them with Vrs, so the result does not depend on
     * which one is the sender: b and A give AVrsb either way.
     */
    public String produceChatId(){
        List<String> chatRoom = new ArrayList<String>();
        chatRoom.add(logedInAs);
        chatRoom.add(receiver);
        Collections.sort(chatRoom, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        return chatRoom.get(0)+"Vrs"+chatRoom.get(1);
    }

    /**
     * Clears this chat on the device: finds the highest local key and hands it to
     * retrieveMessagesHighestTime, which reads that message's sentTime and wipes the local rows.
     */
    public void clearChat(){
        offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
        String key = dbManager.selecChatWithHighestId(chat_id);
        retrieveMessagesHighestTime(key);
    }

    /**
     * Downloads images/<logedInAs>.jpg through mStorageRef into a temp file and decodes it.
     */
    public void firebaseImageDownload(){

        final String message = "images/"+logedInAs+".jpg";
        StorageReference  firebaseUserImageRef = mStorageRef.child(message);
        try {
            final File localFile = File.createTempFile("images", "jpg");
            firebaseUserImageRef.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            String loc = localFile.getAbsolutePath();
                            final Bitmap thumpost = BitmapFactory.decodeFile(loc);

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * doInBackground only registers the Firebase listener and returns null; the snapshots arrive
     * later on the main thread, outside this task.
     */
    public class retrieveMessagesAsync extends AsyncTask<Void, Void, String> {
        String result;
        @Override
        protected String doInBackground(Void... voids) {
            try {

                retrieveMessages();
            } catch (Exception e) {
                System.out.println(">>getImageNames>>>EXCEPTIOn" + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Handles taps on image thumbnails using the JSON in the view's tag. Own images come from the
     * local image table and are plain Base64; received images are fetched on the first tap and
     * afterwards read as URL-encoded Base64. Any parse or decode failure is swallowed.
     */
    public class ImageClicked implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            String tag =(String) v.getTag();
            try{
                JSONObject jsonObject = new JSONObject(tag);
                String message = jsonObject.getString("message");
                String downloaded = jsonObject.getString("downloaded");
                String sqLiteId = jsonObject.getString("sqLiteId");
                String message_id = jsonObject.getString("message_id");
                String sender = jsonObject.getString("sender");
                String senderPhonePath = jsonObject.getString("senderPhonePath");

                String ImageString;
                if(sender.equalsIgnoreCase(logedInAs)){

                    // The sender's copy is keyed by the message id, as sendThumbNailFire stored it
                    // through insertIntoImage.
                    ImageString = new offlineDbManager(room3.this,null,null,1).getImageFromChatImageTable(message_id);
                    final Bitmap  bitmap2 =  decodeBase64AnUrlDecode2(ImageString);
                    displayImage(bitmap2);
                } else {
                    if (downloaded.equalsIgnoreCase("no")) {
                        // The progress bar stays visible until the download's success or failure
                        // callback hides it.
                        chatImageUploadProgress.setVisibility(View.VISIBLE);
                        downloadImageToLocalfile(message, sqLiteId);

                    }else{
                        // Received images are cached under the local row id, the key
                        // downloadImageToLocalfile used.
                        ImageString = new offlineDbManager(room3.this,null,null,1).getImageFromChatImageTable(sqLiteId);
                        final Bitmap  bitmap2 =  decodeBase64AnUrlDecode(ImageString);
                        displayImage(bitmap2);
                    }
                }
            }catch(Exception e){}

        }
    }

    /**
     * Posts a text message to PrivateChat/<chat_id> flagged unread and, in the same update,
     * refreshes this user's ActiveChatList entry with unread no; success shows a Rejected! toast.
     * The key has the same form as in sendMessage.
     */
    public void PrivateChat_accept_reject(String sender ,String receiver, String message){

        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();

        Long currentTimeLong = System.currentTimeMillis() / 1000;
        String currentTimeStr = currentTimeLong.toString();
        Random rand = new Random();
        String id = Integer.toString(rand.nextInt(10000));
        String message_id = id+""+sender+""+receiver+currentTimeStr;

        String pChat_path = "PrivateChat/"+chat_id+"/"+message_id;
        String activeList_path ="Users/"+prefUserId+"/ActiveChatList/"+chat_id;
        generateId(receiver);

        Map values = new HashMap();

        values.put(pChat_path+"/sender",prefUsername);
        values.put(pChat_path+"/receiver",receiver);
        values.put(pChat_path+"/message",message);
        values.put(pChat_path+"/senderPhonePath","none");
        values.put(pChat_path+"/delivered","no");
        values.put(pChat_path+"/sentTime",ServerValue.TIMESTAMP);
        values.put(pChat_path+"/type","text");
        values.put(pChat_path+"/thumbNail","none");

        values.put(activeList_path+"/chatWithUsername",receiver);
        values.put(activeList_path+"/chatWithId",receiverId);

        values.put(pChat_path+"/unread","yes");
        values.put(activeList_path+"/unread","no");

        dbReference.updateChildren(values).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {

                    Toast.makeText(room3.this, "Rejected!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(room3.this, "Message Not Sent!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * PNG-encodes the bitmap, Base64-encodes it and then URL-encodes that, so +, /, = and the line
     * breaks become percent escapes; decodeBase64AnUrlDecode undoes both steps.
     */
    public String encodeTobase64AndUrlEncode(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
        String URLEncoded = URLEncoder.encode(imageEncoded);
        return URLEncoded;
    }

    /**
     * Inverse of encodeTobase64AndUrlEncode, used for cached received images.
     */
    public Bitmap decodeBase64AnUrlDecode(String input) {
        String URLDecodedImage = URLDecoder.decode(input);
        byte[] decodedByte = Base64.decode(URLDecodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Plain Base64 decode, used for the sender's own images, which UriToString stores without
     * URL-encoding.
     */
    public Bitmap decodeBase64AnUrlDecode2(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Writes a note and a negated-seconds dtime to notification/<receiverId>; both children are
     * overwritten, so the node holds only the latest notice. Errors are swallowed and the write is
     * not awaited.
     */
    public void sendNOtification(){
        try {
            Long dTime = createTime();
            String note = "Message from "+prefUsername;
            DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
            String notifyPath = "notification/" + receiverId;

            Map values = new HashMap();
            values.put(notifyPath + "/note", note);
            values.put(notifyPath + "/dtime", dTime);

            dbReference.updateChildren(values);

        }catch(Exception e){}

    }

    /**
     * Same write for any user id, used for mention notices.
     */
    public void sendNOtification(String id,String note){
        try {
            Long dTime = createTime();
            DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
            String notifyPath = "notification/" + id;

            Map values = new HashMap();
            values.put(notifyPath + "/note", note);
            values.put(notifyPath + "/dtime", dTime);

            dbReference.updateChildren(values);

        }catch(Exception e){}

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.room, menu);
        return true;
    }

    /**
     * Private chat only shows a toast and returns false; clear chat runs clearChat.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id==R.id.private_chat){
            Toast.makeText(room3.this,"Feature Not Available ",Toast.LENGTH_LONG).show();
            return false;
        }
        if(id==R.id.private_clear_chat){
            clearChat();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens the profile screen for receiver and receiverId, which in this activity both hold the
     * room key.
     */
    public void viewprofile(){

        Intent i = new Intent(room3.this,userProfile.class);
        i.putExtra("xtraUsername",receiver);
        i.putExtra("xtraId",receiverId);

        startActivity(i);
    }

    /**
     * Expects two byte arrays: the JPEG data and the row id as UTF-8 text. It writes the data to a
     * new file from getFilename, records that path and the downloaded flag on the row, then shows
     * the file.
     */
    class SavePhotoTask extends AsyncTask<byte[], Integer, String> {
        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(byte[]... jpeg) {
            // Any photo.jpg at the external storage root is deleted before writing.
            File photo=new File(Environment.getExternalStorageDirectory(), "photo.jpg");

            if (photo.exists()) {
                photo.delete();
            }

            try {

                // Integer.parseInt below needs this text to be all digits; otherwise the exception
                // is logged.
                String id =  new String(jpeg[1], "UTF-8");
                String name = getFilename();
                FileOutputStream fos=new FileOutputStream(name);

                offlineDbManager dbManager = new offlineDbManager(room3.this,null,null,1);
                dbManager.updateChatDownloadedAndImageLink(Integer.parseInt(id),name);

                fos.write(jpeg[0]);
                fos.close();
                getImageFromDevice(name);

            }
            catch (Exception e) {
                Log.e("PictureDemo", "Exception in photoCallback", e);
            }

            return(null);
        }
    }

}
