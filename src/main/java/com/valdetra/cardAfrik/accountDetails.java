/*
 * Displays the account details screen: onCreate only passes the saved state to the superclass and
 * inflates the layout, leaving the declared text, edit box, bitmap and progress bar fields at
 * their defaults.
 */
package com.valdetra.cardAfrik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class accountDetails extends AppCompatActivity {

    String logedInAs;
    EditText nijaEd,internationalEd;
     String competitionId,amount,paid, accountDetail;

    Bitmap bmp;

    ProgressBar progressB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);

    }
}
