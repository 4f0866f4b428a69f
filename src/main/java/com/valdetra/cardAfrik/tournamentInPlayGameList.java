/*
 * Sets its layout and does nothing more; it reads no extras, preferences or database data.
 */
package com.valdetra.cardAfrik;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen that only hosts the navigation bar.
 */
public class tournamentInPlayGameList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_in_play_game_list);
    }
}
