/*
 * Builds the list from three stages of Firebase reads. A live listener on the signed-in user's
 * UserGames index yields game ids. For each id, a one-off read of ActiveGamesList keeps the game
 * only when its Status matches the status field, ignoring case. For a kept game, the opponent is
 * whichever of challenger and challenged is not the stored username, and whichever of player1 and
 * player2 is not the stored user id. A last one-off read of that user's record fetches the image,
 * and then the row is added. A subclass changes only status and title, in its constructor, which
 * runs before onCreate reads them.
 */
package com.valdetra.cardAfrik;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;


// lists the challenges sent and received (or, as gamesInPlay, the games in play); a tap opens the opponent's profile
public class pendingRequests extends crashRepoting {
    LinearLayout requestsLinear;
    ProgressBar requestsPBar;
    /**
     * Defaults for pending challenges. title labels the bar and status is compared with each
     * game's Status, so a subclass must set both before onCreate runs.
     */
    String status = "unanswered", title = "Pending requests";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_requests);
        getSupportActionBar().setTitle(title);
        requestsLinear = (LinearLayout) findViewById(R.id.requestsLinearId);
        requestsPBar = (ProgressBar) findViewById(R.id.requestsPBar);
        gamesList();
    }

    public void gamesList() {
        final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        // Stays attached while the activity lives; any change to the user's game index rebuilds
        // the whole list.
        mDatabase.getReference("Users/" + prefUserId + "/UserGames").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The progress bar hides on the first answer, even when the index has no games.
                requestsPBar.setVisibility(View.GONE);
                // Cleared before the nested reads are issued; their buttons arrive later, one for
                // each game that passes the filter.
                requestsLinear.removeAllViews();
                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    mDatabase.getReference("ActiveGamesList/" + childDataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot game) {
                            try {
                                // A game without Status throws a NullPointerException here, which
                                // the catch below prints, so that game is skipped. Because the
                                // match ignores case, a Status of "INPLAY" counts for status
                                // "inplay".
                                if (!game.child("Status").getValue().toString().equalsIgnoreCase(status)) return;
                                String opponent = game.child("challenger").getValue().toString();
                                // For example, challenger "ada" and challenged "bob": when the
                                // user is ada the opponent becomes bob, and when the user is bob
                                // it stays ada.
                                if (opponent.equals(prefUsername)) opponent = game.child("challenged").getValue().toString();
                                String opponentId = game.child("player1").getValue().toString();
                                // The opponent's id is picked the same way, comparing player1 with
                                // the stored user id.
                                if (opponentId.equals(prefUserId)) opponentId = game.child("player2").getValue().toString();
                                addRequestButton(opponent, opponentId);
                            } catch (Exception e) {
                                System.out.println("pendingRequests exception :: " + e);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void addRequestButton(final String opponent, final String opponentId) {
        // This read is made only for the image; the row's label and the name passed on are both
        // the opponent name found above.
        FirebaseDatabase.getInstance().getReference("Users/" + opponentId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // If the opponent has no image, this throws and that opponent gets no button.
                    String image = dataSnapshot.child("image").getValue().toString();
                    requestsLinear.addView(online_users.userButton(pendingRequests.this, opponent, opponent, opponentId, image), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                } catch (Exception e) {
                    System.out.println("pendingRequests exception :: " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
