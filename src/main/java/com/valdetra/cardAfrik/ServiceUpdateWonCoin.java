/*
 * Runs on the IntentService worker thread when started. It reads the pending won amount for the
 * stored username from the local database, then reads the user's online Coins once. It writes back
 * Coins plus the winnings and, once that write completes, sets the pending amount to 0.
 */
package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Started by offlineBoard after a bet win: the user's online Coins get what offlineWin shows as
 * won for the pending amount (the stake), twice the stake less the 10% cut, then the pending
 * amount is cleared.
 */
public class ServiceUpdateWonCoin extends IntentService {

    public ServiceUpdateWonCoin() {
        super("ServiceUpdateWonCoin");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        final String logedInAs = prefs.getString("prefUsername", null);
        final String pathToUser = "Users/" + prefs.getString("prefUserId", null) + "/";
        final offlineDbManager offDb = new offlineDbManager(getApplicationContext(), null, null, 1);
        final int pendinWonAmount = offDb.pendinWonAmount(logedInAs);
        FirebaseDatabase.getInstance().getReference(pathToUser + "Coins").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int coins = Integer.parseInt(dataSnapshot.getValue().toString());
                Map<String, Object> childUpdates = new HashMap<>();
                // The winnings are twice the pending amount less 10% of that, in integer
                // arithmetic. A pending amount of 100 gives 200 - 2000/100 = 180, and 7 gives 14 -
                // 140/100 = 13, because the division truncates.
                childUpdates.put(pathToUser + "Coins", String.valueOf(coins + pendinWonAmount * 2 - (10 * pendinWonAmount * 2) / 100));
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The pending amount is cleared only in the completion callback, so it
                        // stays recorded until the Coins write has finished, whatever its outcome.
                        offDb.updatpendinWonAmount(logedInAs, 0);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }
}
