/*
 * Shows and sends the private chat between the signed-in user and one other user. On open it reads
 * the chat id, receiver name and receiver id from the extras and marks the chat read in the user's
 * ActiveChatList. It keeps a live listener on Chat/<chatId>, ordered by sentTime, that rebuilds
 * the whole message list on every change. Image messages show a Base64 thumbnail and, when tapped,
 * download the full picture from Storage using the path stored in the message. Sending text writes
 * the message and both users' chat list entries in one multi-path update, using the prefUsername
 * and prefUserId that crashRepoting sets in super.onCreate.
 */
package com.valdetra.cardAfrik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The private chat with one user over Chat/<xtra>, opened from the chat list.
 */
public class chat extends crashRepoting {
    String chatId, receiver, receiverId;
    LinearLayout chatLinear;
    EditText chatInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Bundle extras = getIntent().getExtras();
        chatId = extras.getString("xtra");
        receiver = extras.getString("receiver");
        receiverId = extras.getString("receiverId");
        getSupportActionBar().setTitle(receiver);
        // Opening the chat clears this user's unread flag; chatSendClicked sets the flag to "yes"
        // only on the receiver's entry.
        FirebaseDatabase.getInstance().getReference("Users/" + prefUserId + "/ActiveChatList/" + chatId + "/unread").setValue("no");
        chatLinear = (LinearLayout) findViewById(R.id.chatLinearId);
        chatInput = (EditText) findViewById(R.id.chatInputId);

        // addValueEventListener stays attached, so every new or changed message triggers a full
        // redraw, ordered by the server timestamp written at send.
        FirebaseDatabase.getInstance().getReference("Chat/" + chatId).orderByChild("sentTime").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback delivers the whole chat, so the old views are removed first;
                // otherwise every earlier message would appear again.
                chatLinear.removeAllViews();
                for (DataSnapshot messageSnap : dataSnapshot.getChildren()) {
                    try {
                        // A message missing sender, message or type throws on toString and is
                        // skipped by the catch, while the others are still shown.
                        String sender = messageSnap.child("sender").getValue().toString();
                        String message = messageSnap.child("message").getValue().toString();
                        String type = messageSnap.child("type").getValue().toString();
                        TextView messageTv = new TextView(chat.this);
                        messageTv.setPadding(15, 15, 15, 15);
                        messageTv.setTextColor(Color.parseColor("#303030"));
                        if (type.equalsIgnoreCase("image")) {
                            byte[] thumb = Base64.decode(messageSnap.child("thumbNail").getValue().toString(), Base64.DEFAULT);
                            Drawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
                            // The thumbnail is drawn at fixed bounds of 160 by 160 pixels to the
                            // right of the sender's name.
                            d.setBounds(0, 0, 160, 160);
                            messageTv.setCompoundDrawables(null, null, d, null);
                            messageTv.setText(sender + ":");
                            // For image messages the message field holds the Storage path of the
                            // full picture, and it is kept as the tag for the click handler.
                            messageTv.setTag(message);
                            messageTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showImage(v.getTag().toString());
                                }
                            });
                        } else {
                            if (type.equalsIgnoreCase("board_u") || type.equalsIgnoreCase("board_r")) {
                                // Board messages are URL-encoded. The one-argument decode uses the
                                // platform's default charset.
                                message = URLDecoder.decode(message);
                            }
                            messageTv.setText(sender + ": " + message);
                        }
                        chatLinear.addView(messageTv);
                    } catch (Exception e) {
                        System.out.println("chat message exception: " + e);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    // fetches the full picture from Storage and shows it
    public void showImage(String path) {
        try {
            // The picture is saved into a new temporary file and decoded from that file only once
            // the download succeeds.
            final File localFile = File.createTempFile("images", "jpg");
            FirebaseStorage.getInstance().getReference().child(path).getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Bitmap bitmap = BitmapFactory.decodeFile(localFile.getPath());
                    Intent i = new Intent(chat.this, chatImageDisplay.class);
                    // The Bitmap is passed to chatImageDisplay as a Parcelable extra.
                    i.putExtra("xtraImage", bitmap);
                    startActivity(i);
                }
            });
        } catch (Exception e) {
            System.out.println("chat image exception: " + e);
        }
    }

    public void chatImageClicked(View view) {
        Intent i = new Intent(this, chatUpload.class);
        // The upload is named with the chat id followed by the current time in milliseconds, so
        // chat "ab" at 1000 ms gives "ab1000".
        i.putExtra("xtraImageName", chatId + System.currentTimeMillis());
        i.putExtra("receiver", receiver);
        startActivity(i);
    }

    // writes the message and both chat list entries, as userProfile's Hello does
    public void chatSendClicked(View view) {
        String message = chatInput.getText().toString().trim();
        if (message.equals("")) {
            Toast.makeText(this, "Cant send Empty message", Toast.LENGTH_LONG).show();
            return;
        }
        // This is seconds since the epoch, negated, so a later message gets a smaller dtime; both
        // chat list entries get the same value.
        long createTime = System.currentTimeMillis() / 1000 * -1;
        // The key joins a random number from 0 to 9999, the sender, the receiver and the time in
        // seconds, so 42, "ann", "bob" and 1700 give "42annbob1700". The random part separates two
        // sends made in the same second.
        String primaryId = new Random().nextInt(10000) + prefUsername + receiver + System.currentTimeMillis() / 1000;
        String path = "Chat/" + chatId + "/" + primaryId;
        String path_sender = "Users/" + prefUserId + "/ActiveChatList/" + chatId;
        String path_receiver = "Users/" + receiverId + "/ActiveChatList/" + chatId;
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put(path + "/sender", prefUsername);
        messageMap.put(path + "/receiver", receiver);
        messageMap.put(path + "/message", message);
        messageMap.put(path + "/senderPhonePath", "none");
        messageMap.put(path + "/delivered", "no");
        // The server replaces ServerValue.TIMESTAMP with its own time in milliseconds on write,
        // and that is the value the listener orders by.
        messageMap.put(path + "/sentTime", ServerValue.TIMESTAMP);
        messageMap.put(path + "/type", "text");
        messageMap.put(path + "/thumbNail", "none");
        messageMap.put(path_sender + "/chatWithUsername", receiver);
        messageMap.put(path_sender + "/chatWithId", receiverId);
        // Only the receiver's entry is marked unread, and only the sender's entry gets
        // chatWithUsername, chatWithId and friend.
        messageMap.put(path_receiver + "/unread", "yes");
        messageMap.put(path_sender + "/unread", "no");
        messageMap.put(path_sender + "/friend", "yes");
        messageMap.put(path_receiver + "/dtime", createTime);
        messageMap.put(path_sender + "/dtime", createTime);
        chatInput.getText().clear();
        // updateChildren applies all these paths as one update, so the message and both chat list
        // entries are written together or not at all.
        FirebaseDatabase.getInstance().getReference().updateChildren(messageMap);
    }
}
