/*
 * Registers a single read of general/AdUnitIds. When the answer arrives, it writes each child to
 * the local table through offlineDbManager.updateAdIn, keyed by the child's name. onHandleIntent
 * returns as soon as the read is registered, so the writes happen later in the listener, not on
 * the service's worker thread.
 */
package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Copies general/AdUnitIds/<location> {admain, adunit} into the local ad unit table that the boards
 * and rewardVideo read with selectUnitId(location).
 */
public class updateAdUnitId extends IntentService {

    public updateAdUnitId() {
        super("updateAdUnitId");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseDatabase.getInstance().getReference("general/AdUnitIds").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // One manager serves the whole snapshot; a missing admain or adunit is passed on
                // as null.
                offlineDbManager dbm = new offlineDbManager(updateAdUnitId.this, null, null, 1);
                for (DataSnapshot location : dataSnapshot.getChildren()) {
                    dbm.updateAdIn(location.getKey(), (String) location.child("admain").getValue(), (String) location.child("adunit").getValue());
                }
            }

            // A failed read changes nothing locally, so the previous ad units stay in use.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
