/*
 * Fragment that lists the rooms stored under the Firebase "rooms" node as a column of buttons and
 * opens room3 for the one tapped. onStart reads the username and user id from preferences, finds
 * the container and spinner, and registers a live listener on rooms ordered by their dtime child.
 * onStop removes that listener, so updates arrive only while the fragment is started. Each data
 * change clears the container and rebuilds every button, showing the room key as text and its
 * image as a left drawable. A shared click listener reads the room id back from a JSON tag stored
 * on each button.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class roomList extends Fragment {

    LinearLayout gamesInPlayLinear;
    String logedInAs,prefUserId;
    ProgressBar chatFragPBar;
    /**
     * query and roomsListener are kept as fields so onStop can detach the same listener from the
     * same query.
     */
    Query query;
    ValueEventListener roomsListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_chat_fragment,container,false);

    }

    @Override
    public void onStart() {
        super.onStart();
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
       // getView() is non-null here because onCreateView has already returned the inflated layout
       // before onStart runs.
       gamesInPlayLinear=(LinearLayout)getView().findViewById(R.id.gamesInPlayLinearId);
         chatFragPBar=(ProgressBar)getView().findViewById(R.id.chatFragPBar);
        try {
            //runs the call for room list
            roomsList();
        }catch (Exception ex){System.out.println("problem with chatLis"+ex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // roomsListener is assigned only after query, so a non-null listener means query is set
        // too. Removing it stops the callback from rebuilding views while the fragment is stopped.
        if (roomsListener != null) query.removeEventListener(roomsListener);
    }

    public void roomsList(){
        try {

            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
            // One instance is shared by all buttons; it tells rooms apart by each button's tag.
            final clickListenCompete listenCompete = new clickListenCompete();
            DatabaseReference myd = mFirebaseDatabase.getReference("rooms");
            //order according to dtime
            query = myd.orderByChild("dtime");

            roomsListener = query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    chatFragPBar.setVisibility(View.GONE);
                    // Cleared first so each snapshot replaces the buttons instead of appending
                    // duplicates.
                    gamesInPlayLinear.removeAllViews();
                    for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                        System.out.println("childDataSnapshot prefUserId:: "+childDataSnapshot);
                        try {


                            String nameTemp = childDataSnapshot.getKey();
                            // A room without a created or img child has a null value, so toString
                            // throws; the outer catch skips only that room and the loop moves on.
                            String timeTemp = childDataSnapshot.child("created").getValue().toString();

                            String theImg = childDataSnapshot.child("img").getValue().toString();

                            try {

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                Button btn = new Button(getActivity());
                                btn.setGravity(Gravity.CENTER_VERTICAL);
                                btn.setPadding(50, 15, 15, 15);//left,top,setRight, bottom
                                btn.setTextColor(Color.parseColor("#404040"));

                                btn.setLayoutParams(lp);
                                btn.setBackgroundResource(R.drawable.onlineusersview);
                                btn.setText(Html.fromHtml("<font color='#404040'>&nbsp;" + nameTemp + "</font>"));


                                // These two names are resolved at runtime to bundled drawables by
                                // name; any other value is treated as Base64 image data.
                                if(theImg.equalsIgnoreCase("default_pic_m") || theImg.equalsIgnoreCase("default_pic_f")){
                                    int id = getResources().getIdentifier(theImg, "drawable",getContext().getPackageName());
                                    Drawable drawable = getResources().getDrawable(id);
                                    // setCompoundDrawables draws using the drawable's own bounds,
                                    // so they are set to 150 by 150 pixels first; zero bounds
                                    // would draw nothing.
                                    drawable.setBounds(0, 0, 150, 150);
                                    btn.setCompoundDrawables(drawable, null, null, null);

                                }else {
                                    // Base64.decode throws on malformed input, and the inner catch
                                    // then drops this room's button.
                                    byte[] decodedString = Base64.decode(theImg, Base64.DEFAULT);
                                    Bitmap infoImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    Drawable drawable = new BitmapDrawable(getResources(), infoImage);

                                    drawable.setBounds(0, 0, 150, 150);
                                    btn.setCompoundDrawables(drawable, null, null, null);
                                }

                                // The tag holds JSON with the room key and the URL-encoded image
                                // string; the click handler reads only roomId.
                                btn.setTag(new JSONObject().put("roomId", nameTemp).put("img", URLEncoder.encode(theImg)).toString());
                                btn.setOnClickListener(listenCompete);

                                gamesInPlayLinear.addView(btn);


                            } catch (Exception ex) {
                                System.out.println("Chat fragment exception ::" + ex);
                            }
                        } catch (Exception e) {

                            System.out.println(" chat fragment exception :: " + e);
                        }

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }

            });
        }catch(Exception ex){
            System.out.println("error in chat list "+ex);
        }
    }
    //click listener
    public  class clickListenCompete implements View.OnClickListener{
        @Override
        public void onClick(View view) {
           // The tag is the JSON string set in roomsList; if parsing fails, the error is logged
           // and no screen opens.
           String theJsonP = ((Button) view).getTag().toString();
            try{
                JSONObject josJson= new JSONObject(theJsonP);
                String theNamer = josJson.getString("roomId");
                    // room3 receives the room key under the "roomId" extra.
                    Intent intent = new Intent(getActivity(), room3.class);
                    intent.putExtra("roomId",theNamer);
                    intent.putExtra("img","img");
                startActivity(intent);
            }catch (Exception ex){
                System.out.println(" problem with chat fragment"+ex);
            }


        }
    }
    public long createTime(){
        // Returns the current Unix time in seconds, negated, plus 10. For example, at 1,000 s it
        // returns -990, and later times give smaller values.
        long convDate = (System.currentTimeMillis()/1000);
        long forDate = -1*convDate + 10;
        return forDate;
    }
    public String getThePref(String myPref){
        // getContext() needs the fragment to be attached. It reads the same "myPref" file as
        // rewardVideo and returns null for a missing key.
        SharedPreferences sharedpreferences = getContext().getSharedPreferences("myPref",
                Context.MODE_PRIVATE);
        String restoredText = sharedpreferences.getString(myPref, null);
        return  restoredText;
    }
}
