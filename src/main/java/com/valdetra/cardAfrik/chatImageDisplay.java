/*
 * Shows the Bitmap passed in the launching intent under the "xtraImage" extra.
 */
package com.valdetra.cardAfrik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class chatImageDisplay extends AppCompatActivity {


    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_display);
        Bundle bundle = getIntent().getExtras();
        // Bitmap is Parcelable, so the image travels inside the intent itself rather than as a
        // path or URI.
        Bitmap bitmap = (Bitmap) bundle.get("xtraImage");
        imageView = (ImageView) findViewById(R.id.chatDisplayImage);
        imageView.setImageBitmap(bitmap);

    }
}
