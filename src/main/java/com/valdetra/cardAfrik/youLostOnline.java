/*
 * Shows the lost-game screen of an online match and handles what comes next: a rematch, accepting
 * the opponent's rematch, or leaving. onCreate reads the game key, both usernames and ids from the
 * intent and the logged-in username from preferences, and works out the opponent. It then calls
 * selectGameRequestStatus, which keeps listening to the game's ActiveGamesList entry and switches
 * the rematch and accept buttons. AcceptRematch reads the stake and game id and hands payment to
 * userProfile.payStake, whose callback lets createGame write the game and open onlineBoard. wonOk
 * removes the user's link to the game and opens gamesInPlay. The fields filled in onCreate are
 * shared by every later method.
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

public class youLostOnline extends crash2 {
    Button removeFromListId;
    Button wonRematchButtonId;
    Button  AcceptRematchButtonId;
    TextView winTv;
    /**
     * unique is the key of this game under ActiveGamesList and under each user's UserGames;
     * prefUserId is the logged-in user's key under Users.
     */
    String unique,opponentUserId;
    String xtraTimeup,prefUserId;
    /**
     * opponent holds the other player's username, chosen in onCreate by matching logedInAs against
     * user1 and user2.
     */
    String opponent,user1,user2;
    ImageView manImgWon,textImgWon;
    String competitionName;
    String logedInAs;
    ProgressBar wonBp;
    String xtraGameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_won_online);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // With the default "2", the time-up text is only shown when the caller passes "1" as
        // xtraTimeup.
        xtraTimeup="2";
        wonBp=(ProgressBar)findViewById(R.id.wonBp);
        wonBp.setVisibility(View.INVISIBLE);

        // Any exception here is only printed, so fields not yet read stay null and the code after
        // the catch still runs.
        try{
            Bundle bundle = getIntent().getExtras();
             xtraGameId= bundle.getString("xtraGameId");
             user1= bundle.getString("user1");
             user2= bundle.getString("user2");
             unique= bundle.getString("unique");
            opponentUserId= bundle.getString("opponentUserId");
            prefUserId= bundle.getString("prefUserId");
            System.out.println("entered user2: "+user2);


             competitionName= bundle.getString("compete");
            System.out.println("entered user3: "+competitionName);




            removeFromListId=(Button)findViewById(R.id.removeFromListId);
            wonRematchButtonId= (Button)findViewById(R.id.wonRematchButtonId);

             AcceptRematchButtonId= (Button)findViewById(R.id.AcceptRematchButtonId);
             // Accept stays hidden until the database listener finds an unanswered request whose
             // challenger is the opponent.
             AcceptRematchButtonId.setVisibility(View.GONE);
            // hasExtra keeps the default "2" when the caller sent no xtraTimeup.
            if(getIntent().hasExtra("xtraTimeup"))
            {
                xtraTimeup= bundle.getString("xtraTimeup");
            }




        }
        catch (Exception e){
            System.out.println("YouWonOnline exception::"+e);
        }

        competitionName.equals("notSet");

        System.out.println("win_message competitionName at won: "+competitionName);

        SharedPreferences myPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // logedInAs is null if "prefUsername" was never saved.
        logedInAs = myPrefs.getString("prefUsername", null);

        manImgWon=(ImageView)findViewById(R.id.manWin);
        textImgWon=(ImageView)findViewById(R.id.manWinText);
        // The drawable is looked up by the name "lost" at runtime; getIdentifier returns 0 when no
        // such resource exists.
        int imgId = getResources().getIdentifier("lost","drawable",this.getPackageName());
        manImgWon.setImageResource(imgId);

        if(xtraTimeup.equals("1")){
            winTv=(TextView)findViewById(R.id.wonTimeTextId);
            winTv.setText("TIME UP !!!");
        }

        // For example, with user1 "alpha", user2 "beta" and logedInAs "beta", opponent becomes
        // "alpha"; if neither name matches, opponent stays null.
        if(logedInAs.equals(user1)){
            opponent=user2;
        }
        else if(logedInAs.equals(user2)){
            opponent=user1;
        }


        System.out.println("opponent1::"+opponent+"user 1::"+user1+"user2::"+user2);

        // Called last, so opponent and logedInAs are already set when the listener's callback
        // compares them.
        selectGameRequestStatus();
    }

    public void selectGameRequestStatus(){

        // addValueEventListener stays registered, so onDataChange runs again on every change to
        // the entry and the buttons follow the latest state.
        DatabaseReference childRef = FirebaseDatabase.getInstance().getReference("ActiveGamesList/"+unique);
       childRef.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {

                /*
                 * Shows the rematch or accept button depending on the state of the active game:
                 * an unanswered request from the opponent can be accepted, an unanswered request
                 * from this user hides the rematch button, and a game in play opens the board.
                 */

                if(opponent.equalsIgnoreCase(logedInAs)){
                    System.out.println("it doesnt exist:"+unique);
                }
                else {
                    // Every child read below goes through getValue().toString(), so each of these
                    // children must be present in an existing entry.
                    if (dataSnapshot.exists()) {
                        String returnStatus = dataSnapshot.child("Status").getValue().toString();
                        String returnStake = dataSnapshot.child("Stake").getValue().toString();
                        String returnChallenger = dataSnapshot.child("challenger").getValue().toString();
                        String returnChallenged = dataSnapshot.child("challenged").getValue().toString();
                        String  gameId =dataSnapshot.child("GameId").getValue().toString();

                        String player1 =dataSnapshot.child("player1").getValue().toString();
                        String player2 =dataSnapshot.child("player2").getValue().toString();
                        String opReturn="";

                        System.out.println("userTest status: "+returnStatus);
                        // use the other player's id as the opponent
                        if(player1.equalsIgnoreCase(prefUserId)){
                            player1=player2;
                        }

                        // Pending requests are checked before "inplay", and all status and name
                        // comparisons ignore case.
                        if(returnStatus.equalsIgnoreCase("unanswered") && returnChallenger.equalsIgnoreCase(opponent)){
                            AcceptRematchButtonId.setVisibility(View.VISIBLE);
                            wonRematchButtonId.setVisibility(View.GONE);
                        }

                        else if(returnStatus.equalsIgnoreCase("unanswered") && returnChallenger.equalsIgnoreCase(logedInAs)){
                            wonRematchButtonId.setVisibility(View.GONE);
                        }
                        else if(returnStatus.equalsIgnoreCase("inplay")){

                            // opReturn is whichever of challenger or challenged is not the
                            // logged-in user.
                            if(logedInAs.equals(returnChallenger)){
                                opReturn=returnChallenged;
                            }
                            else{
                                opReturn=returnChallenger;
                            }


                            // The JSON string carries challenger, challenged, the status,
                            // opReturn, the other player's id (player1 after the swap above) and
                            // GameId; onlineBoard receives it as the "xtra" extra.
                            final String tag= "{" + "\"challenger\":\"" + returnChallenger + "\"," + "\"challenged\":\"" + returnChallenged+ "\"," + "\"returnStatus\":\"" + returnStatus + "\"," + "\"opReturn\":\"" + opReturn + "\","+"\"opponent\":\"" + player1 + "\","+"\"GameId\":\"" + gameId + "\"}";

                            // Setting a new listener replaces the previous one, so a click always
                            // uses the tag from the most recent "inplay" snapshot.
                            wonRematchButtonId.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(youLostOnline.this,onlineBoard.class);
                                    intent.putExtra("xtra", tag);
                                    System.out.println("userTest tag tag : "+tag);
                                    startActivity(intent);
                                }
                            });

                        }
                        else if(returnStatus.equalsIgnoreCase(logedInAs) || returnStatus.equalsIgnoreCase(opponent)){

                            System.out.println("opponent tag tag : "+opponent);
                            wonRematchButtonId.setVisibility(View.VISIBLE);
                            AcceptRematchButtonId.setVisibility(View.GONE);
                        }
                    }

                    else {
                        // With no entry under this key there is no pending request, so only the
                        // rematch button is offered.
                        wonRematchButtonId.setVisibility(View.VISIBLE);
                        AcceptRematchButtonId.setVisibility(View.GONE);
                        System.out.println("userTest doesnt exist :"+unique);
                    }
                }

            } public void onCancelled(DatabaseError databaseError) {    }  });


    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts as online only when there is an active network and it reports being connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Opens the opponent's profile with their username and id; finish() removes this screen from
     * the back stack first.
     */
    public void playAgainWithUserWon(View view){
        wonBp.setVisibility(View.INVISIBLE);

        Intent intent = new Intent(this,userProfile.class);

        intent.putExtra("xtraUsername", opponent);
        intent.putExtra("xtraImg", "image");
        intent.putExtra("xtraId", opponentUserId);
        finish();
        startActivity(intent);
    }


    /**
     * Concatenates name, the current time in hundredths of a second and a random number from 0 to
     * 99999, with no padding. For example, name "g", millis 123456789 and random 42 give
     * "g1234567842". Uniqueness rests on the time and random parts not repeating.
     */
    public String generateId(String name){

        Random rn = new Random();
        int answer = rn.nextInt(100000);
        String random_s = Integer.toString(answer);

        long millis = System.currentTimeMillis();
        String datetime =  Long.valueOf(millis / 10).toString();

        return name+datetime+random_s;
    }



    /**
     * Shows the progress bar, then reads the active game once to get its Stake and GameId before
     * any payment is made.
     */
    public void AcceptRematch(View view) {

        wonBp.setVisibility(View.VISIBLE);

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("ActiveGamesList/" + unique);

        ValueEventListener postListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String retStake = dataSnapshot.child("Stake").getValue().toString();
                final String gameId = dataSnapshot.child("GameId").getValue().toString();

                // The Runnable that calls createGame with the logged-in user as challenger is
                // passed to payStake; whether and when it runs is decided there.
                userProfile.payStake(youLostOnline.this, prefUserId, retStake, new Runnable() {
                    @Override
                    public void run() {
                        createGame(gameId, logedInAs, opponent, retStake);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        myRef.addListenerForSingleValueEvent(postListener);

    }

    /**
     * Builds a new challenge from the logged-in user to the opponent under a fresh id from
     * generateId(unique), with the stake capped by both players' coins.
     */
    private void initiateChallenge(final String retStake)  {
        final String gameId = generateId(unique);


        final String pathToActive = "ActiveGamesList" + "/" + unique + "/";
        final String pathToUser = "Users" + "/" + prefUserId + "/";
        final String pathToDetails = "Games" + "/" + gameId + "/details/";

        System.out.println("retStake::"+"prefUserId"+prefUserId+" unique::"+unique+"gameId ::"+opponentUserId);


        // Reads the whole Users node once so that both players' Coins come from the same snapshot.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("Users");

        ValueEventListener postListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("retStake::dataSnapshot::"+dataSnapshot);
                String userCoinString = dataSnapshot.child(prefUserId).child("Coins").getValue().toString();
                String opponentCoinString = dataSnapshot.child(opponentUserId).child("Coins").getValue().toString();
                System.out.println("retStake::dataSnapshot4444::"+opponentCoinString);

                // Both Coins values and retStake must be numeric strings, or parseInt throws
                // inside the callback.
                int profileCoin = Integer.parseInt(userCoinString);
                int opponentCoin = Integer.parseInt(opponentCoinString);
                int chosenCoin = 0;

                // the stake can't exceed the smaller of the two players' coins
                if(profileCoin < opponentCoin){ chosenCoin = profileCoin ; }
                else if(opponentCoin < profileCoin){ chosenCoin = opponentCoin ; }
                else { chosenCoin = opponentCoin ; }

                int finalStake;
                // The final stake is the smallest of the two balances and retStake. For example,
                // with user 50, opponent 30 and retStake 40, chosenCoin is 30 and finalStake is
                // 30, leaving the user 20 and the opponent 0.
                if(chosenCoin < Integer.parseInt(retStake)){finalStake = chosenCoin ;}
                else{finalStake = Integer.parseInt(retStake);}

                String finalStakeString = String.valueOf(finalStake);


                int newUserCoin = profileCoin-finalStake  ;
                String newUserCoinString = String.valueOf(newUserCoin);

                System.out.println("newUserCoinString::"+newUserCoinString+" chosenCoin :::"+chosenCoin+"finalStake::"+finalStake+"opponentCoinStrin:"+opponentCoinString+"profileCoin:"+profileCoin);

                // All paths below go into a single updateChildren call, which the database applies
                // as one atomic multi-path write.
                Map<String, Object> childUpdates = new HashMap<>();


                childUpdates.put("Users" + "/" + prefUserId + "/" + "UserGames" + "/" + unique, gameId);
                childUpdates.put("Users" + "/" + opponentUserId + "/" + "UserGames" + "/" + unique, gameId);

                int newOpponentCoin = opponentCoin-finalStake  ;
                childUpdates.put("Users" + "/" + opponentUserId + "/" + "Coins", newOpponentCoin);

                // Writing "unanswered" with this user as challenger is the state in which the
                // opponent's selectGameRequestStatus shows Accept.
                childUpdates.put(pathToActive + "Status", "unanswered");
                childUpdates.put(pathToUser + "Coins", newUserCoinString);
                childUpdates.put(pathToActive + "GameId", gameId);
                childUpdates.put(pathToActive + "name", unique);
                childUpdates.put(pathToActive + "challenger", logedInAs);
                childUpdates.put(pathToActive + "challenged", opponent);
                childUpdates.put(pathToActive + "Stake", finalStakeString);
                childUpdates.put(pathToActive + "timer", "10");
                childUpdates.put(pathToActive + "competition", "notSet");

                childUpdates.put(pathToActive + "player1", prefUserId);
                childUpdates.put(pathToActive + "player2", opponentUserId);


                childUpdates.put(pathToDetails + "length", "10");

                childUpdates.put(pathToActive + "length", "10");
                childUpdates.put(pathToDetails + "gameOver", "false");


                final String playerNotify = opponent ;
                final String playerNotify2 = logedInAs ;

                // The completion callback runs whether or not the write succeeded, and opens the
                // opponent's profile either way.
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        wonBp.setVisibility(View.INVISIBLE);

                        Intent intent = new Intent(youLostOnline.this,userProfile.class);

                        intent.putExtra("xtraUsername", opponent);
                        intent.putExtra("xtraImg", "placeholderuser");
                        intent.putExtra("xtraId", opponentUserId);
                        startActivity(intent);


                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        };
        mDatabase.addListenerForSingleValueEvent(postListener);

    }


    /**
     * Writes the game from the map built by offlineDbManager.onlineCardShare and, once the write
     * succeeds, notifies the opponent and opens onlineBoard. Without a connection, it only shows a
     * toast.
     */
    public void createGame(String gameId, String challenger, String challenged, String retStake) {


        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        if (isNetworkAvailable()) {
            final offlineDbManager databaseHelper1 = new offlineDbManager(this,  null, null, 1);

            logedInAs.equals(challenger);

            // In this tag the opponent is the challenger and the logged-in user the challenged,
            // because this path accepts the opponent's request; "opponent" carries the opponent's
            // user id.
            final String tag= "{" + "\"challenger\":\"" + opponent + "\"," + "\"challenged\":\"" + logedInAs + "\"," + "\"opponent\":\"" + opponentUserId + "\","+"\"GameId\":\"" + gameId + "\"}";

            System.out.println(" create game tag:::"+tag);

            mDatabase.updateChildren(databaseHelper1.onlineCardShare(unique,gameId,challenger,challenged,prefUserId,"no",retStake)).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    wonBp.setVisibility(View.INVISIBLE);
                    // On a failed write the screen stays open with the progress bar hidden, and no
                    // notification or board is started.
                    if (!task.isSuccessful()) return;

                    String message = logedInAs+" accepted to play!";

                    sendNOtification(message);

                    Intent intent = new Intent(youLostOnline.this,onlineBoard.class);
                    intent.putExtra("xtra", tag);
                    // finish() before startActivity keeps this screen out of the back stack once
                    // the board opens.
                    finish();
                    startActivity(intent);



                }
            });


        }
        else{
            Toast toast = Toast.makeText(this,"No Internet Connection Detected",Toast.LENGTH_SHORT);
            toast.show();

        }



    }


    /**
     * Storing null at the path deletes this game's entry from the user's UserGames.
     */
    public void wonOk(View view) {

        Map<String, Object> childUpdates = new HashMap<>();


        childUpdates.put(    "Users"+"/"+prefUserId+"/"+"UserGames"+"/"+unique,null);

        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Moves on to gamesInPlay after the delete completes, whether or not it succeeded.
                try {
                    Intent intent = new Intent(youLostOnline.this,gamesInPlay.class);
                    finish();
                    startActivity(intent);
                }
                catch (Exception e){
                    System.out.println("Activity :: YouWonOnline::Exception "+e);
                }


            }
        });



    }



    /**
     * Each recipient has one "note" slot under notification, so a new message overwrites the
     * previous one. The write is not awaited, and the catch only covers exceptions thrown while
     * starting it.
     */
    public void sendNOtification(String noteContent) {

        try{
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            Map<String, Object> childUpdates = new HashMap<>();

            String pathToNotify = "notification"+"/"+opponentUserId;

            childUpdates.put(pathToNotify+"/"+"note", noteContent);

            mDatabase.updateChildren(childUpdates);

        }
        catch (Exception e){
            System.out.println("updateReadMessage failed: " + e);
        }

    }

}
