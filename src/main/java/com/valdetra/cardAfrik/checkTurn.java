package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class checkTurn extends IntentService {
    public String prefUserId,logedInAs;
    FirebaseDatabase databaseReference ;
     MediaPlayer playedSound= new MediaPlayer();

    public checkTurn() {
        super("checkTurn");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try{
        playedSound = MediaPlayer.create(this, R.raw.played);
    }
    catch (Exception e){ }
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
        databaseReference = FirebaseDatabase.getInstance();
         getGamesList();

    }

    public void getGamesList() {

        System.out.println("game name::prefUserId" + prefUserId);
        String usergames = "Users/" + prefUserId + "/UserGames";
        databaseReference.getReference(usergames).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    final String key = childDataSnapshot.getKey().toString();
                    String gameId = key;


                    if (!childDataSnapshot.hasChild("winner")) {
                        databaseReference.getReference().child("ActiveGamesList").child(gameId).addValueEventListener(new ValueEventListener() {

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);



                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    try {

                                        String GameId = (String) dataSnapshot.child("GameId").getValue();



                                        String path = "Games/" + GameId + "/details";
                                        databaseReference.getReference(path).addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                String turn = (String) dataSnapshot.child("turn").getValue();
                                                System.out.println("the from GameId ::" + GameId + "turn ::" + turn);
                                                try {
                                                    if (turn.equalsIgnoreCase(logedInAs)) {
                                                        System.out.println("This is the turn in the state  ::" + logedInAs + "turn "+turn);
                                                        playedSound.start();
                                                    }
                                                    else{
                                                        System.out.println("This is the turn in the OUT OF  state  ::" +turn);
                                                    }
                                                }
                                                catch(Exception e){
                                                    System.out.println("This is the turn in the OUT OF  state  ::" +turn);

                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });

                                    } catch (Exception e) {
                                        System.out.println("Games:: " + e);
                                    }

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading the games failed, log a message
                Log.d("ContentValues", "DatabaseError:" + databaseError);
            }

        });

    }


    public  String getThePref(String prefName){
        SharedPreferences mypref = getSharedPreferences("myPref", MODE_PRIVATE);
        String valueToGet = mypref.getString(prefName,null);
        return  valueToGet;
    }
    
}
