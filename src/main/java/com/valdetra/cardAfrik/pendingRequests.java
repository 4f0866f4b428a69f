package com.valdetra.cardAfrik;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;

// lists the challenges sent and received (or, as gamesInPlay, the games in play); a tap opens the opponent's profile
public class pendingRequests extends crashRepoting {
    LinearLayout requestsLinear;
    ProgressBar requestsPBar;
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
        mDatabase.getReference("Users/" + prefUserId + "/UserGames").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                requestsPBar.setVisibility(View.GONE);
                requestsLinear.removeAllViews();
                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    mDatabase.getReference("ActiveGamesList/" + childDataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot game) {
                            try {
                                if (!game.child("Status").getValue().toString().equalsIgnoreCase(status)) return;
                                String opponent = game.child("challenger").getValue().toString();
                                if (opponent.equals(prefUsername)) opponent = game.child("challenged").getValue().toString();
                                String opponentId = game.child("player1").getValue().toString();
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
        FirebaseDatabase.getInstance().getReference("Users/" + opponentId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    String image = dataSnapshot.child("image").getValue().toString();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    Button myButton = new Button(pendingRequests.this);
                    myButton.setGravity(Gravity.CENTER_VERTICAL);
                    myButton.setPadding(50, 15, 15, 15);
                    myButton.setTextColor(Color.parseColor("#404040"));
                    myButton.setLayoutParams(params);
                    myButton.setBackgroundResource(R.drawable.onlineusersview);
                    myButton.setText(opponent);
                    myButton.setTag(new JSONObject().put("username", opponent).put("id", opponentId).put("img", image).toString());
                    myButton.setOnClickListener(new clickListenRequest());
                    requestsLinear.addView(myButton);
                } catch (Exception e) {
                    System.out.println("pendingRequests exception :: " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    //opens the opponent's profile for the clicked game
    public class clickListenRequest implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                JSONObject obj = new JSONObject(v.getTag().toString());
                Intent i = new Intent(pendingRequests.this, userProfile.class);
                i.putExtra("xtraUsername", obj.getString("username"));
                i.putExtra("xtraId", obj.getString("id"));
                i.putExtra("xtraImg", obj.getString("img"));
                startActivity(i);
            } catch (Exception e) {
                System.out.println(" problem with pendingRequests" + e);
            }
        }
    }
}
