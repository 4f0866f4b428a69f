/*
 * Lets a user pick an image, crop it to a square and send it into a one-to-one chat. onCreate
 * reads the username from preferences and the image name and receiver from the intent, then opens
 * the picker at once. onActivityResult passes the picked image to beginCrop and the cropped one to
 * handleCrop. When a Firebase user is signed in, firebaseUpload stores the crop under chat_images/
 * in Firebase Storage. After that succeeds, it keeps a JPEG copy on external storage, builds a
 * Base64 thumbnail and writes the chat message through sendThumbNailFire, whose ids come from
 * produceChatId and generateId, both built from logedInAs and receiver.
 */
package com.valdetra.cardAfrik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class chatUpload extends crashRepoting {


    /**
     * PIC_CROP and GET_FROM_GALLERY are request codes passed only by nonCropChoose. The Crop
     * library flow uses Crop.REQUEST_PICK and Crop.REQUEST_CROP instead.
     */
    int PIC_CROP = 10;
    ImageView upImg;
    Button uploadButton, skipButton;
    /**
     * logedInAs is the sender's username from preferences and goes into the message, the chat id
     * and the message id.
     */
    String logedInAs, prefUsername;
    ProgressBar ImageProgBar;
    private StorageReference mStorageRef;
    Bitmap selectedBitmap;
    ProgressDialog progressDialog;
    /**
     * Both come from the launching intent: xtraImageName names the uploaded Storage file, and
     * receiver is the other chat participant.
     */
    String xtraImageName;
    String receiver;
    String thumb;
    final int GET_FROM_GALLERY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);
        upImg = (ImageView) findViewById(R.id.uploadImageView);

        ImageProgBar = (ProgressBar) findViewById(R.id.uploadImageProgressBar);
        ImageProgBar.setVisibility(View.INVISIBLE);
        mStorageRef = FirebaseStorage.getInstance().getReference();
        skipButton = (Button) findViewById(R.id.skipUploadId);
        skipButton.setVisibility(View.INVISIBLE);

        logedInAs = getThePref("prefUsername");
        uploadButton = (Button) findViewById(R.id.uploadImageButtonId);
        uploadButton.setVisibility(View.INVISIBLE);
        getSupportActionBar().setTitle("UPLOAD IMAGE");

        // If the intent has no extras the exception is swallowed and both values stay null, yet
        // the picker still opens below.
        try {
            Bundle extras = getIntent().getExtras();
            xtraImageName = extras.getString("xtraImageName");
            receiver = extras.getString("receiver");
        } catch (Exception exp) {
        }

        uploadButton.setVisibility(View.VISIBLE);
        // Crop.pickImage reports back through onActivityResult with Crop.REQUEST_PICK.
        showGallery();

    }


    /**
     * Reads the same "myPref" store that holds the username; an absent key returns null.
     */
    @Override
    public String getThePref(String prefsName) {

        SharedPreferences sp = getSharedPreferences("myPref", MODE_PRIVATE);

        return sp.getString(prefsName, null);

    }


    /**
     * Signed in means Firebase Auth has a current user. handleCrop uploads only in that case.
     */
    public boolean checkIfLoggedin() {

        FirebaseUser logedUser = FirebaseAuth.getInstance().getCurrentUser();
        if (logedUser != null) {

            return true;

        } else {
            return false;
        }
    }

    public void firebaseUpload(Uri file) {

        String firebaseImageFolder = "chat_images/";
        // refId doubles as the message body, so the message records where in Storage the image
        // lives. Uploading under an existing name replaces that object.
        String refId = firebaseImageFolder + xtraImageName + ".jpg";
        StorageReference riversRef = mStorageRef.child(firebaseImageFolder + xtraImageName + ".jpg");
        //upload process
        riversRef.putFile(file)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        try {

                            // Runs once the upload completes. The bitmap is decoded again from the
                            // local crop URI, not downloaded.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), file);

                            ImageView imageView = (ImageView) findViewById(R.id.uploadImageView);
                            imageView.setImageBitmap(bitmap);
                            // saveBitmapToFolder returns "none" when the write fails, so the
                            // stored path then becomes "Qnone".
                            String senderPhonePath = saveBitmapToFolder(bitmap);
                            senderPhonePath="Q"+senderPhonePath;

                                // A thumbnail failure likewise yields the string "none", which is
                                // still sent.
                                String thumNail = UriToString(file);

                                // The message is written only after the Storage upload succeeds.
                                // An exception before this point is printed, and no message is
                                // written.
                                sendThumbNailFire(thumNail,refId,senderPhonePath);
                                Toast.makeText(chatUpload.this, "Upload successful ", Toast.LENGTH_LONG).show();
                                System.out.println("senderPhonePath: "+senderPhonePath);
                        }
                        catch (Exception e) {
                            System.out.println("Input stream exception: "+e);
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(chatUpload.this, "Upload failed ", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Writes a JPEG at quality 90 to Pictures/cardAfrik/sent on external storage, named by the
     * current time in milliseconds, such as Image-123456.jpg. Returns the full path, or "none" if
     * writing fails.
     */
    public String saveBitmapToFolder(Bitmap bitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root+"/Pictures/cardAfrik/sent");

        myDir.mkdirs();
        String fname = "Image-" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        // A file with the same name, possible when two saves fall in one millisecond, is removed
        // before writing.
        if (file.exists()) file.delete();
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "none";
        }
        String myDirPath = myDir.getPath();
        String pixLo = myDirPath + "/" + fname;


        return pixLo;

    }

    /**
     * Alternative picker using the platform crop extras. It first asks the gallery for a 400x400
     * crop. If that intent cannot start, it tries the camera crop action at 256x256 with the data
     * returned inline. If neither works, it shows a toast.
     */
    public void nonCropChoose(){
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("aspectX", 6);
            intent.putExtra("aspectY", 6);
            intent.putExtra("scale", true);
            startActivityForResult(intent, GET_FROM_GALLERY);
        }
        catch(Exception anfe){
            // fall back to the camera crop action
            try{
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.putExtra("crop", "true");

                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 256);
                cropIntent.putExtra("outputY", 256);

                cropIntent.putExtra("return-data", true);

                startActivityForResult(cropIntent, PIC_CROP);
            }
            catch(Exception anfe1){
                String errorMessage = "Whoops - your device doesn't support the crop action!";
                Toast toast = Toast
                        .makeText(this, errorMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        }

    }

    /**
     * Builds a timestamped .jpg path under Pictures/cardAfrik, creating that folder if needed; the
     * file itself is not created.
     */
    private String getFilename() {
        String file_path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(file_path + "/Pictures/cardAfrik");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        return uriSting;

    }

    private void showGallery() {
        Crop.pickImage(this);
    }

    /**
     * Downloads images/<username>.jpg from Storage into a temp file and shows it in upImg on
     * success. Failures are only printed.
     */
    public void firebaseImageDownload() {

        String firebaseImageFolder = "images/";
        String widePath = firebaseImageFolder + logedInAs + ".jpg";
        StorageReference picRef = mStorageRef.child(widePath);

        try {
            final File localFile = File.createTempFile("images", "jpg");
            picRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    System.out.println("firebaseUserImageRef::SUCCESS ");
                    Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                    upImg.setImageBitmap(bitmap);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    System.out.println("firebaseUserImageRef::Failure "+exception);

                }
            });

        } catch (Exception exp) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A cancelled pick is ignored. A crop result is passed on whatever its result code, so
        // handleCrop also sees cancels and errors.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    private void beginCrop(Uri source) {

        // The destination has a fixed name in the cache directory, so each crop overwrites the
        // previous one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // asSquare forces a 1:1 crop. The crop screen reports back with Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {


            // Without a signed-in Firebase user the cropped image is dropped silently.
            if (checkIfLoggedin()) {

                // firebaseUpload is asynchronous, so the lines below run before the upload
                // finishes.
                firebaseUpload(Crop.getOutput(result));

                try{
                    new offlineDbManager(chatUpload.this, null, null, 1);

                }
                catch(Exception noRow){

                    System.out.println("stringThumbnail  exception::"+noRow);

                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, " error occured ", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Writes a lossless PNG to the app's private files under namePath, replacing any file of that
     * name. A null bitmap is skipped, and write errors are only printed.
     */
    public void saveImage(Context context, Bitmap bitmap, String namePath) {
        FileOutputStream out;
        if (bitmap != null) {
            try {
                out = context.openFileOutput(namePath, Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public String UriToString(Uri thePicUri) {
        Bitmap bm;
        // 80x80 PNG thumbnail, Base64 encoded
        try {
            // Opening through the content resolver handles both content and file URIs.
            bm = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(thePicUri));

            // extractThumbnail scales and centre-crops to exactly 80x80, so a 400x300 source
            // becomes a centred square from its middle.
            Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bm, 80, 80);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();

            // DEFAULT wraps the Base64 text with line breaks, and those breaks are part of the
            // stored string.
            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

            return encodedImage;
        }
        catch (Exception inputp){

            return "none";
        }


    }

    /**
     * Builds one multi-path update. The message fields go under Chat/<chat id>/<message id>, and
     * the active-chat entry under prefUserId records the receiver.
     */
    private void sendThumbNailFire(String heavyBase64, String refId, String senderPhonePath) {

        String unique_id = produceChatId();
        String chatPath = "Chat/" + unique_id + "/" + generateId();

        String roomActivePath = "Users/"+prefUserId+"/ActiveChatList/"+unique_id;

        System.out.println("unique id Before ran: " + roomActivePath);

        final DatabaseReference dbInsert = FirebaseDatabase.getInstance().getReference();

        Map<String, Object> chat = new HashMap<String, Object>();

        chat.put(chatPath + "/" + "sender", logedInAs);
        chat.put(chatPath + "/" + "receiver", receiver);
        chat.put(chatPath + "/" + "message", refId);
        chat.put(chatPath + "/" + "senderPhonePath", senderPhonePath);
        chat.put(chatPath + "/" + "delivered", "no");
        // The database replaces this placeholder with its own clock at write time, so sentTime
        // does not depend on the device clock.
        chat.put(chatPath + "/" + "sentTime", ServerValue.TIMESTAMP);
        chat.put(chatPath + "/" + "type", "image");
        chat.put(chatPath + "/" + "thumbNail", heavyBase64);
        chat.put(roomActivePath + "/" + "chatWithUsername", receiver);
        // A single updateChildren applies every path together, so the message and the active-chat
        // entry are written or rejected as one. The outcome is not observed.
        dbInsert.updateChildren(chat);

    }

    /**
     * Sorting the two usernames case-insensitively gives the same id from either side. For
     * example, "bob" sending to "Alice" and "Alice" sending to "bob" both yield "AliceVrsbob".
     */
    public String produceChatId() {
        ArrayList<String> userList = new ArrayList<String>();
        userList.add(logedInAs);
        userList.add(receiver);
        Collections.sort(userList, new Comparator<String>() {
            @Override
            public int compare(final String object1, final String object2) {
                return object1.compareToIgnoreCase(object2);
            }
        });
        String finalGlue = userList.get(0) + "Vrs" + userList.get(1);

        return finalGlue;
    }


    /**
     * Concatenates the sender, the time in hundredths of a second, a random number below 100000
     * and the receiver. Sender "ann", time 1234567890 ms, random 42 and receiver "ben" give "ann"
     * + "123456789" + "42" + "ben", that is "ann12345678942ben".
     */
    public String generateId() {
        String unique_id = null;
        //random id to prevent overwrite
        String random_id = null;
        Random randomise = new Random();
        int unique_randomiser = randomise.nextInt(100000);
        random_id = Integer.toString(unique_randomiser);
        unique_id = logedInAs;
        Long tsLong = System.currentTimeMillis() / 10;
        String ms = tsLong.toString();
        unique_id += ms + random_id + receiver;
        return unique_id;

    }

    public void uploadImageClicked(View view){

    }

}
