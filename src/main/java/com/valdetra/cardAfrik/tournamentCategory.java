/*
 * Shows the tournament category layout; onCreate only inflates activity_tournament_category and
 * adds no behaviour.
 */
package com.valdetra.cardAfrik;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class tournamentCategory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_category);
    }
}
