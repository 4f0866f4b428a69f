/*
 * Shows the signed-in user's active chats as a list of buttons and opens a chat screen when one is
 * tapped. onStart reads the user from shared preferences and calls ChatList. ChatList keeps a live
 * listener on that user's ActiveChatList, ordered by dtime, and each change clears the list and
 * starts a new round. For each entry marked as a friend, a one-time read of the other user's
 * profile builds a button. The shared chatButtons array lets replies from an older round be
 * dropped and keeps the buttons in dtime order. onStop detaches the listener and ends the current
 * round.
 */
package com.valdetra.cardAfrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class chat_fragment extends Fragment {
    LinearLayout gamesInPlayLinear;
    String logedInAs,prefUserId;
    ProgressBar chatFragPBar;
    /**
     * Kept with activeChatListener so onStop can detach the same listener that ChatList attached;
     * both stay null until ChatList has run.
     */
    Query activeChatQuery;
    ValueEventListener activeChatListener;
    // the buttons of the latest round, by place in dtime order; lookups of older rounds add nothing
    Button[] chatButtons;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both values come from the myPref store and are null when no one has signed in; a null id
        // makes ChatList listen on the path Users/null/ActiveChatList.
        logedInAs = getThePref("prefUsername");
         prefUserId = getThePref("prefUserId");

        gamesInPlayLinear = (LinearLayout) getView().findViewById(R.id.gamesInPlayLinearId);
        chatFragPBar = (ProgressBar) getView().findViewById(R.id.chatFragPBar) ;
        // Any exception raised while attaching the listener is only printed, so the screen is left
        // without chat buttons.
        try {
            ChatList();
        }
        catch (Exception e){
            System.out.println("problem with chatLis"+e);

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the round array makes every profile read still in flight fail the shown !=
        // chatButtons check, so it returns without touching the layout after the fragment stops.
        chatButtons = null;
        // The null check covers a stop before ChatList attached a listener, for example when it
        // threw early.
        if (activeChatListener != null) activeChatQuery.removeEventListener(activeChatListener);
    }

     /**
      * Attaches one value listener to Users/<prefUserId>/ActiveChatList, sorted ascending by the
      * child dtime. Firebase calls it with the whole list at once and again after every change.
      * One clickListenCompete instance is shared by all buttons built under this listener.
      */
     public void ChatList(){
         try{
             FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
             clickListenCompete clickListenCompete = new clickListenCompete();
             String chatPath= "Users/"+prefUserId+"/" + "ActiveChatList";
             DatabaseReference activeChatRef = firebaseDatabase.getReference(chatPath);
             activeChatQuery = activeChatRef.orderByChild("dtime");
             // The returned listener is stored so onStop can remove it; otherwise the list would
             // keep rebuilding after the fragment is stopped.
             activeChatListener = activeChatQuery.addValueEventListener(new ValueEventListener() {
                 @Override
                 public void onDataChange(DataSnapshot dataSnapshot) {
                     chatFragPBar.setVisibility(View.GONE);
                     // Each call rebuilds from scratch: old buttons are removed, and a new array
                     // with one slot per chat entry becomes the current round.
                     gamesInPlayLinear.removeAllViews();
                     // Storing the same array in the local shown and in chatButtons lets the
                     // profile callbacks below tell whether their round is still current; a later
                     // call replaces chatButtons and strands older callbacks.
                     final Button[] shown = chatButtons = new Button[(int) dataSnapshot.getChildrenCount()];
                     int place = 0;
                     for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                         // at is this entry's place in dtime order and indexes its slot in shown,
                         // whether or not the entry ends up with a button.
                         final int at = place++;
                         System.out.println("childDataSnapshot prefUserId:: "+childDataSnapshot);


                         // getValue() gives null for a missing child, so an entry lacking
                         // chatWithUsername, chatWithId, friend or unread throws here; the catch
                         // below skips that entry and the rest of the list goes on.
                         try{

                             String chatId = childDataSnapshot.getKey();
                             String chatWithUsername = childDataSnapshot.child("chatWithUsername").getValue().toString();
                              String chatWithId = childDataSnapshot.child("chatWithId").getValue().toString();
                             String friend= childDataSnapshot.child("friend").getValue().toString();
                            final String unreadmsg = childDataSnapshot.child("unread").getValue().toString();

                             // An entry without dtime gets one written now. That write changes the
                             // watched list, so this listener fires again and the list is rebuilt
                             // with the entry sorted by its new value.
                             if (!childDataSnapshot.hasChild("dtime")) {
                                 //put date if it doesnt have it
                                 try {

                                     FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                                     String accountPath = "Users/" + prefUserId + "/" + "ActiveChatList";
                                     DatabaseReference childUpdates = firebaseDatabase.getReference(accountPath);

                                     Map<String, Object> update = new HashMap<>();
                                     // The value is taken at the time of this callback in whole
                                     // seconds, so several undated entries stamped in the same
                                     // second get equal dtime values.
                                     long createTime = createTime();
                                     update.put(chatId + "/" + "dtime", createTime);
                                     System.out.println("createTime :" + createTime);
                                     childUpdates.updateChildren(update);
                                 } catch (Exception e) {
                                     System.out.println("updateReadMessage failed: " + e);

                                 }
                             }
                             // Only entries whose friend flag is yes, in any letter case, get a
                             // button; the others leave their slot in shown null, and the index
                             // count below skips it.
                             if (friend.equalsIgnoreCase("yes")) {
                              FirebaseDatabase firebaseDatabases = FirebaseDatabase.getInstance();
                             String chatPath= "Users/"+ chatWithId;
                             DatabaseReference chatWithRef = firebaseDatabases.getReference(chatPath);
                             // A one-time read of the other user's record supplies sex, about text
                             // and picture. These reads finish in any order, which is why the slot
                             // and index logic below is needed.
                             chatWithRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                 @Override
                                 public void onDataChange(DataSnapshot dataSnapshot) {
                                     String image,sex,about,chatId;
                                     // Drops a reply that belongs to an older round or arrives
                                     // after onStop, so a stale button is never added to the
                                     // rebuilt list.
                                     if (shown != chatButtons) return;
                                     try {
                                         sex = dataSnapshot.child("Sex").getValue().toString();
                                         about = dataSnapshot.child("About").getValue().toString();
                                          image=dataSnapshot.child("image").getValue().toString();
                                          // Longer about texts are cut to ten characters plus an
                                          // ellipsis, e.g. Hello there! (12 characters) becomes
                                          // Hello ther...
                                          if(about.length()>10){
                                             about = about.substring(0,10)+"...";
                                         }

                                          // Read again from the outer entry snapshot captured by
                                          // this callback, so it matches the chat this button
                                          // belongs to.
                                          chatId =childDataSnapshot.getKey().toString();

                                         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                         Button myButton = new Button(getActivity());
                                         myButton.setGravity(Gravity.CENTER_VERTICAL);
                                         myButton.setPadding(50, 15,15,15);
                                         myButton.setTextColor(Color.parseColor("#404040"));
                                         myButton.setLayoutParams(params);
                                         // The unread flag, read before the lookup started, picks
                                         // the highlighted background for chats with unread
                                         // messages.
                                         if(unreadmsg.equalsIgnoreCase("yes")){
                                             myButton.setBackgroundResource(R.drawable.onlineusersviewunread);
                                         }
                                         else {
                                             myButton.setBackgroundResource(R.drawable.onlineusersview);
                                         }
                                         // Builds two lines: first the username with the
                                         // lowercased sex in brackets, then the shortened about
                                         // text, each line indented by a non-breaking space.
                                         CharSequence gameDetails = Html.fromHtml("<font color='#404040'>&nbsp;"
                                                 + chatWithUsername+"</font><font color='#404040'> ("
                                                 +sex.toLowerCase()+"</font>)" + "<font color='#404040'>"+"<br/>"+"&nbsp;"+about+"</font>");

                                         myButton.setText(gameDetails);


                                         // The two default picture names are looked up by name as
                                         // drawable resources; any other value is taken as a
                                         // Base64-encoded image.
                                         if(image.equalsIgnoreCase("default_pic_m") || image.equalsIgnoreCase("default_pic_f")){
                                             int myImageRsID = getResources().getIdentifier(image, "drawable", getContext().getPackageName());
                                             Drawable drawable = getResources().getDrawable(myImageRsID);
                                             // Set the drawable image size
                                             drawable.setBounds(0, 0, 150, 150);
                                             // Left Drawable
                                             myButton.setCompoundDrawables(drawable, null, null, null);
                                         }
                                         else {
                                             // Invalid Base64 throws IllegalArgumentException; the
                                             // catch below then leaves this chat without a button.
                                             byte [] encodeByte = Base64.decode(image, Base64.DEFAULT); //convert the image to byte []
                                             Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                                             Drawable d = new BitmapDrawable(getResources(),bitmap);
                                             // Display the drawable image inside the button
                                             d.setBounds(0, 0, 150, 150);
                                             myButton.setCompoundDrawables(d, null, null, null);

                                         }

                                         // The tag carries everything clickListenCompete needs to
                                         // open the chat, with the image URL-encoded before it
                                         // goes into the JSON.
                                         String encodeimage = URLEncoder.encode(image);
                                         String myJson = new JSONObject().put("chatId", chatId).put("receiver", chatWithUsername)
                                                 .put("receiverId", chatWithId).put("img", encodeimage).toString();
                                         myButton.setTag(myJson);
                                         myButton.setOnClickListener(clickListenCompete);
                                         // Filling the slot before counting does not change the
                                         // count, which only looks at earlier slots.
                                         shown[at] = myButton;
                                         int index = 0;
                                         // The insert position is the number of earlier slots that
                                         // already hold a button, which keeps dtime order whatever
                                         // order replies arrive in. For slots 0 to 3 answered in
                                         // the order 2, 0, 3: slot 2 goes to index 0, slot 0 then
                                         // goes to index 0 ahead of it, and slot 3 counts slots 0
                                         // and 2 and goes to index 2, giving the order 0, 2, 3.
                                         for (int k = 0; k < at; k++) if (shown[k] != null) index++;
                                         gamesInPlayLinear.addView(myButton, index);

                                     }
                                     catch (Exception e){
                                         System.out.println("Chat fragment exception ::" + e);

                                    }


                                 }

                                 @Override
                                 public void onCancelled(DatabaseError databaseError) {

                                 }
                             });

                         }

                         }

                         catch (Exception e) {
                             System.out.println(" chat fragment exception :: " + e);

                         }

                     }
                 }

                 @Override
                 public void onCancelled(DatabaseError databaseError) {

                 }
             });

         }
         catch(Exception e)
         {
             System.out.println("error in chat list " +e);
         }

     }

     /**
      * Returns the current time in whole seconds, negated and raised by 10, so later times give
      * smaller numbers and the ascending dtime order in ChatList puts entries stamped later first;
      * at 1,000,000,000 seconds it returns -999,999,990.
      */
     public long createTime(){
         long dtime = System.currentTimeMillis()/ 1000;
         dtime = -1*dtime+10;
         return dtime;
     }

            /**
             * Reads a string from the private myPref preferences and returns null when it was
             * never stored; getContext() is null once the fragment is detached, so this only works
             * while it is attached.
             */
            public  String getThePref(String prefName){
                SharedPreferences mypref = getContext().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                String valueToGet = mypref.getString(prefName,null);
                return  valueToGet;
            }

    //opens the chat for the clicked chat list entry
    public class clickListenCompete implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Button chatButton = (Button) v;
            String chatDetails = chatButton.getTag().toString();
            // The tag is the JSON string built in ChatList; malformed JSON or a missing key throws
            // JSONException, which the catch only prints.
            try {
                //convertchat
                JSONObject chatJson = new JSONObject(chatDetails);
                String chatId = chatJson.getString("chatId");
                String receiver = chatJson.getString("receiver");
                String receiverId = chatJson.getString("receiverId");
                String img = chatJson.getString("img");

                // Opens the chat activity with the chat id under the extra name xtra and the
                // receiver details under their own names; img stays in its URL-encoded form.
                Intent i = new Intent(getActivity(),chat.class);
                i.putExtra("xtra",chatId);
                i.putExtra("receiver",receiver);
                i.putExtra("receiverId",receiverId);
                i.putExtra("img",img);
                startActivity(i);
            }
            catch (Exception e){System.out.println(" problem with chat fragment"+e);}

        }
    }

}
