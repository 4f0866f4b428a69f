/*
 * A chat-room screen that keeps the Firebase Realtime Database node rooms/<roomId>/chat copied
 * into a local store through offlineDbManager, and draws pages of that local copy in a ListView
 * through customAdapter. retrieveMessages inserts each remote message not yet stored locally, but
 * only if it is newer than a stored cutoff time; the delete actions move that cutoff forward so
 * cleared messages are not copied back. Text is sent as one map write to the same node. Images go
 * through the Crop picker, a Firebase Storage upload under chat_images, and then a message record
 * that carries a base64 thumbnail. The paging offset StartAt and the page size displayMessageCount
 * are shared fields that the adapter reads on every getCount and getView, so paging only changes
 * StartAt and rebuilds the adapter.
 */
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

/**
 * Page, view and upload state lives in fields that the adapter, the click listeners and the
 * Firebase callbacks all read and overwrite on the UI thread.
 */
public class room extends crash2 {
    /**
     * onCreate sets all three to the room id, so in this screen they hold the same value; receiver
     * is written as the "receiver" field of every outgoing message.
     */
    String receiverId,receiver,chat_id;
    /**
     * Read from the "myPref" shared preferences, so they are null if those keys were never saved;
     * logedInAs equals prefUsername and decides which side a row is drawn on.
     */
    String prefUserId,logedInAs,prefUsername;
    /**
     * Offset into the local messages for the current page. previousClicked adds
     * displayMessageCount, nextClicked subtracts it, and sendClicked and onStart reset it to 0.
     */
    int StartAt;
    LinearLayout linearLayout;
    ScrollView chatScrollId;
    final int GET_FROM_GALLERY = 3;

    InputMethodManager inputManager;
    RelativeLayout.LayoutParams params;
    ListView listView;ProgressBar chatImageUploadProgress;
    customAdapter customAdopt;EditText textInputLayout;
    TextView tvPending,messageTv,dateTv;RelativeLayout pendingSendRelative;
    ImageButton previousButton,nextButton;
    RelativeLayout admobrel;
    AdView mAdView;AdRequest adRequest;
    LinearLayout listInerRelative;RelativeLayout listMainRelative;
    /**
     * Page size, set to 40 in onCreate; getCount and getView pass it to offlineDbManager as the
     * row limit.
     */
    int displayMessageCount;ImageView thumbImageView;
    /**
     * xtraImageName is set by chatSendImageClicked before the picker opens, and firebaseUpload
     * reads it after the crop returns to name the storage object.
     */
    String fire_receiver,xtraImageName;
    String generateImageName;
    ImageView imageViewChatDownloadIcon;
    /**
     * "0" until downloadImageToDevice runs, then the local row id of the most recent download it
     * started.
     */
    String theDownloading;
    String roomId;

    /**
     * Assigned only in downloadImageToDevice, downloadImageToLocalfile and firebaseUpload.
     * deleteImageFromFireBase and firebaseImageDownload read it without assigning it, so one of
     * those three must have run first.
     */
    private StorageReference mStorageRef;
    /**
     * The single live message listener and the query it is attached to, kept so that
     * retrieveMessages and onStop can detach it.
     */
    Query messagesQuery;
    ValueEventListener messagesListener;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        // Download marker, empty receiver slot and the 40-row page size are set before any view or
        // listener can read them.
        theDownloading= "0";
        fire_receiver=null;
        displayMessageCount=40;
        chatImageUploadProgress=(ProgressBar)findViewById(R.id.chatImageUploadProgress);
        pendingSendRelative=(RelativeLayout)findViewById(R.id.pendingSendRelative);
        // The progress bar stays hidden until an image upload or a tap-to-download starts.
        chatImageUploadProgress.setVisibility(View.INVISIBLE);

        textInputLayout=(EditText) findViewById(R.id.chatTextInput);
        previousButton=(ImageButton)findViewById(R.id.previousButton);
        nextButton=(ImageButton)findViewById(R.id.nextButton);
        admobrel=(RelativeLayout)findViewById(R.id.admobId);
        prefUserId=getThePref("prefUserId");
        prefUsername=getThePref("prefUsername");
        logedInAs=prefUsername;
        // The screen opens on the newest page (StartAt 0), where there is nothing newer to move
        // to.
        nextButton.setVisibility(View.INVISIBLE);
        Bundle extras = getIntent().getExtras();
        receiverId=receiver=chat_id=roomId= extras.getString("roomId");

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // change the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(room.this, R.color.colorAppBar));
        }


        // Ad setup is wrapped as a whole, so a failed settings lookup or malformed ad JSON is
        // swallowed and the screen runs without a banner.
        try{

            //load ads
            offlineDbManager cLite = new offlineDbManager(room.this,null,null,1);
            String adView="";
            adView = cLite.showAds();

            // showAds returns a text flag that is compared to "yes" ignoring case; any other value
            // skips ads.
            if(adView.equalsIgnoreCase("yes")){
                // The unit settings for the "offline_board" key are stored as JSON with the keys
                // admain and adunit; a missing key throws into the outer catch.
                String adUnit=cLite.selectUnitId("offline_board");
                JSONObject adJson = new JSONObject(adUnit);
                final String admain = adJson.getString("admain");
                final String adunit = adJson.getString("adunit");

                // Two delayed steps: after 100 ms the AdView is built and added and the request is
                // created; after 1500 ms the ad is loaded. The second runnable relies on the first
                // having already set mAdView and adRequest.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MobileAds.initialize(room.this, admain);
                        mAdView=new AdView(room.this);
                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdUnitId(adunit);
                        admobrel.addView(mAdView);
                        adRequest = new AdRequest.Builder().build();
                    }
                }, (100));

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mAdView.loadAd(adRequest);
                    }
                }, (1500));
            }




        }catch (Exception e){

        }
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }


    /**
     * Drops focus from the input and hides the keyboard. Some view must still hold focus, because
     * the window token comes from getCurrentFocus().
     */
    public void clearFocus(){
        textInputLayout.clearFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Loads the storage object at ref into memory and hands its bytes to SavePhotoTask, which
     * writes them to a file and shows it. The row id travels as UTF-8 bytes because every
     * AsyncTask parameter here must be a byte[].
     */
    public void downloadImageToDevice(String ref,String sqliteId){
        mStorageRef = FirebaseStorage.getInstance().getReference();
        StorageReference imgRef = mStorageRef.child(ref);
        Toast.makeText(room.this,"Loading Image",Toast.LENGTH_LONG).show();
        try{
            theDownloading=sqliteId;
            final byte[] sqliteByte= sqliteId.getBytes("UTF-8");
            // 1024 * 1024 = 1,048,576 bytes. Objects larger than this make the getBytes task fail,
            // and the empty failure listener drops that failure silently.
            final long ONE_MEGABYTE = 1024 * 1024;
            imgRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    SavePhotoTask savePhotoTask=new SavePhotoTask();
                    // On API 11 and later the task runs on the shared thread pool, so several
                    // saves can run in parallel; older devices use the default execute.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        savePhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bytes, sqliteByte);
                    else
                        savePhotoTask.execute(bytes, sqliteByte);
                    // This toast appears as soon as the task is queued, before the file has been
                    // written.
                    Toast.makeText(room.this,"Loading Completed",Toast.LENGTH_LONG).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                }
            });

        }catch (Exception e){}
    }

    /**
     * Used by ImageClicked for received images not yet downloaded. It copies the storage object to
     * a temp file, decodes it, stores a base64 and URL-encoded copy in the chat image table under
     * sqLiteId, marks the row downloaded and shows the image. Later taps read that copy back
     * through decodeBase64AnUrlDecode, which undoes both encodings.
     */
    public void downloadImageToLocalfile(String ref,final String sqLiteId){
        mStorageRef = FirebaseStorage.getInstance().getReference();
        StorageReference islandRef = mStorageRef.child(ref);
        try{
            // The suffix has no dot, so the temp name ends in "jpg" straight after the generated
            // digits.
            final File localFile = File.createTempFile("images", "jpg");
            islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(room.this,"Download successful",Toast.LENGTH_LONG).show();
                    Bitmap bitmap = BitmapFactory.decodeFile(localFile.getPath());
                    String bitmapString= encodeTobase64AndUrlEncode(bitmap);
                    offlineDbManager lite=new offlineDbManager(room.this,null,null,1);
                    // sqLiteId must be numeric for parseInt; the same id is the key for the stored
                    // image, which ImageClicked later looks up.
                    lite.updateChatDownloaded(Integer.parseInt(sqLiteId));
                    lite.insertIntoChatImage(chat_id,sqLiteId,bitmapString);
                    lite.selectChatWhereMessageIdIs(sqLiteId);
                    // The progress bar that ImageClicked turned on is hidden on both success and
                    // failure.
                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    displayImage(bitmap);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(room.this,exception.getMessage().toString(),Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){}
    }
    /**
     * Shows the file at fname if it still exists; otherwise it only shows a toast, for example
     * when the user has deleted it from the gallery.
     */
    private void getImageFromDevice(String fname){
        File mediaFile = new File(fname);
        if(mediaFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
            displayImage(bitmap);
        }else{
            Toast.makeText(room.this,"File No Longer Exists on Device",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Each call opens a fresh dialog that shows the bitmap at whatever size the chatimagedisplay
     * layout gives.
     */
    public void displayImage(Bitmap bitmap){
        final Dialog dialog = new Dialog(room.this);
        dialog.setContentView(R.layout.chatimagedisplay);
        ImageView imageViewChatImageDisplay = (ImageView) dialog.findViewById(R.id.chatImageDisplay);
        imageViewChatImageDisplay.setImageBitmap(bitmap);
        dialog.show();
    }

    /**
     * Runs off the UI thread. jpeg[0] is the downloaded image and jpeg[1] is the UTF-8 local row
     * id. It writes the image to a new file, records that path in the row, then returns to the UI
     * thread to show it.
     */
    class SavePhotoTask extends AsyncTask<byte[], Integer, String> {
        @Override
        protected String doInBackground(byte[]... jpeg) {
            // Removes a leftover photo.jpg from the external storage root; the new image is
            // written under a different name from getFilename.
            File photo=new File(Environment.getExternalStorageDirectory(), "photo.jpg");
            if (photo.exists()) {
                photo.delete();
            }
            try {
                String sqliteId =new String(jpeg[1],"UTF-8");
                final String fname=getFilename();
                FileOutputStream fos= new FileOutputStream(fname);
                // The row is updated with the new path before the bytes are written.
                new offlineDbManager(room.this,null,null,1).updateChatDownloadedAndImageLink(Integer.parseInt(sqliteId),fname);
                fos.write(jpeg[0]);
                fos.close();
                // dialogs and toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getImageFromDevice(fname);
                    }
                });
            }
            catch (Exception e) {
                // A non-numeric id, a missing folder or a write error all end here: the error is
                // logged, the task returns null and nothing is shown.
                Log.e("PictureDemo", "Exception in photoCallback", e);
            }
            return null;
        }
    }

    //get file path
    private String getFilename(){
        // Builds <external storage>/Pictures/cardAfrik/received, creating any missing folders, and
        // names the file from the current milliseconds, for example received/<millis>.jpg. Two
        // calls in the same millisecond get the same name.
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File filep = new File(filepath, "/Pictures" +
                "/"+"cardAfrik"+"/"+"received");
        if (!filep.exists()){
            filep.mkdirs();
        }
        return (filep.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
    }
    //end of getfile path


    public String dateLongToTimeString(String longString){
        // Create a DateFormatter object for displaying date in specified format.
        long longTime=Long.parseLong(longString);
        // Parses epoch milliseconds and formats only the clock time, 12-hour with AM/PM, in the
        // default locale and time zone, so a message at 13:05 local shows "01:05 PM". Non-numeric
        // input throws NumberFormatException, which getView's catch absorbs.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        String date = formatter.format(longTime);
        return date;
    }


    /**
     * Each time the screen becomes visible, the page resets to the newest one, a new adapter is
     * bound and the Firebase listener is attached again; onStop detaches it. The local store is
     * then trimmed when it holds more than 60 rows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        List<String> usersInCahtRoom=new ArrayList<>();
        usersInCahtRoom.add(prefUsername);
        usersInCahtRoom.add(receiver);
        StartAt=0;


        listView=(ListView)findViewById(R.id.chatListView);
        customAdopt=new customAdapter();

        listView.setAdapter(customAdopt);
        retrieveMessages();
        listView=(ListView)findViewById(R.id.chatListView);
        // ALWAYS_SCROLL makes the list jump to its bottom whenever the adapter reports new data,
        // so a refresh lands on the last row.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);


        customAdopt.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

        // deleteOldFromChatRoom gets offset 0 and a count of chatNum-60; for example 75 stored
        // rows give a count of 15.
        offlineDbManager lite=new offlineDbManager(room.this,null,null,1);
        int chatNum = lite.theChatCount(chat_id,"room");
        if(chatNum>60){
            lite.deleteOldFromChatRoom(chat_id,0,chatNum-60,"room");
        }

    }

    /**
     * Moves one page further back, for example StartAt 0 to 40 to 80, then rebuilds the adapter
     * and reattaches the listener so getCount and getView read the new offset.
     */
    public void previousClicked(View view){

        StartAt=StartAt+displayMessageCount;
        List<String> usersInCahtRoom=new ArrayList<>();
        usersInCahtRoom.add(prefUsername);
        usersInCahtRoom.add(receiver);

        listView=(ListView)findViewById(R.id.chatListView);
        customAdopt=new customAdapter();
        listView.setAdapter(customAdopt);
        retrieveMessages();
        listView=(ListView)findViewById(R.id.chatListView);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);
    }
    /**
     * Moves one page toward newer messages, for example 80 to 40 to 0. The button is only visible
     * while customAdapterInt sees StartAt greater than 1.
     */
    public void nextClicked(View view){
        StartAt=StartAt-displayMessageCount;
        List<String> usersInCahtRoom=new ArrayList<>();
        usersInCahtRoom.add(prefUsername);
        usersInCahtRoom.add(receiver);

        listView=(ListView)findViewById(R.id.chatListView);
        customAdopt=new customAdapter();
        listView.setAdapter(customAdopt);
        retrieveMessages();
        listView=(ListView)findViewById(R.id.chatListView);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(customAdopt);
    }

    private void moveListViewUp(){
    }
    /**
     * Setting the same adapter again makes the ListView call getCount and getView anew, and those
     * re-read the local store; every refresh in this screen goes through here.
     */
    private void resetListView(){
        listView.setAdapter(customAdopt);
    }

    /**
     * The image name is fixed before the picker opens because firebaseUpload runs later, after the
     * crop result comes back, and reads it from xtraImageName.
     */
    public void chatSendImageClicked(View view){
        xtraImageName=generateImageName=generateId(receiver);
        showGallery();
    }


    /**
     * Has no list of its own: every getCount and getView call queries offlineDbManager with the
     * current StartAt and displayMessageCount, so changes to the store or the offset appear on the
     * next refresh.
     */
    public class customAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            offlineDbManager lite = new offlineDbManager(room.this,null,null,1);
            List<String> allChatMessage = lite.selectAllChatMessages(chat_id,StartAt,displayMessageCount,"no");
            // The previous button is shown when the count from selectAllChat is larger than the
            // page size, for example 41 against 40, and hidden otherwise.
            int chatLimit=lite.selectAllChat(chat_id,StartAt,displayMessageCount,"no");
            int messageCount = allChatMessage.size();
            if(chatLimit>displayMessageCount){previousButton.setVisibility(View.VISIBLE);}
            else{previousButton.setVisibility(View.INVISIBLE);}
            return messageCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        /**
         * Shows the next button when StartAt is above 1 and returns StartAt unchanged; getView
         * calls it for that side effect.
         */
        public int customAdapterInt(){
            if(StartAt>1){nextButton.setVisibility(View.VISIBLE);}
            else{nextButton.setVisibility(View.INVISIBLE);}
            return (StartAt);
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            StartAt = customAdapterInt();
            // A new row is inflated every time and the recycled view is ignored, so no state from
            // a previous row carries over (for example the download icon).
            View myView = getLayoutInflater().inflate(R.layout.customlist,null);
            TextView senderTv = (TextView)myView.findViewById(R.id.customListSender);
            messageTv = (TextView)myView.findViewById(R.id.customListMainMessageId);
            dateTv=(TextView)myView.findViewById(R.id.customlistTime);
            thumbImageView= (ImageView)myView.findViewById(R.id.chatThumNailIimageView);
            imageViewChatDownloadIcon=(ImageView)myView.findViewById(R.id.chatDownloadIcon);
            listInerRelative=(LinearLayout)myView.findViewById((R.id.listInerRelative));
            LinearLayout customSenderLinear = (LinearLayout)myView.findViewById(R.id.customSenderLinear);
            LinearLayout customMessageLinear = (LinearLayout)myView.findViewById(R.id.customMessageLinear);
            LinearLayout customTimeLinear= (LinearLayout)myView.findViewById(R.id.customTimeLinear);

            listMainRelative=(RelativeLayout)myView.findViewById((R.id.listMainRelative));
            offlineDbManager lite = new offlineDbManager(room.this,null,null,1);
            List<String> allChatMessage = lite.selectAllChatMessages(chat_id,StartAt,displayMessageCount,"no");
            // Rows are taken from the end of the returned list: with 40 rows, position 0 shows
            // index 39 and position 39 shows index 0, so the list order is the reverse of the
            // query order.
            String chatRow=allChatMessage.get(allChatMessage.size()-i-1);
            params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // The activity's exit button is hidden on every row bind, and its click handler is set
            // again each time.
            FloatingActionButton fab= (FloatingActionButton) findViewById(R.id.exit);
            fab.setVisibility(View.INVISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent board_intent = new Intent(room.this, offlineBoard.class);
                    // CLEAR_TASK together with NEW_TASK empties the task before offlineBoard
                    // starts, so Back does not return to this room.
                    board_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    board_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(board_intent);
                }
            });


            // Any missing JSON key, bad timestamp or bad thumbnail leads to the catch at the end,
            // and the row is returned partly filled.
            try{
                // Each local row is a JSON string with the keys id, messages, sender, dTime,
                // message_id, type, thumbNail, senderPhonePath and downloaded.
                JSONObject jsonObject = new JSONObject(chatRow);
                final  String sqLiteId = jsonObject.getString("id");
                String message = jsonObject.getString("messages");
                final  String sender = jsonObject.getString("sender");
                final  String dTime = jsonObject.getString("dTime");
                final  String message_id = jsonObject.getString("message_id");
                final  String type = jsonObject.getString("type");
                final  String thumbNail = jsonObject.getString("thumbNail");
                final  String senderPhonePath = jsonObject.getString("senderPhonePath");
                final  String downloaded = jsonObject.getString("downloaded");
                // text, privateStart, board_u, board_r and buzz share the text layout, and image
                // has its own. Rows of any other type keep the bare inflated layout.
                if(type.equalsIgnoreCase("text")||type.equalsIgnoreCase("privateStart")||type.equalsIgnoreCase("board_u")||type.equalsIgnoreCase("board_r")||type.equalsIgnoreCase("buzz")){

                    // Board messages are stored URL-encoded: "a%20b" or "a+b" becomes "a b". If
                    // decoding fails, the raw text is shown.
                    if(type.equalsIgnoreCase("board_u")||type.equalsIgnoreCase("board_r")){
                        try{
                            String decodeMe = message;
                            String decoded = URLDecoder.decode(decodeMe);
                            message=decoded;
                        }catch (Exception e){}
                    }

                    // Messages from the signed-in user sit on the right with a 120-pixel left
                    // margin and the send background, without a sender name; others sit on the
                    // left with a 120-pixel right margin and show the sender.
                    if(sender.equalsIgnoreCase(logedInAs)){
                    customSenderLinear.setGravity(Gravity.LEFT);
                    customMessageLinear.setGravity(Gravity.RIGHT);
                    customTimeLinear.setGravity(Gravity.LEFT);
                    senderTv.setVisibility(View.GONE);
                    messageTv.setGravity(Gravity.LEFT);
                    dateTv.setGravity(Gravity.RIGHT);
                        listMainRelative.setGravity(Gravity.RIGHT);
                    params.setMargins(120, 1, 4, 1);
                    listInerRelative.setLayoutParams(params);
                    listInerRelative.setBackgroundResource(R.drawable.roundedsend);
                }
                else{
                    params.setMargins(4, 1, 120, 1);

                    listInerRelative.setLayoutParams(params);
                    customSenderLinear.setGravity(Gravity.LEFT);
                    customMessageLinear.setGravity(Gravity.LEFT);
                    customTimeLinear.setGravity(Gravity.LEFT);
                    senderTv.setGravity(Gravity.LEFT);
                    messageTv.setGravity(Gravity.LEFT);
                    dateTv.setGravity(Gravity.LEFT);
                    listMainRelative.setGravity(Gravity.LEFT);
                    listInerRelative.setBackgroundResource(R.drawable.roundedreceive);
                    senderTv.setText(sender);
                }

                    // tapping another user's message quotes them in the input
                    listInerRelative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!sender.equalsIgnoreCase(prefUsername)){
                                String t=textInputLayout.getText().toString();
                                t=t+" @"+sender+" ";
                                textInputLayout.setText(t);
                                int pos = t.length();
                                textInputLayout.setSelection(pos);
                            }
                        }
                    });

                    // A long press asks for confirmation, then removes the local row through
                    // retrieveMessagesHighestTimeForSingleDelete, which also moves the cutoff so
                    // the message is not copied back from Firebase.
                    listInerRelative.setOnLongClickListener(new View.OnLongClickListener(){

                        @Override
                        public boolean onLongClick(View v) {

                            final Dialog dialog = new Dialog(room.this);
                            dialog.setContentView(R.layout.custom_message_view);
                            TextView customMessage=(TextView)dialog.findViewById(R.id.customMessageId);
                            Button seenButton=(Button)dialog.findViewById(R.id.seenButtonId);
                            customMessage.setText("Message can not be recovered once Deleted!");
                            seenButton.setText("Delete");
                            seenButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int rowId =Integer.parseInt(sqLiteId);
                                    retrieveMessagesHighestTimeForSingleDelete(rowId,message_id);
                                    // This refresh runs straight away, before the Firebase read
                                    // finishes; the callback refreshes again once the row has
                                    // actually been deleted.
                                    resetListView();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return true;
                        }
                    });


                String showyDate=dateLongToTimeString(dTime);
                messageTv.setText(message);
                // A privateStart row shows a fixed label in place of its stored text.
                if(type.equalsIgnoreCase("privateStart")){
                    messageTv.setText("Private Chat Request");
                }
                dateTv.setText(showyDate);

                }
                else if(type.equalsIgnoreCase("image")){
                    // Image rows hide the text. The base64 thumbnail is decoded and scaled up 4
                    // times, so a 40x40 thumbnail from UriToStringThumbnail is shown at 160x160.
                    messageTv.setVisibility(View.GONE);
                    if(sender.equalsIgnoreCase(logedInAs)){
                        byte[] thumbBytes = Base64.decode(thumbNail, Base64.DEFAULT);
                        Bitmap thumbBitmap = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
                        Bitmap outbit = Bitmap.createScaledBitmap(thumbBitmap, thumbBitmap.getWidth()*4, thumbBitmap.getHeight()*4, true);
                        thumbImageView.setImageBitmap(outbit);

                        // The row data rides on the view tag as JSON for the shared ImageClicked
                        // listener. Values are joined in as they are, so a value containing a
                        // double quote yields text that ImageClicked cannot parse, and that tap is
                        // ignored.
                        String jsonString="{\"message\":\""+message+"\",";
                                jsonString=jsonString+"\"sqLiteId\":\""+sqLiteId+"\",";
                                jsonString=jsonString+"\"sender\":\""+sender+"\",";
                                jsonString=jsonString+"\"message_id\":\""+message_id+"\",";
                                jsonString=jsonString+"\"senderPhonePath\":\""+senderPhonePath+"\",";
                                jsonString=jsonString+"\"downloaded\":\""+downloaded+"\"}";

                        thumbImageView.setTag(jsonString);

                        thumbImageView.setOnClickListener(new ImageClicked());

                        customSenderLinear.setGravity(Gravity.LEFT);
                        customMessageLinear.setGravity(Gravity.RIGHT);
                        customTimeLinear.setGravity(Gravity.LEFT);
                        senderTv.setVisibility(View.GONE);
                        messageTv.setGravity(Gravity.LEFT);
                        listMainRelative.setGravity(Gravity.RIGHT);
                        params.setMargins(120, 1, 4, 1);
                        listInerRelative.setLayoutParams(params);
                        dateTv.setGravity(Gravity.RIGHT);
                        listInerRelative.setBackgroundResource(R.drawable.roundedsend);

                        thumbImageView.setOnLongClickListener(new View.OnLongClickListener(){

                            @Override
                            public boolean onLongClick(View v) {

                                final Dialog dialog = new Dialog(room.this);
                                dialog.setContentView(R.layout.custom_message_view);
                                TextView customMessage=(TextView)dialog.findViewById(R.id.customMessageId);
                                Button seenButton=(Button)dialog.findViewById(R.id.seenButtonId);
                                customMessage.setText("Message can not be recovered once Deleted!");
                                seenButton.setText("Delete");
                                seenButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int rowId =Integer.parseInt(sqLiteId);
                                        retrieveMessagesHighestTimeForSingleDelete(rowId,message_id);
                                        resetListView();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                                return true;
                            }
                        });
                    }
                    else{

                        // Received thumbnails get a minimum width of 60 pixels.
                        thumbImageView.setMinimumWidth(60);
                        byte[] thumbBytes = Base64.decode(thumbNail, Base64.DEFAULT);
                        Bitmap thumbBitmap = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
                        Bitmap outbit = Bitmap.createScaledBitmap(thumbBitmap, thumbBitmap.getWidth()*4, thumbBitmap.getHeight()*4, true);
                        thumbImageView.setImageBitmap(outbit);


                        String jsonString="{\"message\":\""+message+"\",";
                        jsonString=jsonString+"\"sqLiteId\":\""+sqLiteId+"\",";
                        jsonString=jsonString+"\"sender\":\""+sender+"\",";
                        jsonString=jsonString+"\"message_id\":\""+message_id+"\",";
                        jsonString=jsonString+"\"senderPhonePath\":\""+senderPhonePath+"\",";
                        jsonString=jsonString+"\"downloaded\":\""+downloaded+"\"}";

                        thumbImageView.setTag(jsonString);

                        thumbImageView.setOnClickListener(new ImageClicked());
                        // The download icon marks received images that have not been fetched yet;
                        // fresh inflation means downloaded rows never show it.
                        if(downloaded.equalsIgnoreCase("no"))
                           imageViewChatDownloadIcon.setImageResource(getResources().getIdentifier("downloadicon","drawable", getPackageName()));



                        params.setMargins(4, 1, 120, 1);
                        listInerRelative.setLayoutParams(params);
                        customSenderLinear.setGravity(Gravity.LEFT);
                        customMessageLinear.setGravity(Gravity.LEFT);
                        customTimeLinear.setGravity(Gravity.LEFT);
                        senderTv.setGravity(Gravity.LEFT);
                        messageTv.setGravity(Gravity.LEFT);
                        dateTv.setGravity(Gravity.LEFT);
                        listMainRelative.setGravity(Gravity.LEFT);
                        listInerRelative.setBackgroundResource(R.drawable.roundedreceive);
                        senderTv.setText(sender);

                        thumbImageView.setOnLongClickListener(new View.OnLongClickListener(){

                            @Override
                            public boolean onLongClick(View v) {

                                final Dialog dialog = new Dialog(room.this);
                                dialog.setContentView(R.layout.custom_message_view);
                                TextView customMessage=(TextView)dialog.findViewById(R.id.customMessageId);
                                Button seenButton=(Button)dialog.findViewById(R.id.seenButtonId);
                                customMessage.setText("Message can not be recovered once Deleted!");
                                seenButton.setText("Delete");
                                seenButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int rowId =Integer.parseInt(sqLiteId);
                                        retrieveMessagesHighestTimeForSingleDelete(rowId,message_id);
                                        resetListView();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                                return true;
                            }
                        });
                    }
                    String showyDate=dateLongToTimeString(dTime);
                    dateTv.setText(showyDate);

                }

            }catch (Exception e){}



            return myView;
        }
    }


    /**
     * Decides how to show a tapped image. Your own images come from the chat image table by
     * message_id and are plain base64. A received image not yet downloaded is fetched through
     * downloadImageToLocalfile. A received image already downloaded comes from the table by
     * sqLiteId and is URL-decoded first. The two keys match how sendThumbNailFire and
     * downloadImageToLocalfile store them.
     */
    public class ImageClicked implements View.OnClickListener{

        @Override
        public void onClick(View v){
            String thisTag=(String) v.getTag();

            try{
                JSONObject jsonObject = new JSONObject(thisTag);
                String message =jsonObject.getString("message");
                final  String downloaded = jsonObject.getString("downloaded");
                final  String sqLiteId = jsonObject.getString("sqLiteId");
                final  String message_id = jsonObject.getString("message_id");
                final  String sender = jsonObject.getString("sender");
                jsonObject.getString("senderPhonePath");

                if(sender.equalsIgnoreCase(logedInAs)){
                    offlineDbManager lite = new offlineDbManager(room.this,null,null,1);
                    String img=lite.getImageFromChatImageTable(message_id);
                    Bitmap bitmap=decodeBase64AnUrlDecode2(img);
                    displayImage(bitmap);
                }
                else
                if(downloaded.equalsIgnoreCase("no")){
                    chatImageUploadProgress.setVisibility(View.VISIBLE);
                    // For image messages, "message" holds the storage path written by
                    // firebaseUpload, for example chat_images/<name>.jpg.
                    downloadImageToLocalfile(message,sqLiteId);
                }
                else {
                    offlineDbManager lite = new offlineDbManager(room.this,null,null,1);
                    String img=lite.getImageFromChatImageTable(sqLiteId);
                    Bitmap bitmap=decodeBase64AnUrlDecode(img);
                    displayImage(bitmap);
                }
            }catch(Exception e){}
        }
    }

    /**
     * Hides the keyboard (some view must hold focus), ignores blank input, and shows the text with
     * a "...." line in the pending area, with the input tinted dark red, until the write in
     * sendMessage completes.
     */
    public void sendClicked(View view){

        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        String textInput=textInputLayout.getText().toString();
        // Whitespace-only input such as "   " passes the length test but fails the trim test, so
        // nothing is sent.
        if(textInput.length()>0 && !textInput.trim().equalsIgnoreCase("")){

            // Returning to offset 0 makes the next refresh show the newest page, where the sent
            // message will appear.
            StartAt=0;
            textInputLayout.getText().clear();
            textInputLayout.setTextColor(Color.parseColor("#660000"));
            tvPending=new TextView(room.this);
            tvPending.setText(textInput+'\n'+"....");
            pendingSendRelative.addView(tvPending);

                sendMessage(prefUsername,receiver,textInput);


        }



    }

    /**
     * Reads a string from the private "myPref" preferences; a missing key returns null.
     */
    public String getThePref(String sub){
        SharedPreferences sharedPref = getSharedPreferences(
                "myPref", Context.MODE_PRIVATE);
        String defaultValue = null;
        String something = sharedPref.getString(sub, defaultValue);
        return something;
    }
    /**
     * Joins chat_id, the current time in hundredths of a second, a random number from 0 to 99999
     * and the receiver. For example, chat_id "lobby", time 1234567 and random 42 give
     * "lobby123456742lobby".
     */
    public String generateId(String receiver){
        Random r = new Random();
        int result1 = r.nextInt(100000);
        Long currentTime=(System.currentTimeMillis()/10);
        String currentTimeStr=currentTime.toString();
        String ranId=currentTimeStr+Integer.toString(result1);
        return (chat_id+ranId+receiver);
    }

    /**
     * Writes three fields under Users/<prefUserId>/ActiveChatList/<chat_id> in one update, with
     * friend set to "no", then opens the online screen on success or shows a toast on failure.
     */
    public void block(String blocked){
        DatabaseReference root= FirebaseDatabase.getInstance().getReference();
        String FriendList="Users/"+prefUserId+"/ActiveChatList/"+chat_id;
        Map<String,Object> map=new HashMap<>();
        map.put(FriendList+"/chatWithUsername",blocked);
        map.put(FriendList+"/chatWithId",receiverId);
        map.put(FriendList+"/friend","no");

        root.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if(task.isSuccessful()){
                    Intent onlineIntent = new Intent(room.this,online.class);
                    startActivity(onlineIntent);
                }
                else{
                    Toast.makeText(room.this,"Message Not Sent!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    public void checkForQuotedUsers(String message){
        if(message.contains("@")){
            Pattern pattern = Pattern.compile("@\\w+");
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()){
                String user=matcher.group();
                getIdFromBase(user.toLowerCase().replace("@","").trim());

            }
        }
    }


    /**
     * startAt and endAt with the same value select users whose Name equals the lowercased search
     * exactly. A stored Name with capital letters does not match, and every matching user key gets
     * a notification.
     */
    public void getIdFromBase(String Data){
        final String name=Data.toLowerCase();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        Query query=ref.child("Users").orderByChild("Name").startAt(name).endAt(name);
        // A single read, so each mention sends the notification once.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //Iterating through all the nodes
                for(DataSnapshot postSnapshot : dataSnapshot.getChildren()){
                    try{
                        String id = postSnapshot.getKey();
                        String note=prefUsername+" mentioned you in "+roomId+" chat room";
                        sendNOtification(id,note);
                    }
                    catch (Exception e){
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Writes all eight fields of one message in a single updateChildren call, so they arrive
     * together. The key is a random number from 0 to 9999, then sender, receiver and the time in
     * seconds, for example "517melobby12345". The message reaches the local store only through the
     * retrieveMessages listener, not here.
     */
    public void sendMessage(String sendername,String recivername,final String message){
        createTime();

        DatabaseReference root=FirebaseDatabase.getInstance().getReference();
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();
        Random r = new Random();
        int result = r.nextInt(10000);
        String theId = Integer.toString(result)+sendername+recivername+ts;
        String UserMessageKey="rooms/"+chat_id+"/chat/"+theId;
        generateId(recivername);
        Map<String,Object> map=new HashMap<>();

        map.put(UserMessageKey+"/sender",prefUsername);
        map.put(UserMessageKey+"/receiver",recivername);
        map.put(UserMessageKey+"/message",message);
        map.put(UserMessageKey+"/senderPhonePath","none");
        map.put(UserMessageKey+"/delivered","no");
        // The server fills in the timestamp in milliseconds; retrieveMessages orders by it and
        // MessageExistsOnPhonecheck compares it with the local cutoff.
        map.put(UserMessageKey+"/sentTime", ServerValue.TIMESTAMP);
        map.put(UserMessageKey+"/type","text");
        map.put(UserMessageKey+"/thumbNail","none");

        root.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Only after a confirmed write are the pending text cleared, the input color reset
                // and the mentions notified; a failure leaves the pending text shown.
                if(task.isSuccessful()){
                    pendingSendRelative.removeAllViews();
                    textInputLayout.getText().clear();
                    resetListView();
                    textInputLayout.setTextColor(Color.parseColor("#303030"));

                    checkForQuotedUsers(message);

                }
                else{
                    Toast.makeText(room.this,"Message Not Sent!",Toast.LENGTH_LONG).show();
                }
            }
        });


    }
    /**
     * Marks this room as read in the user's ActiveChatList without waiting for the result; errors
     * thrown while building the write are swallowed.
     */
    public void updateReadMessage(){
        try{
            DatabaseReference root= FirebaseDatabase.getInstance().getReference();
            String FriendList="Users/"+prefUserId+"/ActiveChatList/"+chat_id;

            Map<String,Object> map=new HashMap<>();
            map.put(FriendList+"/unread","no");
            root.updateChildren(map);
        }catch(Exception e){}
    }
    /**
     * Returns the negated current time in seconds, for example 1000000 gives -1000000, so later
     * times give smaller values and an ascending sort on dtime lists the newest first.
     */
    public long createTime(){
        long startTime = System.currentTimeMillis()/1000;
        return (-1*(startTime));
    }


    public void retrieveMessages(){
        // onStart, previousClicked and nextClicked each call this; the listener they added before
        // is removed first, and onStop removes it. Every change under rooms/<roomId>/chat
        // re-delivers all of its children, oldest sentTime first.
        if(messagesListener!=null) messagesQuery.removeEventListener(messagesListener);
        // rooms/<roomId>/chat ordered by the server-set sentTime, so each snapshot walks the
        // messages from oldest to newest.
        messagesQuery=FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId).child("chat").orderByChild("sentTime");
        messagesListener=messagesQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {

                    for (DataSnapshot messageSnap: dataSnapshot.getChildren()) {
                        String message_id =messageSnap.getKey().toString();
                        // A message missing any of these children has a null value, and toString
                        // throws; the catch then ends the loop, so later messages in that snapshot
                        // are not stored.
                        String message = messageSnap.child("message").getValue().toString();
                        messageSnap.child("delivered").getValue().toString();
                        String sentTime = messageSnap.child("sentTime").getValue().toString();
                        String sender = messageSnap.child("sender").getValue().toString();
                        String receiver = messageSnap.child("receiver").getValue().toString();
                        String type = messageSnap.child("type").getValue().toString();
                        String thumbNail = messageSnap.child("thumbNail").getValue().toString();
                        String senderPhonepath = messageSnap.child("senderPhonePath").getValue().toString();

                        // Every message is passed with unread "yes"; the local check decides
                        // whether it is new.
                        MessageExistsOnPhonecheck(message_id, message, sender, receiver, "yes", sentTime,type,thumbNail,senderPhonepath);
                    }
                }catch (Exception e){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Detaching here stops the local store from being rewritten while the screen is not visible;
     * onStart attaches the listener again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(messagesListener!=null) messagesQuery.removeEventListener(messagesListener);
    }

    /**
     * Looks up Chat/<chat_id>/<highestChatid>, stores that node's sentTime as the local cutoff,
     * then clears the room's local messages. If the node or its sentTime is missing, getValue
     * returns null, and the catch clears the messages without moving the cutoff. The listener
     * stays attached and runs again whenever that node changes.
     */
    public void retrieveMessagesHighestTime(String highestChatid){
        FirebaseDatabase.getInstance().getReference("Chat/"+chat_id+"/"+highestChatid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    offlineDbManager lite = new offlineDbManager(room.this,null,null,1);
                        String sentTime = dataSnapshot.child("sentTime").getValue().toString();
                        lite.processDeleteTime(chat_id,sentTime);
                        lite.clearChatMessages(chat_id);
                        resetListView();
                }catch (Exception e){
                    offlineDbManager lite = new offlineDbManager(room.this,null,null,1);
                    lite.clearChatMessages(chat_id);
                    resetListView();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    /**
     * Same cutoff lookup as retrieveMessagesHighestTime, keyed by the highest local row id,
     * followed by deleting one local row and its stored image. In the fallback path only the chat
     * row is deleted.
     */
    public void retrieveMessagesHighestTimeForSingleDelete(final int rowId,final String message_id){
        offlineDbManager lite = new offlineDbManager(room.this,null,null,1);
        String highestChatRowid=lite.selecChatWithHighestId(chat_id);
        FirebaseDatabase.getInstance().getReference("Chat/"+chat_id+"/"+highestChatRowid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try{
                    offlineDbManager lite = new offlineDbManager(room.this,null,null,1);

                        String sentTime = dataSnapshot.child("sentTime").getValue().toString();
                        lite.processDeleteTime(chat_id,sentTime);
                    lite.deleteFromAChat(rowId);
                    // Downloaded received images are stored under the local row id, which is why
                    // the image table is cleared with the same number.
                    lite.deleteFromAChatImage(String.valueOf(rowId));
                    resetListView();

                }catch (Exception e){
                    offlineDbManager lite = new offlineDbManager(room.this,null,null,1);

                    lite.deleteFromAChat(rowId);
                    resetListView();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Stores a remote message only when message_id is not yet local and its sentTime is after the
     * stored cutoff, then moves the cutoff to that sentTime. With cutoff 1000, a message at 1500
     * is inserted and the cutoff becomes 1500; a message at 1200 seen later is skipped. Because
     * snapshots come oldest first, the newest message in each pass sets the final cutoff.
     */
    public void MessageExistsOnPhonecheck(String message_id,String message,String sender, String receiver,String unread,String sentTime,String messageType,String thumbNail,String senderPhonePath){
        offlineDbManager lite = new offlineDbManager(room.this,null,null,1);

        boolean bool = lite.checkIfCahtMessageExistsOnPhone(chat_id,message_id,"no");

        if(!bool){
            offlineDbManager lite2 = new offlineDbManager(room.this,null,null,1);
            // The cutoff is stored as text and parsed to Long; a non-numeric value throws, and
            // retrieveMessages' catch stops the loop.
            Long timeStored =Long.valueOf(lite2.selectFromDelete(chat_id));
            Long timeNow =Long.valueOf(sentTime);
            if(timeStored<timeNow) {
                lite2.insertIntoChat(chat_id, message_id, message, sender, receiver, sentTime, unread,messageType,thumbNail,senderPhonePath,"no");
                offlineDbManager lite3 = new offlineDbManager(room.this,null,null,1);
                lite3.processDeleteTime(chat_id, sentTime);
            }
            // Runs when the message's receiver field equals the signed-in name, ignoring case; the
            // message is then removed from Chat/<chat_id> and, for images, its storage object is
            // deleted too.
            if(receiver.equalsIgnoreCase(logedInAs)&&unread.equalsIgnoreCase("yes")){
                deleteMessageFromFireBase(message_id);
                if(messageType.equalsIgnoreCase("image")){
                    deleteImageFromFireBase(message);
                }
                resetListView();
            }

            resetListView();


        }

    }



    /**
     * A null value in updateChildren removes that child, so this deletes Chat/<chat_id>/<Key>
     * without waiting for the result.
     */
    public void deleteMessageFromFireBase(String Key){
        DatabaseReference root= FirebaseDatabase.getInstance().getReference("Chat/"+chat_id);
        Map<String, Object> map = new HashMap<>();
        map.put(Key, null);
        root.updateChildren(map);
    }
    public void deleteImageFromFireBase(String Key){
        // Only paths made by firebaseUpload are deleted: "chat_images/a.jpg" passes, while
        // "images/a.jpg", "chat_images/x/y.jpg" and "chat_images/.." return without touching
        // storage.
        if(!isChatImagePath(Key)){
            return;
        }
        StorageReference desertRef = mStorageRef.child(Key);
        desertRef.delete();
    }

    // chat images are uploaded by firebaseUpload as "chat_images/<name>.jpg"
    private boolean isChatImagePath(String path){
        String prefix="chat_images/";
        if(path==null||!path.startsWith(prefix)){
            return false;
        }
        String name=path.substring(prefix.length());
        // The name after the prefix must be one non-empty segment: no slash or backslash, and not
        // "." or "..".
        return name.length()>0&&!name.contains("/")&&!name.contains("\\")&&!name.equals("..")&&!name.equals(".");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.room, menu);
        return true;
    }

    /**
     * The private chat item only shows a toast and returns false; clear chat runs clearChat and
     * consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.private_chat) {
            Toast.makeText(room.this,"Feature Not Available ",Toast.LENGTH_LONG).show();
            return false;
        }
        else if(id == R.id.private_clear_chat){
            clearChat();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the profile screen with the receiver name and id, which in this screen are both the
     * room id.
     */
    public void viewprofile(){
        Intent i = new Intent(room.this,userProfile.class);
        i.putExtra("xtraUsername",receiver);
        i.putExtra("xtraId",receiverId);
        startActivity(i);
    }
    /**
     * The highest local row id names the Firebase node whose sentTime becomes the cutoff, after
     * which the local messages are cleared.
     */
    public void clearChat(){
        String highestChatid=new offlineDbManager(room.this,null,null,1).selecChatWithHighestId(chat_id);
        retrieveMessagesHighestTime(highestChatid);
    }


    /**
     * Crop.pickImage starts the system picker with Crop.REQUEST_PICK; the chosen image comes back
     * through onActivityResult.
     */
    private void showGallery(){
        Crop.pickImage(this);
    }


    /**
     * Two stages: a successful pick starts cropping, and the crop result goes to handleCrop. A
     * cancelled pick is ignored, and a cancelled crop reaches handleCrop, which does nothing for
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // positive result, start the process
            beginCrop(result.getData());
        }else if (requestCode == Crop.REQUEST_CROP){
            // cropping stuff
            handleCrop(resultCode, result);
        }

    }

    /**
     * The crop always writes to the same "cropped" file in the app cache, so each new crop
     * replaces the previous one, and the output is forced square.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);

    }

    /**
     * Only a successful crop uploads; a crop error shows a toast, and any other result code is
     * ignored.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uriPath = Crop.getOutput(result);
            firebaseUpload(uriPath);
            try{
                offlineDbManager lite =new offlineDbManager(room.this,null,null,1);

            }catch (Exception e){}
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(room.this," error occured ",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the bitmap as PNG into the app's private files under name; PNG is lossless, so the
     * quality of 100 has no effect. A null bitmap writes nothing, and write errors are only
     * printed.
     */
    public void saveImage(Context context, Bitmap bitmap, String name) {
        if(bitmap != null) {
            try {
                FileOutputStream outputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the whole image at uri, re-encodes it as PNG and returns base64 with line breaks
     * every 76 characters; any failure returns "none".
     */
    public String UriToString(Uri uri){
        String imageString="none";
        try{
            Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
            return imageString;
        }catch(Exception e){}
        return imageString;
    }
    /**
     * Like UriToString, but first center-crops and scales to 40x40 with ThumbnailUtils; this
     * thumbnail is what getView scales up 4 times.
     */
    public String UriToStringThumbnail(Uri uri){
        String imageString="none";
        try{
            Bitmap photo = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
            Bitmap thumb = ThumbnailUtils.extractThumbnail(photo,40,40);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
            return imageString;
        }catch(Exception e){}
        return imageString;
    }

    /**
     * Writes the image message under a new generateId key, then on success notifies the room,
     * stores the full image string locally under that key and refreshes. The local chat_id here
     * comes from produceChatId, not from the field.
     */
    private void sendThumbNailFire(final String thumbNail,final String imagePath,final String senderPhonePath,final String imageString){
        final String chat_id=produceChatId();
        DatabaseReference root=FirebaseDatabase.getInstance().getReference();
        final String ran=generateId(receiver);

        // The key ran also becomes the message_id that the listener stores, and ImageClicked uses
        // message_id to find your own image.
        String UserMessageKey="rooms/"+roomId+"/chat/"+ran;
        Map<String,Object> map=new HashMap<>();

        map.put(UserMessageKey+"/sender",logedInAs);
        map.put(UserMessageKey+"/receiver",receiver);
        map.put(UserMessageKey+"/message",imagePath);
        map.put(UserMessageKey+"/senderPhonePath",senderPhonePath);
        map.put(UserMessageKey+"/delivered","no");
        map.put(UserMessageKey+"/sentTime", ServerValue.TIMESTAMP);
        map.put(UserMessageKey+"/type","image");
        map.put(UserMessageKey+"/thumbNail",thumbNail);

        // Runs whether or not the write succeeded; a failed write only hides the progress bar and
        // says so.
        root.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if(!task.isSuccessful()){
                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(room.this,"Image Not Sent!",Toast.LENGTH_LONG).show();
                    return;
                }
                resetListView();
                sendNOtification();
                chatImageUploadProgress.setVisibility(View.INVISIBLE);
                // imageString comes from UriToString without URL encoding, which is why
                // ImageClicked decodes your own images with decodeBase64AnUrlDecode2.
                insertIntoImage(chat_id,ran,imageString);
                Toast.makeText(room.this,"Image Sent! ",Toast.LENGTH_LONG).show();
            }
        });

    }
    public void insertIntoImage(String chat_id,String ran,String thumbString){
        try {
            offlineDbManager lite= new offlineDbManager(room.this,null,null,1);
            lite.insertIntoChatImage(chat_id,ran,thumbString);
            resetListView();
        }catch (Exception e){}
    }
    /**
     * Uploads the cropped file to chat_images/<xtraImageName>.jpg. On success it copies the image
     * into the sent folder, builds the thumbnail and full base64 strings, and writes the message;
     * a failure at any step hides the progress bar and shows "Image Not Sent!".
     */
    public void firebaseUpload(final Uri fileUri) {
        chatImageUploadProgress.setVisibility(View.VISIBLE);
        mStorageRef = FirebaseStorage.getInstance().getReference();
        StorageReference filepath = mStorageRef.child("chat_images").child(xtraImageName + ".jpg");
        final String imgPath="chat_images/"+xtraImageName+".jpg";
        filepath.putFile(fileUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                try {
                    Bitmap bmp = null;
                    bmp = MediaStore.Images.Media.getBitmap(getContentResolver(),fileUri);
                    // The saved path is stored with a leading "Q", for example
                    // "Q/storage/.../sent/Image-<millis>.jpg".
                    String senderPhonePath="Q"+saveBitmapToFolder(bmp);

                    String thumbString=UriToStringThumbnail(fileUri);
                    String imageString=UriToString(fileUri);
                    sendThumbNailFire(thumbString,imgPath,senderPhonePath,imageString);

                    offlineDbManager lite =new offlineDbManager(room.this,null,null,1);
                }catch(Exception e){
                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(room.this,"Image Not Sent!",Toast.LENGTH_LONG).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                chatImageUploadProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(room.this,"Image Not Sent!",Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Saves the bitmap as JPEG at quality 90 in Pictures/cardAfrik/sent, creating the folders, and
     * returns the path even when the write failed and was only printed.
     */
    public String saveBitmapToFolder(Bitmap jpeg){
        String root = Environment.getExternalStorageDirectory().toString();
        File DIR = new File(root+"/Pictures" +"/cardAfrik/sent");
        DIR.mkdirs();
        String imageName="Image-" + System.currentTimeMillis() + ".jpg";
        File destination = new File(DIR, imageName);
        if (destination.exists()) {
            destination.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(destination);
            jpeg.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return (DIR.getPath()+"/"+imageName);
    }

    /**
     * Sorts the two names ignoring case and joins them with "Vrs": "zed" and "Ann" give
     * "AnnVrszed", so either order of the users gives the same id. The list always holds two
     * entries here.
     */
    public String produceChatId(){
        List<String> usersInCahtRoom=new ArrayList<>();
        usersInCahtRoom.add(logedInAs);
        usersInCahtRoom.add(receiver);
        Collections.sort(usersInCahtRoom, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        if(usersInCahtRoom.size()==2){
            String mainChatId=(usersInCahtRoom.get(0))+"Vrs"+(usersInCahtRoom.get(1));
            return (mainChatId);
        }
        return (null);
    }

    /**
     * PNG, then base64, then URL encoding, so "+" becomes "%2B", "/" becomes "%2F", "=" becomes
     * "%3D" and each line break becomes "%0A"; decodeBase64AnUrlDecode reverses these steps in the
     * opposite order.
     */
    public String encodeTobase64AndUrlEncode(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        imageEncoded= URLEncoder.encode(imageEncoded);
        return imageEncoded;
    }

    public Bitmap decodeBase64AnUrlDecode(String input)
    {
        String decoded = URLDecoder.decode(input);
        byte[] decodedBytes = android.util.Base64.decode(decoded, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return bitmap;
    }

    /**
     * Plain base64 to bitmap with no URL step, matching strings made by UriToString; invalid
     * base64 throws IllegalArgumentException.
     */
    public Bitmap decodeBase64AnUrlDecode2(String decoded)
    {
        byte[] decodedBytes = android.util.Base64.decode(decoded, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return bitmap;
    }

    /**
     * Overwrites the single note slot at notification/<receiverId>, which here is the room id,
     * with a "Message from" text and the negated time from createTime; a newer note replaces the
     * older one.
     */
    public void sendNOtification(){
        try{

            long time=createTime();
            String chatnote="Message from "+prefUsername;
            DatabaseReference root= FirebaseDatabase.getInstance().getReference();

            String notifypath="notification/"+receiverId;
            Map<String,Object> map=new HashMap<>();
            map.put(notifypath+"/note",chatnote);
            map.put(notifypath+"/dtime",time);
            root.updateChildren(map);

        }catch (Exception e){}
    }

    /**
     * Same write as the no-argument form, but aimed at a user id found by getIdFromBase and
     * carrying the mention text.
     */
    public void sendNOtification(String receiverid,String chatnote){
        try{

            long time=createTime();
            DatabaseReference root= FirebaseDatabase.getInstance().getReference();

            String notifypath="notification/"+receiverid;
            Map<String,Object> map=new HashMap<>();
            map.put(notifypath+"/note",chatnote);
            map.put(notifypath+"/dtime",time);
            root.updateChildren(map);

        }catch (Exception e){}
    }

    /**
     * Copies images/<logedInAs>.jpg from storage into a temp file and decodes it when the download
     * succeeds; mStorageRef must already be set.
     */
    public void firebaseImageDownload(){
        String path="images/"+logedInAs+".jpg";
        StorageReference islandRef = mStorageRef.child(path);
        try{
            final File localFile = File.createTempFile("images", "jpg");
            islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    BitmapFactory.decodeFile(localFile.getAbsolutePath());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                }
            });
        }catch (Exception e){}
    }

}
