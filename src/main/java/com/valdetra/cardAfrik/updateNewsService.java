/*
 * Makes one read of general/news. For each child, it skips the item if NewsExistenceCheck already
 * finds its refId locally. Otherwise it inserts the text row and, when an image child is present,
 * an image row with the same refId and times. The update time is written after the loop whether or
 * not anything new was stored.
 */
package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Copies the news under general/news (one child per refId, fields named as the local news
 * columns, plus an optional imageName and image) into the local news tables, skipping news
 * already there, and records the update time in epoch ms for MainActivity.startNewsService.
 */
public class updateNewsService extends IntentService {

    public updateNewsService() {
        super("updateNewsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseDatabase.getInstance().getReference("general/news").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                offlineDbManager db = new offlineDbManager(getApplicationContext(), null, null, 1);
                for (DataSnapshot news : dataSnapshot.getChildren()) {
                    String refId = news.getKey();
                    // A refId already stored is never rewritten, so later remote edits to that
                    // item do not reach the local copy.
                    if (!db.NewsExistenceCheck(refId)) {
                        // Both times must parse as int. A missing value throws a
                        // NullPointerException and a non-number throws a NumberFormatException,
                        // and neither is caught. Either one ends the loop before the update time
                        // is written.
                        int inittime = Integer.parseInt(news.child("inittime").getValue().toString());
                        int exptime = Integer.parseInt(news.child("exptime").getValue().toString());
                        db.insertNews(refId, (String) news.child("headline").getValue(), (String) news.child("news_body").getValue(),
                                (String) news.child("source").getValue(), (String) news.child("site").getValue(),
                                inittime, exptime, (String) news.child("notifiable").getValue());
                        // Only the image field is tested; a missing imageName is stored as null.
                        if (news.hasChild("image")) {
                            db.insertNewsImage(refId, (String) news.child("imageName").getValue(), inittime, exptime,
                                    (String) news.child("image").getValue(), "n");
                        }
                    }
                }
                // Stored as a decimal string of the millisecond clock, and written even when every
                // item already existed.
                db.updateNewsUpdateTime(String.valueOf(System.currentTimeMillis()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
