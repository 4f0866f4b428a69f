/*
 * Runs one chat room screen on top of a Firebase Realtime Database node, a local SQLite store
 * reached through offlineDbManager, and Firebase Storage for pictures. While the screen is
 * started, a value listener on rooms/<roomId>/chat passes every message to
 * MessageExistsOnPhonecheck. That method stores only messages that are not yet on the phone and
 * are later than the room's recorded time, and onStop detaches the listener. Text goes out through
 * sendClicked and sendMessage as one multi-path write, and @mentions in it then trigger
 * notification writes. Pictures go through a gallery pick, a square crop, a Storage upload and
 * sendThumbNailFire, which writes the message with a small base64 thumbnail. recycle binds stored
 * rows for display, ImageClicked opens full pictures, and the room id from the launching Intent
 * serves as chat_id, roomId, receiver and receiverId alike.
 */
package com.valdetra.cardAfrik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import androidx.recyclerview.widget.RecyclerView;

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
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class room2 extends crash2 {
    /**
     * Holds the same stored username as prefUsername; sender names are compared against it,
     * ignoring case, to tell this user's messages from everyone else's.
     */
    String logedInAs;
    String prefUserId, prefUsername, chat_id, receiverId, receiver, roomId;
    EditText textInputLayout;
    InputMethodManager inputManager;
    ImageButton previousButton, nextButton;
    ScrollView chatScrollId;
    /**
     * Set to 1 by recycle, to 0 by onStart and sendClicked, and moved by displayMessageCount in
     * previousClicked and nextClicked.
     */
    int StartAt;
    LinearLayout linearLayout;
    /**
     * Paging step, set to 40 in onCreate; previousClicked adds it to StartAt and nextClicked
     * subtracts it.
     */
    int displayMessageCount;
    ListView listView;
    AdRequest adRequest;
    AdView mAdView;
    ProgressBar chatImageUploadProgress;
    RelativeLayout admobrel;
    LinearLayout listInerRelative;
    RelativeLayout listMainRelative;
    TextView dateTv, messageTv;
    ImageView thumbImageView, imageViewChatDownloadIcon;
    String generateImageName;
    /**
     * Null until downloadImageToDevice, downloadImageToLocalfile or firebaseUpload assigns the
     * Storage root; deleteImageFromFireBase and firebaseImageDownload use whatever value it holds
     * at that moment.
     */
    private StorageReference mStorageRef;
    /**
     * The query and its listener are kept as a pair, so that retrieveMessages and onStop can
     * detach the listener from the same query it was attached to.
     */
    Query messagesRef;
    ValueEventListener messagesListener;
    /**
     * Set by chatSendImageClicked before the gallery opens and read by firebaseUpload after the
     * crop returns, so it names the Storage object for that one pick.
     */
    String fire_receiver, xtraImageName;
    /**
     * Starts as "0" in onCreate and takes the SQLite row id of the last picture passed to
     * downloadImageToDevice.
     */
    String theDownloading;
    final int GET_FROM_GALLERY = 3;
    /**
     * One LayoutParams object shared by every bubble that recycle binds; each branch sets its
     * margins before applying it.
     */
    RelativeLayout.LayoutParams params;
    /**
     * Holds the placeholder TextView that sendClicked adds for an unsent message; sendMessage
     * empties it once the write succeeds.
     */
    RelativeLayout pendingSendRelative;
    TextView tvPending;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room2);
        theDownloading = "0";
        fire_receiver = null;
        displayMessageCount = 40;

        chatImageUploadProgress = findViewById(R.id.chatImageUploadProgress);
        pendingSendRelative = findViewById(R.id.pendingSendRelative);
        // The upload progress bar stays hidden until an image upload or download starts.
        chatImageUploadProgress.setVisibility(View.INVISIBLE);
        textInputLayout = findViewById(R.id.chatTextInput);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        admobrel = findViewById(R.id.admobId);
        prefUserId = getThePref("prefUserId");
        // Both names read the same preference; getThePref returns null when that key was never
        // written.
        logedInAs = prefUsername = getThePref("prefUsername");
        nextButton.setVisibility(View.INVISIBLE);
        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry a "roomId" string extra; getExtras returns null when the
        // Intent has no extras, and this line then throws.
        receiverId = receiver = chat_id = roomId = extras.getString("roomId");
        System.out.println("receiverId::: "+receiverId);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
        }
        // A failure reading the ad settings, or an unparsable unit JSON, skips only the ads.
        // Every exception here is swallowed, so the screen still opens; recycle() runs after it.
        try {
            offlineDbManager offDB = new offlineDbManager(this, null, null, 1);

            String showAds = offDB.showAds();
            // If showAds returns null, this line throws, and the catch below absorbs it like any
            // other failure.
            if (showAds.equalsIgnoreCase("yes")) {
               String data = offDB.selectUnitId("offline_board");
                // The stored unit data must be JSON with string fields admain and adunit;
                // getString throws if either is missing.
                JSONObject dataO = new JSONObject(data);
                 String admain = dataO.getString("admain");
                 String adunit = dataO.getString("adunit");
                System.out.println("admain second:"+admain+" adunit: "+adunit);
                // The first task runs 100 ms later and initializes the ads SDK, then creates and
                // attaches the banner and its request. The second, at 1500 ms, loads the ad and
                // reads mAdView and adRequest, so it depends on the first task having run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MobileAds.initialize(room2.this, admain);
                        mAdView = new AdView(room2.this);
                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdUnitId(adunit);
                        admobrel.addView(mAdView);
                        adRequest = new AdRequest.Builder().build();
                    }
                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdView.loadAd(adRequest);
                    }
                }, 1500);
            }
        } catch (Exception e) {
        }
        recycle();
        // Obtained outside the try, so sendClicked has it even when the ad setup failed.
        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    /**
     * Hides the keyboard using the window token of the focused view, so some view must hold focus
     * when this is called; getCurrentFocus returns null otherwise.
     */
    public void  clearFocus() {
        textInputLayout.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Fills the RecyclerView with every stored row, then binds the last row into a freshly
     * inflated customlist view. Binding covers the side by sender, the text or thumbnail, the
     * time, and the click, long-click and delete handlers. Rows are JSON strings with the keys id,
     * messages, sender, dTime, message_id, type, thumbNail, senderPhonePath and downloaded.
     */
    public void recycle(){
        RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.rvContacts);
               StartAt =1;
              final  LayoutInflater layoutInflater = getLayoutInflater();
               // Inflated with no parent; the view fields assigned below all point into this one
               // inflated row.
               final View v = layoutInflater.inflate(R.layout.customlist,null);
                final TextView senderTv = (TextView)v.findViewById(R.id.customListSender);
              messageTv = (TextView)v.findViewById(R.id.customListMainMessageId);
               dateTv = (TextView)v.findViewById(R.id.customlistTime);
               thumbImageView =(ImageView )v.findViewById(R.id.chatThumNailIimageView);
               imageViewChatDownloadIcon =(ImageView )v.findViewById(R.id.chatDownloadIcon);
               listInerRelative =(LinearLayout) v.findViewById(R.id.listInerRelative);
               final LinearLayout listSenderRelative =(LinearLayout) v.findViewById(R.id.customSenderLinear);
               final LinearLayout listMessageRelative =(LinearLayout) v.findViewById(R.id.customMessageLinear);
               final LinearLayout listTimeRelative = (LinearLayout) v.findViewById(R.id.customTimeLinear);
               listMainRelative  = (RelativeLayout) v.findViewById(R.id.listMainRelative);
       offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
        // Each element is one stored message as a JSON string; the last element is the row bound
        // further down.
        List<String> nameList = offDB.selectAllChatMessages2("ghjk");
        int lenOfList = nameList.size();
        // recyclerAdapter receives the same list that the rest of this method takes its last
        // element from.
        recyclerAdapter adapter = new recyclerAdapter(nameList);
        System.out.println("the numbers "+lenOfList);
        mRecyclerView.setAdapter(adapter);
                // The last stored row is bound below. An empty list gives "{}", which the inner try
                // below skips after the exit button listener is set.
                String lastMessageD =lenOfList > 0 ? nameList.get(lenOfList -1) : "{}";
        params = new RelativeLayout.LayoutParams(
               ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT
       );
                FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.exit);
                // CLEAR_TASK together with NEW_TASK clears the existing task before offlineBoard
                // starts, so pressing back does not return to this room.
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(room2.this, offlineBoard.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                  try {
                       // getString throws for any missing key, and the outer catch then skips all
                       // binding for that row. Values stored as JSON numbers come back as their
                       // text.
                       JSONObject jObject = new JSONObject(lastMessageD);
                       String sqLiteId = jObject.getString("id");
                       String message = jObject.getString("messages");
                       String sender = jObject.getString("sender");
                       String dTime = jObject.getString("dTime");
                      String message_id = jObject.getString("message_id");
                      String type = jObject.getString("type");
                      String thumbNail = jObject.getString("thumbNail");
                      String senderPhonePath = jObject.getString("senderPhonePath");
                      String downloaded = jObject.getString("downloaded");
                      // These five types are shown as text bubbles; image has its own branch
                      // below, and any other type leaves the row unbound.
                      if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("privateStart")||type.equalsIgnoreCase("board_u") || type.equalsIgnoreCase("board_r") || type.equalsIgnoreCase("buzz")) {
                          if (type.equalsIgnoreCase("board_u") || type.equalsIgnoreCase("board_r")) {
                              try {
                                  // The single-argument decode uses the platform default charset
                                  // and turns + into a space, so "hi%21+all" becomes "hi! all". A
                                  // malformed escape throws, and the raw text is then kept.
                                  message = URLDecoder.decode(message);
                              } catch (Exception e) {
                              }
                          }


                      System.out.println("prev  privateStart sender "+sender+"logged in As "+logedInAs+"message"+message);

                      // Messages from this user, matched by name ignoring case, hide the sender
                      // label and sit on the right with a 120 px left margin and the send
                      // background. Messages from others get the mirrored 4/120 margins, the
                      // receive background and a sender label.
                      if (sender.equalsIgnoreCase(logedInAs)) {
                           listSenderRelative.setGravity(Gravity.LEFT);
                           listMessageRelative.setGravity(Gravity.RIGHT);
                           listTimeRelative.setGravity(Gravity.LEFT);
                           senderTv.setVisibility(View.GONE);
                           messageTv.setGravity(Gravity.LEFT);
                           dateTv.setGravity(Gravity.RIGHT);
                           listMainRelative.setGravity(Gravity.RIGHT);
                          // setMargins takes pixels, so the 120 px gap does not scale with screen
                          // density.
                          params.setMargins(120, 1, 4, 1);
                          listInerRelative.setLayoutParams(params);
                          listInerRelative.setBackgroundResource(R.drawable.roundedsend);
                       }else {
                           params.setMargins(4, 1, 120, 1);
                           listInerRelative.setLayoutParams(params);
                          listSenderRelative.setGravity(Gravity.LEFT);
                          listMessageRelative.setGravity(Gravity.LEFT);
                          listTimeRelative.setGravity(Gravity.LEFT);
                          senderTv.setGravity(Gravity.LEFT);
                          messageTv.setGravity(Gravity.LEFT);
                          dateTv.setGravity(Gravity.LEFT);
                          listMainRelative.setGravity(Gravity.LEFT);
                          listInerRelative.setBackgroundResource(R.drawable.roundedreceive);
                          senderTv.setText(sender);
                       }
                          // Tapping another user's bubble appends a mention to the input. With
                          // "hi" typed and sender ada, the text becomes "hi @ada " and the cursor
                          // moves to index 8, its end. Tapping this user's own bubble does
                          // nothing.
                          listInerRelative.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  if (!sender.equalsIgnoreCase(prefUsername)) {
                                  String getTheTextInText = textInputLayout.getText().toString()+" "+"@"+sender+" ";
                                  textInputLayout.setText(getTheTextInText);
                                  int posit = getTheTextInText.length();
                                  textInputLayout.setSelection(posit);
                                  }
                              }
                          });

                           // A long press asks for confirmation. Delete removes the local row
                           // through retrieveMessagesHighestTimeForSingleDelete, using the SQLite
                           // id and Firebase message key captured from this row.
                           listInerRelative.setOnLongClickListener(new View.OnLongClickListener() {
                              @Override
                              public boolean onLongClick(View v) {

                                  final Dialog dialog1 = new Dialog(room2.this);
                                  dialog1.setContentView(R.layout.custom_message_view);
                                  TextView TVmainMessage = (TextView)dialog1.findViewById(R.id.customMessageId);
                                  Button AGRBut = (Button) dialog1.findViewById(R.id.seenButtonId);
                                  String funnyMessage ="Message can not be recovered once Deleted!";
                                  TVmainMessage.setText(funnyMessage);
                                  AGRBut.setText("Delete");
                                  AGRBut.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                         // sqLiteId is parsed from the stored text; a non-numeric
                                         // id throws NumberFormatException inside the click
                                         // handler.
                                         int theSQLLiteId = Integer.parseInt(sqLiteId);
                                          retrieveMessagesHighestTimeForSingleDelete(theSQLLiteId,message_id);
                                         resetListView();
                                          dialog1.dismiss();
                                      }
                                  });
                                  dialog1.show();
                                  return true;
                              }
                          });

                           // dTime holds epoch milliseconds as text; dateLongToTimeString keeps
                           // only the clock time.
                           String date = dateLongToTimeString(dTime);
                      messageTv.setText(message);
                           // A privateStart row replaces its stored text with a fixed label.
                           if(type.equalsIgnoreCase("privateStart")){
                               messageTv.setText("Private Chat Request");
                           }
                      dateTv.setText(date);

                      }else if(type.equalsIgnoreCase("image") ){
                          messageTv.setVisibility(View.GONE);
                          System.out.println("FIREOUT the thumbNail the type :::"+thumbNail);
                          if (sender.equalsIgnoreCase(logedInAs)) {
                              // The thumbnail is decoded from base64 and scaled up four times, so
                              // a 40x40 thumbnail from UriToStringThumbnail is shown at 160x160
                              // pixels. Undecodable data makes decodeByteArray return null, and
                              // the scale call then throws, ending the binding.
                              byte[] decodedString = Base64.decode(thumbNail, Base64.DEFAULT);
                              Bitmap decodeByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                              Bitmap bitMapadjust = Bitmap.createScaledBitmap(decodeByte, decodeByte.getWidth() * 4, decodeByte.getHeight() * 4, true);
                              thumbImageView.setImageBitmap(bitMapadjust);
                              // The tag is JSON built by concatenation with the keys ImageClicked
                              // reads: message (the Storage path), sqLiteId, sender, message_id,
                              // senderPhonePath and downloaded.
                              String dataInfo ="{"+"\"message\":\""+message+"\",";
                                     dataInfo+="\"sqLiteId\":\""+sqLiteId+"\",";
                                     dataInfo+="\"sender\":\""+sender+"\",";
                                     dataInfo+="\"message_id\":\""+message_id+"\",";
                                     dataInfo+="\"senderPhonePath\":\""+senderPhonePath+"\",";
                                     dataInfo+="\"downloaded\":\""+downloaded+"\"}";
                              thumbImageView.setTag(dataInfo);
                              System.out.println("FIREOUT the thumbNail:::" + thumbNail);
                              // One listener class serves both sent and received thumbnails; it
                              // tells them apart by the sender in the tag.
                              ImageClicked imageClkd = new ImageClicked();
                              thumbImageView.setOnClickListener(imageClkd);
                              listSenderRelative.setGravity(Gravity.LEFT);
                              listMessageRelative.setGravity(Gravity.RIGHT);
                              listTimeRelative.setGravity(Gravity.LEFT);
                              senderTv.setVisibility(View.GONE);
                              messageTv.setGravity(Gravity.LEFT);
                              listMainRelative.setGravity(Gravity.RIGHT);
                              params.setMargins(120, 1, 4, 1);
                              listInerRelative.setLayoutParams(params);
                              dateTv.setGravity(Gravity.RIGHT);
                              listInerRelative.setBackgroundResource(R.drawable.roundedsend);
                              thumbImageView.setOnLongClickListener(new View.OnLongClickListener() {
                                  @Override
                                  public boolean onLongClick(View v) {

                                      final Dialog dialog1 = new Dialog(room2.this);
                                      dialog1.setContentView(R.layout.custom_message_view);
                                      TextView TVmainMessage = (TextView) dialog1.findViewById(R.id.customMessageId);
                                      Button AGRBut = (Button) dialog1.findViewById(R.id.seenButtonId);
                                      String funnyMessage = "Message can not be recovered once Deleted!";
                                      TVmainMessage.setText(funnyMessage);
                                      AGRBut.setText("Delete");
                                      AGRBut.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              int theSQLLiteId = Integer.parseInt(sqLiteId);
                                              retrieveMessagesHighestTimeForSingleDelete(theSQLLiteId, message_id);
                                              resetListView();
                                              dialog1.dismiss();
                                          }
                                      });
                                      dialog1.show();
                                      return true;
                                  }
                              });

                          }else{
                              // Received images get a minimum width of 60 px.
                              thumbImageView.setMinimumWidth(60);
                              byte[] decodedString = Base64.decode(thumbNail, Base64.DEFAULT);
                              Bitmap decodeByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                              Bitmap bitMapadjust = Bitmap.createScaledBitmap(decodeByte, decodeByte.getWidth() * 4, decodeByte.getHeight() * 4, true);
                              thumbImageView.setImageBitmap(bitMapadjust);
                              String dataInfo ="{"+"\"message\":\""+message+"\",";
                              dataInfo+="\"sqLiteId\":\""+sqLiteId+"\",";
                              dataInfo+="\"sender\":\""+sender+"\",";
                              dataInfo+="\"message_id\":\""+message_id+"\",";
                              dataInfo+="\"senderPhonePath\":\""+senderPhonePath+"\",";
                              dataInfo+="\"downloaded\":\""+downloaded+"\"}";
                              thumbImageView.setTag(dataInfo);
                              ImageClicked imageClkd = new ImageClicked();
                              thumbImageView.setOnClickListener(imageClkd);
                              // The download icon is set only while the row is marked "no";
                              // ImageClicked uses the same flag to choose between fetching the
                              // picture and showing it.
                              if(downloaded.equalsIgnoreCase("no")) {
                                  // getIdentifier looks the drawable up by name at run time and
                                  // returns 0 if none exists.
                                  imageViewChatDownloadIcon.setImageResource(getResources().getIdentifier("downloadicon", "drawable", getPackageName()));
                              }
                              params.setMargins(4, 1, 120, 1);
                              listInerRelative.setLayoutParams(params);
                              listSenderRelative.setGravity(Gravity.LEFT);
                              listMessageRelative.setGravity(Gravity.LEFT);
                              listTimeRelative.setGravity(Gravity.LEFT);
                              senderTv.setGravity(Gravity.LEFT);
                              messageTv.setGravity(Gravity.LEFT);
                              dateTv.setGravity(Gravity.LEFT);
                              listMainRelative.setGravity(Gravity.LEFT);
                              listInerRelative.setBackgroundResource(R.drawable.roundedreceive);
                              senderTv.setText(sender);
                              thumbImageView.setOnLongClickListener(new View.OnLongClickListener() {
                                  @Override
                                  public boolean onLongClick(View v) {

                                      final Dialog dialog1 = new Dialog(room2.this);
                                      dialog1.setContentView(R.layout.custom_message_view);
                                      TextView TVmainMessage = (TextView) dialog1.findViewById(R.id.customMessageId);
                                      Button AGRBut = (Button) dialog1.findViewById(R.id.seenButtonId);
                                      String funnyMessage = "Message can not be recovered once Deleted!";
                                      TVmainMessage.setText(funnyMessage);
                                      AGRBut.setText("Delete");
                                      AGRBut.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              int theSQLLiteId = Integer.parseInt(sqLiteId);
                                              retrieveMessagesHighestTimeForSingleDelete(theSQLLiteId, message_id);
                                              resetListView();
                                              dialog1.dismiss();
                                          }
                                      });
                                      dialog1.show();
                                      return true;
                                  }
                              });
                          }
                          String date = dateLongToTimeString(dTime);
                          dateTv.setText(date);
                      }
                  }catch(Exception err){

                  }
    }



    /**
     * Fetches a picture from Storage into memory and hands the bytes and the SQLite row id to
     * SavePhotoTask, which writes a file and records its path. The id is passed as UTF-8 bytes
     * because all of the task's parameters are byte arrays.
     */
    public void downloadImageToDevice(String messageUrlId,String sqliteId) {
        mStorageRef =  FirebaseStorage.getInstance().getReference();
        StorageReference islandRef = mStorageRef.child(messageUrlId);
       Toast.makeText(this, "Loading Image", Toast.LENGTH_LONG).show();
        try {
        // Recorded before the fetch starts, so it changes even if the download later fails.
        theDownloading = sqliteId;
        final byte [] sqliteByte = sqliteId.getBytes("UTF-8");
            // getBytes caps the download at 1024 * 1024 = 1,048,576 bytes; a larger object fails
            // and reaches onFailure, which only logs.
            islandRef.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    SavePhotoTask savePhotoTask = new SavePhotoTask();
                    // On Honeycomb and later the task runs on the thread pool. The argument order
                    // puts the image at jpeg[0] and the id at jpeg[1].
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) savePhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,bytes,sqliteByte);
                    else savePhotoTask.execute(bytes,sqliteByte);
                    // Shown as soon as the save task is started, before the file has been written.
                    Toast.makeText(room2.this, "Loading Completed", Toast.LENGTH_LONG).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    System.out.println("NonNull Download failed : "+exception);
                }
            });
        }catch (Exception e){
            System.out.println("Download failed :"+e);
        }
    }

    /**
     * Writes downloaded bytes to a new timestamped file under Pictures/cardAfrik/received, records
     * that path on the SQLite row and then opens the picture. doInBackground returns null on every
     * path.
     */
    class  SavePhotoTask extends AsyncTask<byte[], Integer, String> {
        @Override
        protected String doInBackground(byte[]... jpeg) {
            System.out.println("getExternalStorageDirectory:: "+jpeg);
            // Any photo.jpg left at the external storage root is deleted first; the new bytes go
            // to a different file named by getFilename.
            File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
            if (photo.exists()) {
                photo.delete();
                System.out.println("getExternalStorageDirectory: exists : "+jpeg);
            }
            try {
               String sqliteIdS = new String(jpeg[1],"UTF-8");
                String returnedFileName = getFilename();
                System.out.println("photoCallback returnedFileName "+returnedFileName);
                FileOutputStream fos = new FileOutputStream(returnedFileName);
                System.out.println("photoCallback "+photo.getPath());
                offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
                // The id must parse as an int; otherwise the catch logs, and neither the row nor
                // the file is written.
                int getId = Integer.parseInt(sqliteIdS);
                System.out.println("updateChatDownloadedAndImageLink::" + getId);
                // The row is updated before the bytes are written; if the write throws, the catch
                // only logs.
                offDB.updateChatDownloadedAndImageLink(getId, returnedFileName);
                System.out.println("updateChatDownloadedAndImageLink::" + returnedFileName);
                fos.write(jpeg[0]);
                fos.close();
                // getImageFromDevice decodes the file just written and opens it in a dialog.
                getImageFromDevice(returnedFileName);
            }
            catch (Exception e) {
                Log.e("PictureDemo", "Exception in photoCallback", e);
            }

            return(null);
        } }


    /**
     * Reads the JSON tag that recycle set on a thumbnail and opens the full picture. This user's
     * own pictures come from the local image table, keyed by Firebase message key and stored as
     * plain base64. Received pictures are downloaded on the first tap and afterwards read by
     * SQLite row id as URL-encoded base64, matching how downloadImageToLocalfile stored them.
     */
    public class ImageClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {
              String tag = (String) view.getTag();
            try {
                JSONObject jObject = new JSONObject(tag);
                String message = jObject.getString("message");
                String downloaded = jObject.getString("downloaded");
                String sqlLiteId = jObject.getString("sqLiteId");
                String message_id = jObject.getString("message_id");
                String sender = jObject.getString("sender");
                jObject.getString("senderPhonePath");
                Bitmap bitmap = null;
                String base64String;
                offlineDbManager offDB;
                if(sender.equalsIgnoreCase(logedInAs)){
                    System.out.println("WHAT RAN message_id:::  "+message_id);
                    offDB = new offlineDbManager(room2.this,null,null,1);
                    base64String = offDB.getImageFromChatImageTable(message_id);
                    bitmap = decodeBase64AnUrlDecode2(base64String);
                    displayImage(bitmap);


                }else {
                    // While downloaded is "no", a tap starts a download and shows the progress
                    // bar; downloadImageToLocalfile hides the bar when its task succeeds or fails.
                    if (downloaded.equalsIgnoreCase("no")) {
                        chatImageUploadProgress.setVisibility(View.VISIBLE);
                        downloadImageToLocalfile(message, sqlLiteId);
                        System.out.println("WHAT RAN::tag ONE  "+tag);
                    } else {
                        offDB = new offlineDbManager(room2.this,null,null,1);
                        base64String = offDB.getImageFromChatImageTable(sqlLiteId);
                        bitmap = decodeBase64AnUrlDecode(base64String);
                        displayImage(bitmap);
                    }
                }

            }catch(Exception err){
                System.out.println("WHAT RAN::error and exception  "+err);

            }
        }
    }


    /**
     * Downloads a received picture to a temp file and stores it, URL-encoded, in the local image
     * table under its SQLite row id. It then marks the row as downloaded and shows the picture.
     */
    public void downloadImageToLocalfile(String messageUrlId,String sqlLiteId) {
        mStorageRef =  FirebaseStorage.getInstance().getReference();
        StorageReference islandRef = mStorageRef.child(messageUrlId);
        try {
            // createTempFile uses the suffix exactly as given, so the file name ends in "jpg" with
            // no dot; the picture is decoded by its content, not by its name.
            final File localFile = File.createTempFile("images", "jpg");
            islandRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(room2.this, "Download successful", Toast.LENGTH_LONG).show();
                    Bitmap myBitmap = BitmapFactory.decodeFile(localFile.getPath());
                    // Stored URL-encoded so that decodeBase64AnUrlDecode, which ImageClicked uses
                    // for received pictures, can read it back.
                    String encodeTobase64AndURLEncode = encodeTobase64AndUrlEncode(myBitmap);
                    offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
                    // The same sqlLiteId string is both the row to mark and the key of the new
                    // image row; chat_id here is the field, which holds the room id.
                    offDB.updateChatDownloaded(Integer.parseInt(sqlLiteId));
                    offDB.insertIntoChatImage(chat_id,sqlLiteId,encodeTobase64AndURLEncode);
                    offDB.selectChatWhereMessageIdIs(sqlLiteId);

                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    displayImage(myBitmap);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(room2.this, exception.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            System.out.println("Problem with the imgage download: "+e);
        }
    }

    /**
     * Shows a saved picture from its path, or a toast when the file is no longer there.
     */
    private void getImageFromDevice(String returnedFileName) {
        File imgFile = new  File(returnedFileName);
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
             displayImage(myBitmap);
        }else{
            Toast.makeText(this, "File No Longer Exists on Device", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens a dialog showing the given bitmap; a null bitmap leaves the image view empty.
     */
    public void displayImage(Bitmap myBitmap){
        final Dialog dialog1 = new Dialog(room2.this);
        dialog1.setContentView(R.layout.chatimagedisplay);
        ImageView chatImageDis = (ImageView)dialog1.findViewById(R.id.chatImageDisplay);
        chatImageDis.setImageBitmap(myBitmap);
        dialog1.show();
    }

    /**
     * Builds a path named by the current time under Pictures/cardAfrik/received on external
     * storage, creating the folders first. Two calls within the same millisecond give the same
     * name.
     */
    private String getFilename() {
        String  fileName ;
        String root = Environment.getExternalStorageDirectory().getPath();
        File myDir = new File(root+ "/Pictures/cardAfrik/received");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // At 123456 ms since the epoch, for example, the name ends in /received/123456.jpg.
        fileName = myDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

        return fileName;
    }





    /**
     * Turns epoch milliseconds in text form into a 12-hour clock time in the device's time zone
     * and locale. For example, 13500000 ms (3 h 45 min) gives 03:45 AM in UTC. A non-numeric value
     * throws NumberFormatException.
     */
    public String dateLongToTimeString(String longDate){
        long dtime = Long.parseLong(longDate);
        Date theDate = new Date(dtime);
        return new SimpleDateFormat("hh:mm a").format(theDate);
    }

    /**
     * StartAt resets to 0 each time the screen starts, and the room's chat node is listened to
     * again until onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        List<String> nameList = new ArrayList<String>();
        nameList.add(prefUsername);
        nameList.add(receiver);
        StartAt = 0;
        listView =(ListView) findViewById(R.id.chatListView);
        retrieveMessages();
        listView =(ListView) findViewById(R.id.chatListView);
        // TRANSCRIPT_MODE_ALWAYS_SCROLL makes the list jump to its end whenever its data changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
        // Keeps at most 60 local rows for this room. With 75 stored, lastIdMax is 15, and
        // deleteOldFromChatRoom receives the range 0 to 15.
        int numOfChat = offDB.theChatCount(chat_id,"room");
        if(numOfChat > 60){
            int lastIdMax = numOfChat - 60;
            offDB.deleteOldFromChatRoom(chat_id,0,lastIdMax,"room");
        }
    }
    /**
     * Moves StartAt back by one page, for example from 0 to 40, and re-attaches the room listener.
     */
    public void previousClicked(View v){
     StartAt = StartAt + displayMessageCount;
     List<String> nameList = new ArrayList<String>();
     nameList.add(prefUsername);
     nameList.add(receiver);
     listView =(ListView) findViewById(R.id.chatListView);
     retrieveMessages();
     listView =(ListView) findViewById(R.id.chatListView);
     listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
    /**
     * Moves StartAt forward by one page, for example from 80 to 40, and re-attaches the room
     * listener; nothing here bounds StartAt below.
     */
    public void nextClicked(View v){
        StartAt = StartAt - displayMessageCount;
        List<String> nameList = new ArrayList<String>();
        System.out.println("nextClicked is the new startAt : : : "+StartAt);
        nameList.add(prefUsername);
        nameList.add(receiver);
        listView =(ListView) findViewById(R.id.chatListView);
        retrieveMessages();
        listView =(ListView) findViewById(R.id.chatListView);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * Fixes the Storage name for the picture before the gallery opens; firebaseUpload reads that
     * name once the crop finishes.
     */
    public void chatSendImageClicked(View v) {
        xtraImageName = generateImageName = generateId(receiver);
        showGallery();
    }
    /**
     * Hides the keyboard, which needs a focused view, then sends the input if it has at least one
     * non-space character; input such as "   " is ignored.
     */
    public void sendClicked(View v){
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            String messageSent = textInputLayout.getText().toString();
            if(messageSent.length() > 0 && !messageSent.trim().equalsIgnoreCase("")){
                StartAt = 0;
                // The input is cleared and tinted before the write. A placeholder with the text
                // and "...." is shown until sendMessage succeeds and restores the colour.
                textInputLayout.getText().clear();
                textInputLayout.setTextColor(Color.parseColor("#660000"));
               tvPending = new TextView(this);
               tvPending.setText(messageSent + "\n" + "....");
                pendingSendRelative.addView(tvPending);
            sendMessage(prefUsername, receiver,messageSent);
            }
    }

    /**
     * Reads a string from the myPref preferences file, returning null when the key was never
     * written.
     */
    public String getThePref(String getPrefOn){
        SharedPreferences preferences = getSharedPreferences("myPref",MODE_PRIVATE);
        String retrievedPref  = preferences.getString(getPrefOn,null);
        return  retrievedPref;
    }
    /**
     * Builds an id from the room id, the time in hundredths of a second, a random number below
     * 100000 and secondPerson. For example, room lobby, 123456789 ms and 42 give
     * lobby1234567842lobby. The parts are not padded, so different splits can join to the same
     * text.
     */
    public String generateId(String secondPerson){
        Random rand = new Random();
        String randomNo = Integer.toString(rand.nextInt(100000));
        String longTime = Long.valueOf(System.currentTimeMillis()/10).toString();
        String chatId = chat_id+longTime+randomNo+secondPerson;
        return  chatId;
    }


    /**
     * Marks this room as not a friend in the user's ActiveChatList and opens the online screen
     * once the write succeeds. A failed write shows the same toast as a failed message.
     */
    public void block(String receiver){
        DatabaseReference mDatabaseRoot = FirebaseDatabase.getInstance().getReference();
        String unique_id2 = "Users/"+prefUserId+"/ActiveChatList/"+chat_id;
        System.out.println("unique id Before ran: "+unique_id2);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put(unique_id2+"/chatWithUsername",receiver);
        map2.put(unique_id2+"/chatWithId",receiverId);
        map2.put(unique_id2+"/friend","no");
        mDatabaseRoot.updateChildren(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Intent intent = new Intent(room2.this, online.class);
                    startActivity(intent);
                }
                else {
                    Toast toast = Toast.makeText(room2.this,"Message Not Sent!",Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    public void checkForQuotedUsers(String messageSent) {
        if (messageSent.contains("@")) {
            Pattern MY_PATTERN = Pattern.compile("@\\w+");
            Matcher mat = MY_PATTERN.matcher(messageSent);
            while (mat.find()) {
                System.out.println("Epidemic of " + mat.group());
                // The @ is removed after lowercasing, and getIdFromBase lowercases again.
                getIdFromBase(mat.group().toLowerCase().replace("@", "").trim());
            }
        }
    }

        /**
         * startAt and endAt on the same value act as an equality match on Name. The match is
         * case-sensitive, so only names stored in lowercase are found. It is read once, so each
         * mention sends one notice.
         */
        public void getIdFromBase(String receiver){
            String thereceiver = receiver.toLowerCase();
            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
            myRef.child("Users").orderByChild("Name").startAt(thereceiver).endAt(thereceiver)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Every user whose Name matches gets a notice, so two users stored
                            // under the same lowercase name both receive it.
                            for (DataSnapshot d : dataSnapshot.getChildren()) {
                                try {
                                    String id = d.getKey();
                                    System.out.println("fireSearch222:" + id);
                                    // The note names this user and the room id.
                                    String messageAlert = prefUsername+" mentioned you in "+roomId+" chat room";
                                    sendNOtification(id,messageAlert);
                                }catch (Exception e){
                                    System.out.println("room error :"+e);
                                }
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });

        }//end getIdFromBase


    /**
     * Writes one text message under rooms/<room id>/chat/<key> as a single multi-path update, so
     * all its fields are stored together or none are. On success it clears the placeholder and the
     * input, restores the text colour and notifies mentioned users.
     */
    public void sendMessage(final String sender,final String receiver, final String  messages){
        createTime();
        DatabaseReference mDatabaseRoot = FirebaseDatabase.getInstance().getReference();
        String longTime = Long.valueOf(System.currentTimeMillis()/1000).toString();
        // The key joins a random number below 10000, the sender, the receiver and the time in
        // seconds; for example, 7, ana, lobby and 1000 give 7analobby1000.
        String unique_id = Integer.toString(new Random().nextInt(10000)) + sender + receiver + longTime;
        // chat_id holds the room id, so this is the same node retrieveMessages listens to, and the
        // screen's own listener receives the new message.
        String unique_id2 = "rooms/"+chat_id+"/chat/"+unique_id;
        generateId(receiver);
        String senderPhonePath = "none";
        String type = "text";
        String  thumbNail  = "none";
        Map<String, Object> map = new HashMap<String, Object>();
        // The stored sender comes from prefUsername; sendClicked passes the same value as the
        // sender argument.
        map.put(unique_id2+"/sender",prefUsername);
        map.put(unique_id2+"/receiver",receiver);
        map.put(unique_id2+"/message",messages);
        map.put(unique_id2+"/senderPhonePath",senderPhonePath);
        map.put(unique_id2+"/delivered","no");
        // The server fills in its own time in epoch milliseconds, and retrieveMessages sorts by
        // this field.
        map.put(unique_id2+"/sentTime", ServerValue.TIMESTAMP);
        map.put(unique_id2+"/type", type);
        map.put(unique_id2+"/thumbNail",thumbNail);
        mDatabaseRoot.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    pendingSendRelative.removeAllViews();
                    textInputLayout.getText().clear();
                    resetListView();
                    textInputLayout.setTextColor(Color.parseColor("#303030"));
                    // Mentions are scanned only after the message has been stored.
                    checkForQuotedUsers(messages);

                }
                else {
                    Toast toast = Toast.makeText(room2.this,"Message Not Sent!",Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }


    /**
     * Clears the unread flag for this room in the user's ActiveChatList without waiting for the
     * result; failures are only printed.
     */
    public void updateReadMessage(){
       try {
            DatabaseReference mDatabaseRoot = FirebaseDatabase.getInstance().getReference();
            String unique_id = "Users/"+prefUserId+"/ActiveChatList/"+chat_id;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(unique_id + "/unread", "no");
            mDatabaseRoot.updateChildren(map);
        }catch (Exception e){System.out.println("updateReadMessage failed");
        }
    }


    /**
     * Returns the current epoch seconds negated, so a later call gives a smaller number; at 1000
     * s, for example, it returns -1000. Notification writes store it as dtime.
     */
    public long createTime(){
        long ctime = System.currentTimeMillis()/1000;
        return ctime * -1;
    }
    /**
     * Replaces the room listener with a new one on rooms/<roomId>/chat ordered by sentTime; each
     * delivery walks the children and passes their fields to MessageExistsOnPhonecheck.
     */
    public void retrieveMessages(){
        System.out.println("chat_id ::::"+chat_id);
        // Uses the previous query, so this must run before messagesRef is reassigned.
        if (messagesListener != null) messagesRef.removeEventListener(messagesListener);
        // orderByChild on sentTime makes children arrive oldest first; children with no sentTime
        // sort ahead of all others.
        messagesRef = FirebaseDatabase.getInstance().getReference().child("rooms").child(roomId).child("chat").orderByChild("sentTime");
        System.out.println("chat_id"+chat_id);
        // Every change under the room's chat node delivers the whole list again, oldest sentTime
        // first. Duplicates are filtered out by message_id in MessageExistsOnPhonecheck. Each call
        // first removes the listener the last one attached, and onStop removes it.
        messagesListener = messagesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    for (DataSnapshot chatSnapshot : dataSnapshot.getChildren()) {
                        String message_id = chatSnapshot.getKey().toString();
                        // If a child lacks any of these fields, getValue returns null and toString
                        // throws. The catch then skips the remaining children of that delivery,
                        // and it does the same for any exception thrown from
                        // MessageExistsOnPhonecheck.
                        String message = chatSnapshot.child("message").getValue().toString();
                        chatSnapshot.child("delivered").getValue().toString();
                        String dTime = chatSnapshot.child("sentTime").getValue().toString();
                        String sender = chatSnapshot.child("sender").getValue().toString();
                        String receiver = chatSnapshot.child("receiver").getValue().toString();
                        String type = chatSnapshot.child("type").getValue().toString();
                        String thumbNail = chatSnapshot.child("thumbNail").getValue().toString();
                        String senderPhonePath = chatSnapshot.child("senderPhonePath").getValue().toString();
                        System.out.println("dTime::::>>>>sentTime:::" + dTime +" message:: "+message);
                        // isDelivered is passed as "yes" for every message read here.
                        MessageExistsOnPhonecheck(message_id, message, sender, receiver, "yes",dTime, type, thumbNail,senderPhonePath);
                        System.out.println("data been change costum");
                    }
                }catch(Exception e){
                    System.out.println("retrieveMessages error:"+e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStop() {
        // Detaching here stops local inserts while the screen is not visible; onStart attaches
        // again.
        super.onStop();
        if (messagesListener != null) messagesRef.removeEventListener(messagesListener);
    }

    /**
     * Reads the node for the newest local message at Chat/<chat_id>/<id>, records its sentTime
     * through processDeleteTime and then clears the room's local rows. A value listener fires once
     * with the current data and again on each change to that node.
     */
    public void retrieveMessagesHighestTime(String lastMessageId){
        final DatabaseReference messagesRefTime =
                FirebaseDatabase.getInstance().getReference("Chat/"+chat_id+"/"+lastMessageId);
        System.out.println("chat_id:::>"+lastMessageId);
        messagesRefTime.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                        offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
                        // sentTime must exist; otherwise getValue returns null and toString throws
                        // into the catch.
                        String dTime = dataSnapshot.child("sentTime").getValue().toString();
                    System.out.println("chat_id:value::>"+dTime);
                    offDB.processDeleteTime(chat_id,dTime);
                    offDB.clearChatMessages(chat_id);
                    resetListView();
                }catch(Exception e){
                    // When the node or its sentTime is missing, the rows are still cleared, but no
                    // new time is recorded.
                    offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
                    System.out.println("Firebase costum  >>"+e);
                    offDB.clearChatMessages(chat_id);
                    resetListView();

                }
                }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Deletes one local row and its image row after recording, through processDeleteTime, the
     * sentTime found for the room's newest local message. sqlChatId is both the row to delete and,
     * as text, the key of the image row.
     */
    public void retrieveMessagesHighestTimeForSingleDelete(final int sqlChatId,final String message_id){
        offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
        // The newest local row's Firebase key selects the node whose sentTime is recorded, not the
        // key of the message being deleted.
        String lastMessageId = offDB.selecChatWithHighestId(chat_id);
        final DatabaseReference messagesRefTime =
                FirebaseDatabase.getInstance().getReference("Chat/"+chat_id+"/"+lastMessageId);
        System.out.println("chat_id:::>"+lastMessageId);
        messagesRefTime.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
                    String dTime = dataSnapshot.child("sentTime").getValue().toString();
                    offDB.processDeleteTime(chat_id,dTime);
                    offDB.deleteFromAChat(sqlChatId);
                    offDB.deleteFromAChatImage(String.valueOf(sqlChatId));
                    resetListView();
                }catch(Exception e){
                    // On failure, only the chat row is deleted; the image row under this id stays.
                    offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
                    offDB.deleteFromAChat(sqlChatId);
                    resetListView();
                    System.out.println(" retrieveMessagesHighestTimeForSingleDelete Error: "+e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Stores one message from Firebase unless a row with this message_id is already on the phone
     * or its time is not later than the room's value from selectFromDelete. dTime must be numeric
     * epoch milliseconds; otherwise Long.valueOf throws to the caller.
     */
    public void MessageExistsOnPhonecheck(final String message_id,final String message,final String sender,
                                          final String receiver,final String isDelivered,String dTime,
                                          String type,String thumbNail,String senderPhonePath){
        System.out.println("Alre11111 dTime::"+dTime);

            boolean messageExists = new offlineDbManager(this,null,null,1)
                    .checkIfCahtMessageExistsOnPhone(chat_id, message_id,"no");

        if(messageExists == false){
            offlineDbManager offDB = new offlineDbManager(this,null,null,1);
            Long dDele =  Long.valueOf(offDB.selectFromDelete(chat_id));
            Long dTimeLong = Long.valueOf(dTime);

                // The time must be strictly later. With 5000 returned, a message at 5000 is
                // skipped, while one at 5001 is stored and its time is passed to
                // processDeleteTime.
                if (dDele < dTimeLong) {
                    offDB.insertIntoChat(chat_id, message_id, message, sender, receiver, dTime, isDelivered, type, thumbNail, senderPhonePath, "no");
                    new offlineDbManager(this, null, null, 1).processDeleteTime(chat_id, dTime);
                    System.out.println("Already why LastDelTime: " + dDele+"  longValueOfdTime::"+dTimeLong+"  dTime::"+dTime);
                    System.out.println(" insertIntoChat message: " + message+"  type::"+type+"  dTime::"+dTime);
                }

            // When this user is the receiver and the message counts as delivered, its Firebase
            // copy is deleted, along with its Storage object for images. This happens whether or
            // not the row was inserted above.
            if (receiver.equalsIgnoreCase(logedInAs) && isDelivered.equalsIgnoreCase("yes")){
                    deleteMessageFromFireBase(message_id);
                    if(type.equalsIgnoreCase("image")){
                        // For image messages, message holds the Storage path.
                        deleteImageFromFireBase(message);
                    }
                    resetListView();
                }
            System.out.println("hanging"+messageExists);
            // The list reset runs for every message not already on the phone, whether it was
            // inserted or not.
            resetListView();
            }else {
                System.out.println("Already Exist:::"+messageExists);
            }
    }



    /**
     * Setting a child to null in updateChildren deletes it, here Chat/<chat_id>/<message_id>.
     */
    public void deleteMessageFromFireBase(String message_id){
        DatabaseReference deleteRef = FirebaseDatabase.getInstance().getReference("Chat/"+chat_id);
        Map<String,Object> taskMap = new HashMap<String,Object>();
        taskMap.put(message_id,null);
        deleteRef.updateChildren(taskMap);
    }

        /**
         * Uses mStorageRef as last assigned; it is null until an upload or download method has
         * run.
         */
        public void deleteImageFromFireBase(String thePhoneFilename){
        mStorageRef.child(thePhoneFilename).delete();
    }


    /*----------------------------------------crop image s here---------------------------------------------*/
    private void showGallery () {
         // Starts the picker; its result arrives in onActivityResult with Crop.REQUEST_PICK.
         Crop.pickImage(this);
    }
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent result){
        // A picked image goes on to cropping, and a finished or failed crop goes to handleCrop,
        // which acts only on RESULT_OK or Crop.RESULT_ERROR.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    private void beginCrop (Uri source){
        File filesDir = this.getCacheDir();
        // The crop writes to one fixed file in the cache dir, so each crop replaces the previous
        // one.
        Uri destination = Uri.fromFile(new File(filesDir, "cropped"));
        // asSquare fixes the crop box to a 1:1 ratio.
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop (int resultCode, Intent result){
        if (resultCode == RESULT_OK) {
            // Crop.getOutput gives the Uri of the cropped file, which firebaseUpload uploads.
            firebaseUpload(Crop.getOutput(result));
            try {
                offlineDbManager offDB = new offlineDbManager(this, null, null, 1);
            }catch (Exception e){
                System.out.println("stringThumbnail  exception::"+e);

            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, " error occured " , Toast.LENGTH_LONG).show();
        }
    }

    /*----------------------------code end for crop image ---------------------------------*/

    public void saveImage(Context context, Bitmap b, String imageName) {
        // Writes the bitmap as PNG to an app-private file; a null bitmap writes nothing, and
        // failures are only printed.
        if(b != null) {
            FileOutputStream foStream;
            try {
                foStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
                b.compress(Bitmap.CompressFormat.PNG, 100, foStream);
                foStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the picture at the Uri as PNG and then as base64; DEFAULT inserts a line break every
     * 76 characters. Returns "none" if reading or decoding fails.
     */
    public String UriToString(Uri imageUri){
        String encodedImage ="none";
        try {
            Bitmap p = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            p.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] b = byteArrayOutputStream.toByteArray();
             encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        }catch (Exception e){}
     return encodedImage;
    }


    public String UriToStringThumbnail(Uri imageUri){
        String encodedImage ="none";
        try {
            // extractThumbnail scales and centre-crops the picture to 40x40 pixels, which recycle
            // later shows four times larger.
            Bitmap p =ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri)), 40,40);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            p.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] b = byteArrayOutputStream.toByteArray();
             encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        }catch (Exception e){}
        return encodedImage;
    }

    /**
     * The local chat_id shadows the field. It is the sorted pair from produceChatId and is used
     * only for the local image row. The completion handler runs whether or not the write
     * succeeded; a failed write only hides the progress bar and says so.
     */
    private void sendThumbNailFire(String thumnailImageString,final String messages,final String senderPhonePath,final String imageString){
        final String chat_id = produceChatId();
        // The Firebase key doubles as the local image row key, which ImageClicked uses for this
        // user's own pictures.
        final String  message_id = generateId(receiver);
        String unique_id2 = "rooms/"+roomId+"/chat/"+message_id;
        DatabaseReference mDatabaseRoot = FirebaseDatabase.getInstance().getReference();
        String  thumbNail  = thumnailImageString;
        String type = "image";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(unique_id2+"/sender",logedInAs);
        map.put(unique_id2+"/receiver",receiver);
        map.put(unique_id2+"/message",messages);
        map.put(unique_id2+"/senderPhonePath",senderPhonePath);
        map.put(unique_id2+"/delivered","no");
        map.put(unique_id2+"/sentTime", ServerValue.TIMESTAMP);
        map.put(unique_id2+"/type", type);
        map.put(unique_id2+"/thumbNail",thumbNail);
        mDatabaseRoot.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    chatImageUploadProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(room2.this,"Image Not Sent!",Toast.LENGTH_LONG).show();
                    return;
                }
                // On success, the receiver id gets a notification, and the full image is stored
                // locally in plain base64, so ImageClicked can show it without a download.
                resetListView();
                sendNOtification();
                chatImageUploadProgress.setVisibility(View.INVISIBLE);
                insertIntoImage(chat_id,message_id,imageString);
                Toast toast = Toast.makeText(room2.this,"Image Sent! ",Toast.LENGTH_LONG);
                toast.show();
            }
        });

    }

    /**
     * Stores a base64 image under the given chat and message ids; any failure is swallowed.
     */
    public void insertIntoImage(String chat_id,String message_id,String imageString){
        try{
            offlineDbManager offDB = new offlineDbManager(this,null,null,1);
            offDB.insertIntoChatImage(chat_id,message_id,imageString);
            resetListView();
        }catch (Exception e){

        }

    }

    /**
     * Uploads the cropped file to chat_images/<xtraImageName>.jpg. Once the upload succeeds, it
     * saves a JPEG copy on the device, encodes a thumbnail and the full image, and passes them
     * with the Storage path to sendThumbNailFire. Any failure on the way hides the progress bar
     * and shows a toast.
     */
    public void firebaseUpload(final Uri file){
        System.out.println("senderPhonePath Special Uri first: "+xtraImageName);
        chatImageUploadProgress.setVisibility(View.VISIBLE);
        mStorageRef =  FirebaseStorage.getInstance().getReference();
        StorageReference chatRef = mStorageRef.child("chat_images/"+xtraImageName+".jpg");
        final String imgPath  = "chat_images/"+xtraImageName+".jpg";
        System.out.println("senderPhonePath Special Uri: "+file);
        chatRef.putFile(file)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        try{
                            // Reads the cropped file back at full size to make the device copy.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(room2.this.getContentResolver(), file);
                            String bitMapPath = saveBitmapToFolder(bitmap);
                            // The device path is stored with a leading Q, giving for example
                            // Q/storage/.../Image-123.jpg.
                            String senderPhonePath2 = "Q"+bitMapPath;
                            String thumnailImageString = UriToStringThumbnail(file);
                            String imageString = UriToString(file);
                            // The message text is the Storage path, which receivers later download
                            // through ImageClicked.
                            sendThumbNailFire(thumnailImageString, imgPath,senderPhonePath2,imageString);
                            System.out.println("senderPhonePath Special: "+bitMapPath);
                            offlineDbManager offDB = new offlineDbManager(room2.this,null,null,1);
                            System.out.println("imgString Special: "+imageString);
                        }catch (Exception e) {
                            System.out.println("Input stream exception: "+e);
                            chatImageUploadProgress.setVisibility(View.INVISIBLE);
                            Toast.makeText(room2.this,"Image Not Sent!",Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("NonNull stream exception: "+e);
                        chatImageUploadProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(room2.this,"Image Not Sent!",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Saves the bitmap as JPEG at quality 90 in Pictures/cardAfrik/sent as Image-<millis>.jpg and
     * returns the full path. The path is returned even when writing failed, since the error is
     * only printed.
     */
    public String saveBitmapToFolder(Bitmap bitmap){
        OutputStream fOut = null;
        String  thefilename ="";
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root+ "/Pictures/cardAfrik/sent");
        myDir.mkdirs();
        String fname = "Image-"+System.currentTimeMillis()+".jpg";
        thefilename = fname;
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
         thefilename = myDir.getPath()+"/"+fname;

        return thefilename;
    }


    /**
     * Joins this user's name and the receiver in case-insensitive order with "Vrs", so either side
     * gets the same id; for example, zed and Amy give AmyVrszed.
     */
    public String produceChatId(){

        List<String> nameList = new ArrayList<String>();
        nameList.add(logedInAs);
        nameList.add(receiver);
        Collections.sort(nameList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        return nameList.get(0)+"Vrs"+ nameList.get(1);
    }

    /**
     * Clears the room locally by looking up its newest local message id and passing it to
     * retrieveMessagesHighestTime.
     */
    public void clearChat() {
        offlineDbManager offDB = new offlineDbManager(this,null,null,1);
        String lastMessageD =offDB.selecChatWithHighestId(chat_id);
        retrieveMessagesHighestTime(lastMessageD);
    }


    /**
     * Downloads images/<user name>.jpg into a temp file and decodes it, keeping no result. It
     * reads mStorageRef as last assigned.
     */
    public void firebaseImageDownload(){
        String  path = "images/"+ logedInAs+".jpg";
        StorageReference firebaseUserImageRef = mStorageRef.child(path);
        try {
            final File localFile = File.createTempFile("images", "jpg");
            firebaseUserImageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    System.out.println("firebaseUserImageRef::SUCCESS ");
                    BitmapFactory.decodeFile(localFile.getAbsolutePath());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    System.out.println("firebaseUserImageRef::Failure " + exception);
                }
            });
        } catch (Exception e){}
    }

    /**
     * Inflates the room menu; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.room, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selected = item.getItemId();
        // The private chat item only shows a toast and returns false; clear chat is handled here,
        // and any other item goes to the default handling.
        if(selected == R.id.private_chat){
            Toast.makeText(this, "Feature Not Available ", Toast.LENGTH_LONG).show();
            return false;
        }
        else if (selected == R.id.private_clear_chat){
            clearChat();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens userProfile with the receiver name and id, both of which hold the room id.
     */
    public void viewprofile(){
        Intent intent = new Intent(this,userProfile.class);
        intent.putExtra("xtraUsername",receiver);
        intent.putExtra("xtraId",receiverId);
        System.out.println("for profile xtraUsername ::"+receiver+" receiverId"+receiverId);
        startActivity(intent);
    }

   /**
    * Writes a text message under PrivateChat/<chat_id>/<key> and updates this room's
    * ActiveChatList entry in one multi-path update, with the key built as in sendMessage. On
    * success it shows "Rejected!".
    */
   public void PrivateChat_accept_reject(final String sender, final String receiver,final String  messages){

        System.out.println("unique id theFinal: ");
        DatabaseReference mDatabaseRoot = FirebaseDatabase.getInstance().getReference();
        String longTime = Long.valueOf(System.currentTimeMillis()/1000).toString();
        String unique_id = Integer.toString(new Random().nextInt(10000)) + sender + receiver + longTime;
        String unique_id2 = "PrivateChat/"+chat_id+"/"+unique_id;
        String unique_id3 = "Users/"+prefUserId+"/ActiveChatList/"+chat_id;
        System.out.println("unique id Before ran: "+unique_id3);
        generateId(receiver);
        String senderPhonePath = "none";
        String type = "text";
        String  thumbNail  = "none";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(unique_id2+"/sender",prefUsername);
        map.put(unique_id2+"/receiver",receiver);
        map.put(unique_id2+"/message",messages);
        map.put(unique_id2+"/senderPhonePath",senderPhonePath);
        map.put(unique_id2+"/delivered","no");
        map.put(unique_id2+"/sentTime", ServerValue.TIMESTAMP);
        map.put(unique_id2+"/type", type);
        map.put(unique_id2+"/thumbNail",thumbNail);
        map.put(unique_id3+"/chatWithUsername",receiver);
        map.put(unique_id3+"/chatWithId",receiverId);
        // unread is set to "yes" on the message node and to "no" on the user's own list entry.
        map.put(unique_id2+"/unread","yes");
        map.put(unique_id3+"/unread","no");
        mDatabaseRoot.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast toast = Toast.makeText(room2.this,"Rejected!",Toast.LENGTH_LONG);
                    toast.show();

                }
                else {

                    Toast toast = Toast.makeText(room2.this,"Message Not Sent!",Toast.LENGTH_LONG);
                    toast.show();

                }
            }
        });
    }
    /**
     * Compresses to PNG at quality 100, encodes as base64 with line breaks, then URL-encodes with
     * the default charset, so "+", "/", "=" and line breaks become % escapes.
     * decodeBase64AnUrlDecode reverses these steps.
     */
    public String encodeTobase64AndUrlEncode( Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
        return URLEncoder.encode(imageEncoded);
    }
    /**
     * URL-decodes first and then base64-decodes; returns null when the bytes are not an image.
     */
    public Bitmap decodeBase64AnUrlDecode(String input)
    {
        byte[] decodedBytes = Base64.decode(URLDecoder.decode(input),Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
    /**
     * For plain base64 with no URL encoding, as stored by insertIntoImage.
     */
    public Bitmap decodeBase64AnUrlDecode2(String input)
    {
        byte[] decodedBytes = Base64.decode(input,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
    /**
     * Writes note and dtime under notification/<receiverId>; each call overwrites the two children
     * left by the previous one, and failures are only logged.
     */
    public void sendNOtification(){
        try {
            Long time = createTime();
            String note = "Message from "+prefUsername;
            DatabaseReference mDatabaseRoot = FirebaseDatabase.getInstance().getReference();
            String unique_id = "notification/"+receiverId;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(unique_id+"/note",note);
            map.put(unique_id+"/dtime",time);
            mDatabaseRoot.updateChildren(map);
        }catch (Exception e){System.out.println("updateReadMessage failed: "+e);}
    }

    /**
     * Does the same for a given user key, such as one found by getIdFromBase; noti is the text
     * stored.
     */
    public void sendNOtification(String reciverName, String noti){
        try {
            Long time = createTime();
            DatabaseReference mDatabaseRoot = FirebaseDatabase.getInstance().getReference();
            String unique_id = "notification/"+reciverName;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(unique_id+"/note",noti);
            map.put(unique_id+"/dtime",time);
            mDatabaseRoot.updateChildren(map);
        }catch (Exception e){System.out.println("updateReadMessage failed: "+e);}
    }

    private void resetListView() {

    }

    private void moveListViewUp() {

    }
}
