/*
 * Runs before an offline game. Skip starts offlineBoard with no "actualBet" extra. Bet first needs
 * a Firebase sign-in and a whole number in the stake field. It then reads the user's Coins once
 * from the database, checks the stake against it and writes Coins less the stake. Only after that
 * write completes does it pass the stake to the local database, mark "offlineGameInProgress" as
 * "yes" in myPref and start offlineBoard with the stake as "actualBet".
 */
package com.valdetra.cardAfrik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Before an offline game: Skip plays for free; Bet takes the stake from the user's online Coins
 * and makes it the local coin amount that offlineBoard plays for.
 */
public class PlaceOfflineBet extends AppCompatActivity {
    EditText stakeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stake);
        stakeEditText = (EditText) findViewById(R.id.stakeEditTextId);
        Button betButton = (Button) findViewById(R.id.stakeBetButton);
        Button skipButton = (Button) findViewById(R.id.stakeSkipButton);
        betButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeBet();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaceOfflineBet.this, offlineBoard.class);
                // Finishing removes this form from the back stack, so Back from the board does not
                // return to it.
                finish();
                startActivity(intent);
            }
        });
    }

    public void placeBet() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, "Log in to place a bet", Toast.LENGTH_LONG).show();
            return;
        }
        final int stake;
        try {
            // parseInt rejects empty text, decimals and values beyond int range, so "" or "2.5"
            // stop here with the prompt. A negative such as "-5" parses and is refused by the
            // range check after the balance is read.
            stake = Integer.parseInt(stakeEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter the number of coins", Toast.LENGTH_LONG).show();
            return;
        }
        final SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // The path is built from the id saved in myPref, not from the Firebase user checked above.
        final String pathToUser = "Users/" + prefs.getString("prefUserId", null) + "/";
        FirebaseDatabase.getInstance().getReference(pathToUser + "Coins").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Coins is held as text and written back as text, so it is parsed here. Stakes
                // from 0 to the balance inclusive pass: with 50 coins, 50 is accepted while 51 and
                // -1 are refused.
                int coins = Integer.parseInt(dataSnapshot.getValue().toString());
                if (stake < 0 || stake > coins) {
                    Toast.makeText(PlaceOfflineBet.this, "You do not have enough coins", Toast.LENGTH_LONG).show();
                    return;
                }
                Map<String, Object> childUpdates = new HashMap<>();
                // The new balance is written as a string, matching how it is read; for example, 50
                // coins and a stake of 20 leave "30".
                childUpdates.put(pathToUser + "Coins", String.valueOf(coins - stake));
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The stake reaches the local database through updateCoin with the "coins"
                        // key and the stored username.
                        new offlineDbManager(PlaceOfflineBet.this, null, null, 1).updateCoin("coins", prefs.getString("prefUsername", null), stake);
                        // commit writes synchronously, so the in-progress flag is stored before
                        // the board starts.
                        prefs.edit().putString("offlineGameInProgress", "yes").commit();
                        Intent intent = new Intent(PlaceOfflineBet.this, offlineBoard.class);
                        intent.putExtra("actualBet", String.valueOf(stake));
                        finish();
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
