/*
 * Runs as a background intent service that plays a sound when a game reaches the signed-in user's
 * turn. Each start reads the user from preferences and builds a chain of live listeners. The chain
 * goes from the user's UserGames list, to each unfinished game's ActiveGamesList entry, to that
 * game's Games/<GameId>/details node, where turn is compared with the username. Listeners are kept
 * by key in two static maps, so a later run or a repeated callback replaces the old listener
 * instead of adding a second one.
 */
package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class checkTurn extends IntentService {
    public String prefUserId,logedInAs;
    FirebaseDatabase database ;
     /**
      * Released and recreated on each onHandleIntent; the turn listeners start it when the turn
      * matches the user.
      */
     MediaPlayer playedSound= new MediaPlayer();
    // the live listeners by what they watch; a later start or update replaces them, as they outlive the service
    static final Map<String, DatabaseReference> refs = new HashMap<>();
    static final Map<String, ValueEventListener> listeners = new HashMap<>();

    public checkTurn() {
        super("checkTurn");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try{
        // Errors while swapping the sound are swallowed, so setting up the listeners still goes
        // ahead.
        playedSound.release();
        playedSound = MediaPlayer.create(this, R.raw.played);
    }
    catch (Exception e){ }
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
        database = FirebaseDatabase.getInstance();
         getGamesList();

    }

    /**
     * Listens on Users/<prefUserId>/UserGames; each change walks every game and registers the
     * per-game listeners again, and listen replaces them by key rather than stacking them.
     */
    public void getGamesList() {

        System.out.println("game name::prefUserId" + prefUserId);
        String usergames = "Users/" + prefUserId + "/UserGames";
        listen("UserGames", database.getReference(usergames), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    String gameId = childDataSnapshot.getKey().toString();


                    // Games with a winner child are treated as finished and get no new listeners.
                    if (!childDataSnapshot.hasChild("winner")) {
                        listen("ActiveGamesList/" + gameId, database.getReference().child("ActiveGamesList").child(gameId), new ValueEventListener() {

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);



                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // An absent ActiveGamesList entry is skipped; otherwise its GameId
                                // value names the node under Games that holds the turn.
                                if (dataSnapshot.exists()) {
                                    try {

                                        String GameId = (String) dataSnapshot.child("GameId").getValue();



                                        String path = "Games/" + GameId + "/details";
                                        // The key uses the list's gameId rather than the GameId
                                        // value, so each listed game has at most one turn listener
                                        // even if its GameId changes.
                                        listen("turn/" + gameId, database.getReference(path), new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                String turn = (String) dataSnapshot.child("turn").getValue();
                                                System.out.println("the from GameId ::" + GameId + "turn ::" + turn);
                                                try {
                                                    // A missing turn is null and throws here, and the
                                                    // catch logs it the same way as another player's
                                                    // turn. Matching ignores letter case.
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


    /**
     * Removes any listener already stored under key before attaching the new one, so each key has
     * at most one live listener. It is static and synchronized because it is called both from
     * onHandleIntent on the service's worker thread and from Firebase callbacks, and the maps
     * outlive each service instance.
     */
    static synchronized void listen(String key, DatabaseReference ref, ValueEventListener listener) {
        if (listeners.containsKey(key)) refs.get(key).removeEventListener(listeners.get(key));
        refs.put(key, ref);
        listeners.put(key, ref.addValueEventListener(listener));
    }

    public  String getThePref(String prefName){
        // Reads from the same private myPref file as chat_fragment; a missing key gives null,
        // which becomes the text null in the UserGames path.
        SharedPreferences mypref = getSharedPreferences("myPref", MODE_PRIVATE);
        String valueToGet = mypref.getString(prefName,null);
        return  valueToGet;
    }
    
}
