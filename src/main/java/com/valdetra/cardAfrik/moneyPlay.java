/*
 * Screen that looks up a download link stored in Firebase Realtime Database and opens it.
 * theDownload reads the general/PcCoins/downloadLink node once. A value of "none", in any letter
 * case, shows a toast; any other value goes to openPage, which hands it to whatever app handles an
 * ACTION_VIEW intent for that URI.
 */
package com.valdetra.cardAfrik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class moneyPlay extends crash2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_play);
    }

    public void theDownload(View view){


        FirebaseDatabase.getInstance().getReference("general/PcCoins/downloadLink").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("placeOfflineBet dataSnapshot:: "  + dataSnapshot);
                try {
                    // getValue() is null when the node is absent, so toString throws and the catch
                    // only logs it; the user sees nothing.
                    String exists_or_not = dataSnapshot.getValue().toString();
                    if (exists_or_not.equalsIgnoreCase("none")){
                        Toast.makeText(moneyPlay.this, "Download Not available at this time",Toast.LENGTH_LONG).show();
                    } else {
                        openPage(exists_or_not);
                    }


                } catch (Exception e){
                    System.out.println("placeOfflineBet checkUserCoin:: "+e);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    public void openPage(String theExtract){
        Intent openapage = new Intent(Intent.ACTION_VIEW);
        openapage.setData(Uri.parse(theExtract));
        startActivity(openapage);

    }

}
