/*
 * Shows the winner's screen after an online match and decides what the player can do next.
 * onCreate reads the match keys from the Intent extras and the stored username, works out the
 * opponent, and then selectGameRequestStatus keeps a live listener on the pair's ActiveGamesList
 * entry. Each change to that entry picks which of the rematch and accept buttons is visible and,
 * while a game is in play, what the rematch button opens. Accepting reads the stake and game id,
 * calls userProfile.payStake, and its callback runs createGame, which writes the game, notifies
 * the opponent and opens onlineBoard. wonOk removes this user's UserGames entry before opening
 * gamesInPlay.
 */
package com.valdetra.cardAfrik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class YouWonOnline extends crash2 {

    /**
     * The accept button stays hidden until the listener sees an unanswered challenge whose
     * challenger is the opponent.
     */
    Button wonRematchButtonId, AcceptRematchButtonId;
    Button removeFromListId;
    /**
     * Username read from the myPref preferences under prefUsername; it is compared with user1 and
     * user2 to pick the opponent.
     */
    String logedInAs;
    /**
     * unique is the key of this pair's ActiveGamesList entry and also the key under each user's
     * UserGames; opponent is whichever of user1 and user2 is not the logged-in name.
     */
    String opponent, unique, user1, user2, opponentUserId;
    ProgressBar wonBp;
    ImageView manImgWon, textImgWon;
    TextView winTv;

    String competitionName;

    /**
     * prefUserId is the logged-in user's id from the extras; it builds the Users paths and is
     * compared with player1 in the listener.
     */
    String xtraGameId,prefUserId;
    /**
     * Holds "1" or another value; only "1" shows the time-up text.
     */
    String xtraTimeup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_won_online);



        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Default used when the extras carry no xtraTimeup.
        xtraTimeup = "2";

        wonBp = findViewById(R.id.wonBp);
        wonBp.setVisibility(View.INVISIBLE);

        // A failure while reading the extras or finding the buttons is caught and printed, so
        // every field assigned after the failing line stays null.
        try {
            Bundle bundle = getIntent().getExtras();
            xtraGameId = bundle.getString("xtraGameId");
            user1 = bundle.getString("user1");
            user2 = bundle.getString("user2");
            unique = bundle.getString("unique");

            opponentUserId = bundle.getString("opponentUserId");
            prefUserId = bundle.getString("prefUserId");

            System.out.println("entered user2: " + user2);

            competitionName = bundle.getString("compete");

            System.out.println("entered user3: " + competitionName);

            removeFromListId = findViewById(R.id.removeFromListId);

            wonRematchButtonId = findViewById(R.id.wonRematchButtonId);

            AcceptRematchButtonId = findViewById(R.id.AcceptRematchButtonId);
            AcceptRematchButtonId.setVisibility(View.GONE);

            // Only replaces the default when the extra is present, so games ended without it show
            // no time-up text.
            if(getIntent().hasExtra("xtraTimeup")){
                xtraTimeup = bundle.getString("xtraTimeup");
            }

        } catch (Exception e) {
            System.out.println("YouWonOnline exception::" + e);
        }

        if (competitionName.equals("notSet")) {

        }


        System.out.println("win_message competitionName at won: " + competitionName);

        SharedPreferences getPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
        logedInAs = getPrefs.getString("prefUsername", null);


        manImgWon = findViewById(R.id.manWin);
        textImgWon = findViewById(R.id.manWinText);
        // The drawable is looked up by its name, won, at run time.
        manImgWon.setImageResource(getResources().getIdentifier("won", "drawable", getPackageName()));


        if(xtraTimeup.equals("1")){
            winTv = findViewById(R.id.wonTimeTextId);
            winTv.setText("TIME UP !!!");
        }



        // If the logged-in name matches neither player, opponent stays null.
        if (logedInAs.equals(user1)) {
            opponent = user2;
        } else if (logedInAs.equals(user2)) {
            opponent = user1;
        }

        System.out.println("opponent1::" + opponent + "user 1::" + user1 + "user2::" + user2);

        selectGameRequestStatus();
    }


    /**
     * Uses a persistent listener, so the buttons are set again on every change to the pair's entry
     * for as long as the listener stays attached, not just once.
     */
    public void selectGameRequestStatus(){
        FirebaseDatabase.getInstance().getReference().child("ActiveGamesList/" + unique).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The whole update is skipped when opponent equals the logged-in name, ignoring
                // case.
                if(!opponent.equalsIgnoreCase(logedInAs)) {

                    if (dataSnapshot.exists()) {
                        // Every child here is turned into text with toString, so the entry is
                        // expected to hold Status, Stake, challenger, challenged, GameId, player1
                        // and player2.
                        String status = dataSnapshot.child("Status").getValue().toString();
                        String stake = dataSnapshot.child("Stake").getValue().toString();
                        String challenger = dataSnapshot.child("challenger").getValue().toString();
                        String challenged = dataSnapshot.child("challenged").getValue().toString();
                        String gameId = dataSnapshot.child("GameId").getValue().toString();

                        String player1 = dataSnapshot.child("player1").getValue().toString();
                        String player2 = dataSnapshot.child("player2").getValue().toString();
                        System.out.println("userTest status: " + status);

                        // Makes player1 name the other player: if it is this user's id it is
                        // swapped for player2, otherwise it is kept. Example: player1 A, player2 B
                        // and prefUserId A give B.
                        if(player1.equalsIgnoreCase(prefUserId)){
                            player1 = player2;
                        }


                        // An unanswered challenge sent by the opponent: offer accept instead of
                        // rematch.
                        if (status.equalsIgnoreCase("unanswered") && challenger.equalsIgnoreCase(opponent)) {
                            AcceptRematchButtonId.setVisibility(View.VISIBLE);
                            wonRematchButtonId.setVisibility(View.GONE);
                        } else if (status.equalsIgnoreCase("unanswered") && challenger.equalsIgnoreCase(logedInAs)) {
                            // This user's own challenge is still unanswered, so a second rematch
                            // is not offered.
                            wonRematchButtonId.setVisibility(View.GONE);

                        } else if (status.equalsIgnoreCase("inplay")) {

                            // opReturn is the other side of the challenge: the challenger, or the
                            // challenged name when this user is the challenger.
                            String opReturn = challenger;

                            if(logedInAs.equals(challenger)){
                                opReturn = challenged;
                            }

                            // Builds a JSON-shaped string by hand with the keys challenger,
                            // challenged, returnStatus, opReturn, opponent (the other player's id
                            // from above) and GameId; onlineBoard receives it as the xtra extra.
                            String tag = "";
                            tag = tag + "{" + '"' + "challenger" + '"' + ":" + '"' + challenger + '"' + ",";
                            tag = tag + '"' + "challenged" + '"' + ":" + '"' + challenged + '"' + ",";
                            tag = tag + '"' + "returnStatus" + '"' + ":" + '"' + status + '"' + ",";
                            tag = tag + '"' + "opReturn" + '"' + ":" + '"' + opReturn + '"' + ",";
                            tag = tag + '"' + "opponent" + '"' + ":" + '"' + player1 + '"' + ",";
                            tag = tag + '"' + "GameId" + '"' + ":" + '"' + gameId + '"' + "}";
                            final String tag2 = tag;


                            // Set again on every in-play snapshot, so the click always uses the
                            // tag built from the latest data.
                            wonRematchButtonId.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    Intent process = new Intent(YouWonOnline.this, onlineBoard.class);
                                    process.putExtra("xtra", tag2);
                                    System.out.println("userTest tag tag : " + tag2);
                                    startActivity(process);
                                }
                            });


                        } else if (status.equalsIgnoreCase(logedInAs) || status.equalsIgnoreCase(opponent)) {
                            System.out.println("opponent tag tag : " + opponent);
                            // A Status equal to either player's name makes rematch available again
                            // and hides accept.
                            wonRematchButtonId.setVisibility(View.VISIBLE);
                            AcceptRematchButtonId.setVisibility(View.GONE);
                        }
                    }else{
                        // With no entry for the pair there is no pending challenge, so only
                        // rematch is shown.
                        wonRematchButtonId.setVisibility(View.VISIBLE);
                        AcceptRematchButtonId.setVisibility(View.GONE);
                        System.out.println("userTest doesnt exist :" + unique);
                    }
                }else{
                    System.out.println("it doesnt exist:" + unique);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * True only when there is an active network and it reports itself as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Layout click handler: shows the progress bar and opens userProfile with the opponent's name
     * and id. finish runs before startActivity, so this screen is not kept on the back stack.
     */
    public void playAgainWithUserWon(View v) {
        System.out.println("playAgainWithUserWon>>>>>>");

        wonBp.setVisibility(View.VISIBLE);

        final Intent process = new Intent(YouWonOnline.this, userProfile.class);

        process.putExtra("xtraUsername", opponent);
        process.putExtra("xtraImg", "image");
        process.putExtra("xtraId", opponentUserId);

        finish();

        startActivity(process);
    }


    /**
     * Joins the name, the current time in hundredths of a second and a random number below 100000.
     * Example: name ab, time 123456 ms and random 42 give ab1234542; the random part is not
     * padded, so the length varies.
     */
    public String generateId(String name) {

        int gId = new Random().nextInt(100000);
        final String random = Integer.toString(gId);
        String pre = Long.valueOf(System.currentTimeMillis() / 10).toString();
        name = name + pre + random;
        return name;
    }


    /**
     * Reads the pair's entry once for Stake and GameId and gives userProfile.payStake a callback
     * that calls createGame with this user, the opponent and that stake. The existing GameId is
     * reused, so the accepted game keeps the id already stored in the entry.
     */
    public void AcceptRematch(View v) {


        DatabaseReference gameRef = FirebaseDatabase.getInstance().getReference("ActiveGamesList/" + unique);

        gameRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String stake = dataSnapshot.child("Stake").getValue().toString();
                final String gameId = dataSnapshot.child("GameId").getValue().toString();

                userProfile.payStake(YouWonOnline.this, prefUserId, stake, new Runnable() {
                    @Override
                    public void run() {
                        createGame(gameId, logedInAs, opponent, stake);
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Reads all Users once, caps the stake at the smaller of the two coin balances, and writes the
     * challenge and both coin deductions in one multi-path update.
     */
    private void initiateChallenge(final String retStake) {

        // New game id built from the pair key.
        final String gameId = generateId(unique);

        final String path = "ActiveGamesList/" + unique + "/";
        final String pathToUser = "Users/" + prefUserId + "/";

        final String pathToDetails = "Games/" + gameId + "/details/";

        System.out.println("retStake::prefUserId" + prefUserId+ " unique::" + unique + "gameId ::" + opponentUserId);

        FirebaseDatabase.getInstance().getReference("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                System.out.println("retStake::dataSnapshot::" + dataSnapshot);
                final String profileCoinString = dataSnapshot.child(prefUserId).child("Coins").getValue().toString();

                String opponentCoinString = dataSnapshot.child(opponentUserId).child("Coins").getValue().toString();

                System.out.println("retStake::dataSnapshot4444::" + opponentCoinString);

                // Both balances must be stored as integer text, otherwise parseInt throws.
                int profileCoin = Integer.parseInt(profileCoinString);
                int opponentCoin = Integer.parseInt(opponentCoinString);

                int chosenCoin;

                // Example: own coins 50, opponent 30 and asked stake 40 give chosenCoin 30 and
                // finalStake 30, leaving balances of 20 and 0.
                if (profileCoin < opponentCoin) {
                    chosenCoin = profileCoin;
                } else {
                    chosenCoin = opponentCoin;
                }

                int finalStake = Integer.parseInt(retStake);

                if (chosenCoin < finalStake) {
                    finalStake = chosenCoin;
                }

                String stake = String.valueOf(finalStake);

                // This user's new balance is written as text, while the opponent's on the line
                // below is written as a number.
                String newUserCoinString = String.valueOf(profileCoin - finalStake);

                System.out.println("newUserCoinString::" + newUserCoinString + " chosenCoin :::" + chosenCoin + "finalStake::" + finalStake + "opponentCoinStrin:" + opponentCoinString + "profileCoin:" + profileCoin);

                // Keys are full paths from the root, so updateChildren applies every entry in one
                // update.
                Map chatMap = new HashMap();


                String gameLength = "10";
                String gameTimer = "10";

                String gameType = "notSet";

                // Both users' UserGames entries for the pair point at the new game id.
                chatMap.put("Users/" + prefUserId + "/UserGames/" + unique, gameId);
                chatMap.put("Users/" + opponentUserId + "/UserGames/" + unique, gameId);

                chatMap.put("Users/" + opponentUserId + "/Coins", opponentCoin - finalStake);



                // unanswered is the status that selectGameRequestStatus turns into the accept
                // button when the challenger is the other player.
                chatMap.put(path + "Status", "unanswered");
                chatMap.put(pathToUser + "Coins", newUserCoinString);

                chatMap.put(path + "GameId", gameId);
                chatMap.put(path + "name", unique);
                chatMap.put(path + "challenger", logedInAs);
                chatMap.put(path + "challenged", opponent);
                chatMap.put(path + "Stake", stake);
                chatMap.put(path + "timer", gameTimer);
                chatMap.put(path + "competition", gameType);

                chatMap.put(path + "player1", prefUserId);
                chatMap.put(path + "player2", opponentUserId);
                chatMap.put(pathToDetails + "length", gameLength);
                chatMap.put(path + "length", gameLength);
                chatMap.put(pathToDetails + "gameOver", "false");


                // The completion handler opens the opponent's profile whether or not the write
                // succeeded.
                FirebaseDatabase.getInstance().getReference().updateChildren(chatMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        wonBp.setVisibility(View.INVISIBLE);
                        Intent profileIntent = new Intent(YouWonOnline.this, userProfile.class);
                        profileIntent.putExtra("xtraUsername", opponent);
                        profileIntent.putExtra("xtraImg", "sampleplayerimage");

                        profileIntent.putExtra("xtraId", opponentUserId);


                        startActivity(profileIntent);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Without a connection only a toast is shown. With one, offlineDbManager.onlineCardShare
     * builds the update map, it is written from the root, and on success the opponent is notified
     * and onlineBoard opens.
     */
    public void createGame(String gid, final String challenger, final String challenged, String stake) {


        final DatabaseReference rootRef;
        rootRef = FirebaseDatabase.getInstance().getReference();


        if (isNetworkAvailable()) {

            offlineDbManager db = new offlineDbManager(YouWonOnline.this, null, null, 1);

            String path = "";
            String coinFlip="no";
            if (logedInAs.equals(challenger)) {
                path = "player1";
            } else {
                path = "player2";
            }

            // In this tag the opponent is the challenger and this user the challenged, and
            // opponent carries the opponent's id rather than a name.
            String tag = "";
            tag = tag + "{" + '"' + "challenger" + '"' + ":" + '"' + opponent + '"' + ",";
            tag = tag + '"' + "challenged" + '"' + ":" + '"' + logedInAs + '"' + ",";
            tag = tag + '"' + "opponent" + '"' + ":" + '"' + opponentUserId + '"' + ",";
            tag = tag + '"' + "GameId" + '"' + ":" + '"' + gid + '"' + "}";
            System.out.println(" create game tag:::" + tag);

            final String tag2 = tag;

            // The map returned by onlineCardShare is applied as a multi-path update from the root,
            // so its keys are root paths.
            Map chatMap = db.onlineCardShare(unique, gid, challenger, challenged, prefUserId,coinFlip,stake);
            rootRef.updateChildren(chatMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // On a failed write nothing follows: no notification, and this screen stays
                    // open.
                    if (!task.isSuccessful()) return;

                    final String acptString = logedInAs + " accepted to play!";

                    // The note goes to the opponent's id taken from the extras.
                    sendNOtification(acptString);

                    Intent process = new Intent(YouWonOnline.this, onlineBoard.class);

                    process.putExtra("xtra", tag2);
                    finish();
                    startActivity(process);
                }
            });


        } else {
            Context context = YouWonOnline.this;
            CharSequence text = "No Internet Connection Detected";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }

    }



    /**
     * Writing null through updateChildren deletes this user's UserGames entry for the pair;
     * gamesInPlay opens once the write completes, whether or not it succeeded.
     */
    public void wonOk(View v) {



        final DatabaseReference pth = FirebaseDatabase.getInstance().getReference();

        Map tripMap = new HashMap();

        tripMap.put("Users/" + prefUserId + "/UserGames/" + unique, null);

        pth.updateChildren(tripMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                try {

                    Intent process = new Intent(YouWonOnline.this, gamesInPlay.class);
                    finish();
                    startActivity(process);

                } catch (Exception e) {
                    System.out.println("Activity :: YouWonOnline::Exception "+ e );
                }
            }
        });



    }



    /**
     * Writes the message to notification/<opponent id>/note, replacing any earlier note there; the
     * result of the write is not checked and any exception is only printed.
     */
    public void sendNOtification(String acptString){
        try {
            final DatabaseReference rootRef;
            rootRef = FirebaseDatabase.getInstance().getReference();

            String toNotifyPath = "notification/" + opponentUserId;

            Map notifyMapUpdate = new HashMap();


            notifyMapUpdate.put(toNotifyPath + "/note", acptString);

            rootRef.updateChildren(notifyMapUpdate);

        }catch (Exception readM_e){
            System.out.println("updateReadMessage failed: " + readM_e);
        }

    }



}
