/*
 * Shows the game rules as fixed text under a top bar that carries the signed-in player's picture.
 * onCreate reads the stored username from the "myPref" preferences, hands it to reuseLoadTopBar
 * and then fills the text view. reuseLoadTopBar falls back to "guestplayer" when no name is
 * stored. When an internal file named after the player exists, which is where imageDownloaderLoop
 * saves the thumbnail, that picture becomes the home icon; otherwise the bundled small icon is
 * used.
 */
package com.valdetra.cardAfrik;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.io.FileInputStream;

public class howToPlay  extends crashRepoting{
    /**
     * Signed-in username from preferences; reuseLoadTopBar replaces null with "guestplayer", and
     * the resulting value is the name of the picture file it looks for.
     */
    String logedInAs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how);
        TextView txViewHowToPlay = (TextView) findViewById(R.id.textViewIdHowwToPlay);
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // The value is null when no username has been stored.
        logedInAs = sharedPreferences.getString("prefUsername", null);


        // The username also serves as the bar title; only the field gets the guest default, so a
        // missing name still reaches setTitle as null.
        reuseLoadTopBar(logedInAs);


        String theWords = "\nHOW TO PLAY\n" +
                "You are to play any card that meets any of the following conditions.\n" +
                "1)\tAny card with the same symbol (suit) as the card “on board”( the card left);\n" +
                "2)\tAny card with the same number as the card “on board”;\n" +
                "3)\tWHOT\n"+
                "When a Whot card is played, the player must name a suit (symbol). The next card played must be a card of the named suit or another Whot card.\n" +
                "If you cannot or do not wish to play a card at your turn, you draw one card from the draw pile instead(Market); having drawn a card, you are not allowed to play a card on this turn.\n" +
                "If the draw pile runs out, all except the top card of the play pile are shuffled to form a new draw pile, and play continues.\n" +
                "Card Numbers and effects:\n" +
                "1 (HOLD ON) : The same player plays again\n" +
                "2 (PICK TWO) : The opponent must draw two cards from the stock(Market).\n"+
                "14 (GENERAL MARKET) : The opponent must draw one card from the stock(Market).\n"+
                " 20 (WHOT): The player that plays 20 can call for the shape that should be played next.\n"+
                "To play a card, touch the card you want to play from your cars.\n"+
                "To draw from the pile, touch the pile\n"+
                "To text an opponent while playing online, touch the opponent’s card pile, type your desired text in the box that appears and click send.\n"+
                "Note: Star cards count double when scoring.\n" +
                "The play ends when a player wins by getting rid of all their cards. In a case where time is up before either player could completely get rid of all cards, the number on each card is added together and the player with the least value after the addition is considered the winner.\n"+
                "Tips: Get rid of your Whot (20) and higher numbers once time is running out.\n";

        txViewHowToPlay.setText(theWords);


    }




    /**
     * Decides the up indicator by whether a file named after the player exists in internal
     * storage, then colours the bar and sets the title.
     */
    public void reuseLoadTopBar(String title) {


        // Defaulting the field here makes the file check below look for a file named guestplayer
        // when nobody is signed in.
        if (logedInAs == null){
            logedInAs = "guestplayer";
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.leftMargin = 20;


        // getFileStreamPath only builds the path; exists() tells whether a downloaded picture has
        // been saved yet.
        if (getApplicationContext().getFileStreamPath(logedInAs).exists()){

            Resources res = getResources();
            Bitmap bmp = reuseLoadImageBitmap(getApplicationContext(), logedInAs );
            getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(res, bmp));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_small);
        }

        // Same bar colour as the tournament list screen.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(title);

        // Turns on the up indicator, which is where the avatar or fallback icon set above appears.
        actionBar.setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Opens the internal file by name and decodes it; a failure is logged and gives null, and
     * BitmapFactory also returns null for data it cannot decode, so the caller can receive null.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String imgName) {
        Bitmap bitmap = null;
        try {
            FileInputStream fiStream = context.openFileInput(imgName);
            bitmap = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }

}
