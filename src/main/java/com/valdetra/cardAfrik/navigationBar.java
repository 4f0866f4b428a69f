/*
 * Fragment holding six icons that move between the app's main screens. onCreateView wires each
 * icon to a *Clicked method and lights the icon that matches the hosting activity's class. It then
 * calls theNavLoop, which after two seconds reads notification flags through offlineDbManager and
 * switches the pending-request and games-in-play icons to their alert images. The pending-request
 * and games-in-play handlers reset their flag to "0" before leaving. Four of the handlers also
 * finish the host activity through flag before starting the target.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class navigationBar extends Fragment {
    ImageView fragImgOffline, fragImgOnlineUsers, fragImgPendingRequest,
    fragImgGamesInPlay, fragImgSearch, fragImgCompete;

    TextView testText;
    LinearLayout linear;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With a non-null parent, the two-argument inflate attaches the layout to parent and
        // returns parent, so the lookups below search the whole parent.
        View v = inflater.inflate(R.layout.navigation_bar, parent);

        linear = (LinearLayout) v.findViewById(R.id.navLinearLayoutId);

        linear.setBackgroundColor(Color.GRAY);

        fragImgOffline = (ImageView) v.findViewById(R.id.fragOfflineId);
        fragImgOnlineUsers = (ImageView) v.findViewById(R.id.fragOnlineUsersId);
        fragImgPendingRequest = (ImageView) v.findViewById(R.id.fragPendingRequestId);
        fragImgGamesInPlay = (ImageView) v.findViewById(R.id.fragGamesInPlayId);
        fragImgSearch = (ImageView) v.findViewById(R.id.fragSearchId);
        fragImgCompete = (ImageView) v.findViewById(R.id.fragCompeteId);

        // These activity objects are built only so their types can be tested against the host's
        // class below; none is shown or started.
        online_users online_users_context = new online_users();
        pendingRequests pendingRequests_context = new pendingRequests();
        gamesInPlay gamesInPlay_context = new gamesInPlay();
        newCompetitionList competition_context = new newCompetitionList();
        tournamentInPlayGameList tournamentGames_context = new tournamentInPlayGameList();
        tournamentsInPlay tournamentsInPlay_context = new tournamentsInPlay();
        search search_context = new search();
        // Class of the hosting activity, taken from the fragment's context.
        Class this_context = getContext().getClass();


        fragImgOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgHomeClicked();
            }
        });

        fragImgOnlineUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgOnlineUsersClicked();
            }
        });

        fragImgPendingRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgPendingRequestClicked();
            }
        });

        fragImgGamesInPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgGamesInPlayClicked();
            }
        });

        fragImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgSearchClicked();
            }
        });

        fragImgCompete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragImgCompeteClicked();
            }
        });


        // highlight the icon of the screen that hosts this bar
        if (this_context.isInstance(online_users_context)){
            // isInstance is true when the host's class is the tested activity's class or a
            // superclass of it, and the first match wins; for example, a host of class
            // online_users lights only this icon.
            fragImgOnlineUsers.setImageResource(R.drawable.onlineusers1);
        } else if (this_context.isInstance(pendingRequests_context)){
            fragImgPendingRequest.setImageResource(R.drawable.pendingrequest1);
        } else if (this_context.isInstance(gamesInPlay_context)){
            fragImgGamesInPlay.setImageResource(R.drawable.gamesinplay1);
        } else if (this_context.isInstance(search_context)) {
            fragImgSearch.setImageResource(R.drawable.search1);
        } else if (this_context.isInstance(competition_context)) {
            // The competition list and both tournament screens all light the same compete icon.
            fragImgCompete.setImageResource(R.drawable.compete1);
        } else if (this_context.isInstance(tournamentGames_context)) {
            fragImgCompete.setImageResource(R.drawable.compete1);
        } else if (this_context.isInstance(tournamentsInPlay_context)) {
            fragImgCompete.setImageResource(R.drawable.compete1);
        }

        new LogIn();

        theNavLoop();

        return v;
    }




    public void setingTheRestToImage0(){
        fragImgOnlineUsers.setImageResource(R.drawable.pendingrequest2);
    }




    /**
     * Finishes the host activity so the screen being left does not stay underneath; the callers
     * start the target afterwards from this fragment.
     */
    public void flag(Intent anyClass){
        ((Activity)getContext()).finish();
    }



    /**
     * Opens MainActivity without finishing the host, so back returns to the screen left;
     * overridePendingTransition(0, 0) removes the switch animation.
     */
    public void fragImgHomeClicked(){
        Intent intent = new Intent(getContext(), MainActivity.class);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);

    }

    public void fragImgOnlineUsersClicked(){
        Intent intent = new Intent(getContext(), online_users.class);

        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    public void fragImgPendingRequestClicked(){
        Intent intent = new Intent(getContext(), pendingRequests.class);

        //clear the sqlite
        try {
            // Setting the flag to "0" clears the alert that theNavLoop would show; a database
            // error is ignored so the navigation below still runs.
            offlineDbManager dbManager = new offlineDbManager(getContext(), null, null, 1);

            dbManager.updateNotificationTable("pending_request", "0");
        } catch (Exception e){}



        // Finishing the host first and then starting the target swaps screens rather than stacking
        // them.
        flag(intent);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    public void fragImgGamesInPlayClicked(){

        // This update is not wrapped in a try as the pending-request one is, so a database error
        // here stops the navigation.
        offlineDbManager dbManager = new offlineDbManager(getContext(), null, null, 1);
        dbManager.updateNotificationTable("games_in_play", "0");

        Intent intent = new Intent(getContext(), gamesInPlay.class);

        flag(intent);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }


    public void fragImgCompeteClicked(){
        Intent intent = new Intent(getContext(), newCompetitionList.class);
        flag(intent);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    public void fragImgSearchClicked(){
        Intent intent = new Intent(getContext(), search.class);
        flag(intent);
        startActivity(intent);
        ((Activity)getContext()).overridePendingTransition(0, 0);
    }

    /**
     * new Handler() binds to the looper of the calling thread, here the main thread running
     * onCreateView, so the icon changes happen on the UI thread.
     */
    public void theNavLoop(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // runs once, 2 seconds after the bar is created
                try {
                    offlineDbManager dbManager = new offlineDbManager(getContext(), null, null, 1);
                    String notifyMeSql_PR = dbManager.selectNotificationStat("pending_request");
                    // If selectNotificationStat returns null, equals throws inside the try and
                    // only the log line is printed, leaving the icons unchanged.
                    if (notifyMeSql_PR.equals("1")) {
                        fragImgPendingRequest.setImageResource(R.drawable.pendingrequest2);
                    }

                    String notifyMeSql_GP = dbManager.selectNotificationStat("games_in_play");
                    if (notifyMeSql_GP.equals("1")) {
                        fragImgGamesInPlay.setImageResource(R.drawable.gamesinplay2);
                    }


                } catch (Exception e){
                    System.out.println("fragment sqlite exception");
                }



            }
        }, 2000);
    }








    /**
     * Does no background work; its only effect is that onPostExecute opens the competition list on
     * the main thread once the task has run.
     */
    public class upAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            fragImgCompeteClicked();
        }

    }

}
