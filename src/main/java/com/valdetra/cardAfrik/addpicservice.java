package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Copies the ad pictures under general/addsPics (one child per refId with pic_name and a Base64
 * pic) into the local add_pics table that the online board cycles through, skipping those
 * already there.
 */
public class addpicservice extends IntentService {

    public addpicservice() {
        super("addpicservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseDatabase.getInstance().getReference("general/addsPics").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                offlineDbManager db = new offlineDbManager(getApplicationContext(), null, null, 1);
                for (DataSnapshot pic : dataSnapshot.getChildren()) {
                    String picName = (String) pic.child("pic_name").getValue();
                    if (!db.existenceCheck(pic.getKey(), picName)) {
                        db.insertIntoAddsPics(pic.getKey(), picName, (String) pic.child("pic").getValue());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
