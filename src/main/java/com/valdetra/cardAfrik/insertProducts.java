/*
 * Displays the activity_insert_products layout; the class adds nothing beyond setting that content
 * view.
 */
package com.valdetra.cardAfrik;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class insertProducts extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_products);
    }

}
