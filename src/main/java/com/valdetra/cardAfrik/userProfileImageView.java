/*
 * onCreate shows the picture passed in the intent at once, then shows the stored one when a single
 * read of the user's image answers. showPicture treats both sources alike: null changes nothing,
 * the two default names pick bundled drawables, and any other text is decoded from Base64 into a
 * Bitmap. A source that cannot be shown leaves whatever picture is already there.
 */
package com.valdetra.cardAfrik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * A user's picture, large: first the image userProfile passed ("xtraImg"), then the one stored in
 * Users/<xtraUserId>/image. An image is Base64 picture data or the name of a default picture.
 */
public class userProfileImageView extends AppCompatActivity {
    ImageView picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_image_view);
        getSupportActionBar().setTitle(getIntent().getStringExtra("xtra"));
        picture = (ImageView) findViewById(R.id.profilePictureId);
        showPicture(getIntent().getStringExtra("xtraImg"));

        FirebaseDatabase.getInstance().getReference("Users/" + getIntent().getStringExtra("xtraUserId") + "/image")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A user without a stored image gives null, which keeps the picture taken from the
                // extra.
                showPicture((String) dataSnapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    void showPicture(String image) {
        if (image == null) {
            return;
        }
        // The comparison ignores case, so "DEFAULT_PIC_M" also selects the bundled drawable.
        if (image.equalsIgnoreCase("default_pic_m")) {
            picture.setImageResource(R.drawable.default_pic_m);
        } else if (image.equalsIgnoreCase("default_pic_f")) {
            picture.setImageResource(R.drawable.default_pic_f);
        } else {
            try {
                // Text that is not valid Base64 makes decode throw an IllegalArgumentException,
                // which the catch below logs.
                byte[] pictureData = Base64.decode(image, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                // decodeByteArray returns null for bytes that are not an image, which also keeps
                // the earlier picture.
                if (bitmap != null) {
                    picture.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                System.out.println("userProfileImageView: not a picture: " + e);
            }
        }
    }
}
