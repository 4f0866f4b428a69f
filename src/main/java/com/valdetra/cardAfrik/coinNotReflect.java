/*
 * Lets a user recover coins for a purchase that did not show up in their balance. FetchCoinClicked
 * takes the entered email and invoice number, and checkDbForCoin reads
 * general/BoughtCoins/<invoice>. When the record's email matches and its updated flag is no,
 * addCoin raises the user's Coins by the record's amount, reflectedCoin sets updated to yes, and
 * MainActivity is opened. Otherwise a toast explains why nothing was added.
 */
package com.valdetra.cardAfrik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class coinNotReflect extends crashRepoting {

    ProgressBar progressBarLogin ;
    /**
     * edtUsername supplies the value compared with the invoice record's email; edtInvoice supplies
     * the invoice key.
     */
    EditText edtUsername,edtInvoice ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_not_reflect);

        edtUsername= (EditText) findViewById(R.id.editTextUsernameId);
        edtInvoice=(EditText) findViewById(R.id.passtextId);

         progressBarLogin =(ProgressBar) findViewById(R.id.progressBarLogin);
        // Hidden until a lookup starts; every outcome of the lookup hides it again except a
        // cancelled read.
        progressBarLogin.setVisibility(View.INVISIBLE);

    }
public void FetchCoinClicked(View view){
    // Both inputs are trimmed before they are used in the path and in the comparison.
    String username = edtUsername.getText().toString().trim();
    String invoiceNumber=edtInvoice.getText().toString().trim();
     progressBarLogin.setVisibility(View.VISIBLE);

         checkDbForCoin(username, invoiceNumber);


}
/**
 * Makes a single read of the invoice node. A nonexistent invoice has no children, so the
 * getValue() calls below return null, toString throws, and the catch shows the mismatch toasts.
 */
public void checkDbForCoin(final String email, final String invoiceNumber){
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    String destPath = "general/"+"BoughtCoins"+"/"+invoiceNumber;
    final DatabaseReference myRef = firebaseDatabase.getReference(destPath);
    myRef.addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {


            try {
                String invoice_number,updated,amount,retEmail;

                invoice_number=dataSnapshot.getKey().toString();
                System.out.println(" invoice number "+invoice_number);
                amount=dataSnapshot.child("amount").getValue().toString().trim();
                retEmail=dataSnapshot.child("email").getValue().toString().trim();
                updated=dataSnapshot.child("updated").getValue().toString().trim();

                // Both the key check and the email check ignore letter case; the key normally
                // equals the entered invoice number, since that number built the path.
                if( invoice_number.equalsIgnoreCase(invoiceNumber) && retEmail.equalsIgnoreCase(email)) {

                    // Only the flag no, in any letter case, allows crediting; any other stored
                    // value counts as already used.
                    if (updated.equalsIgnoreCase("no") ){
                        // A non-numeric amount throws NumberFormatException here, before any coin
                        // or flag is written, and ends in the catch.
                        int coinBought = Integer.parseInt(amount);
                        // addCoin and reflectedCoin each start their own asynchronous database
                        // work and return at once, so MainActivity is opened before either has
                        // finished; their writes and toasts complete later.
                        addBOughtCoin(coinBought);
                        reflectedCoin(invoiceNumber);
                        System.out.println("data been change costum");
                        progressBarLogin.setVisibility(View.INVISIBLE);
                        Intent i = new Intent(coinNotReflect.this,MainActivity.class);
                        startActivity(i);
                    }
                    else {
                        Toast.makeText(coinNotReflect.this, "Invoice Already used ", Toast.LENGTH_LONG).show();
                        progressBarLogin.setVisibility(View.INVISIBLE);
                    }

                }
                else {
                    System.out.println("invoice_number: " + invoice_number + "invoiceNumber: " + invoiceNumber
                            + "retEmail:" +retEmail+" email:"+email);
                    Toast.makeText(coinNotReflect.this, "Email and Invoice doesn't match", Toast.LENGTH_LONG).show();
                    progressBarLogin.setVisibility(View.INVISIBLE);

                }

            } catch (Exception e) {
                System.out.println("Firebase costum" + e);
                progressBarLogin.setVisibility(View.INVISIBLE);
                Toast.makeText(coinNotReflect.this, "Email and Invoice doesn't match", Toast.LENGTH_LONG).show();
                Toast.makeText(coinNotReflect.this, "Please contact us if problem persists", Toast.LENGTH_LONG).show();

            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    });


}

    /**
     * Passes the amount straight to addCoin.
     */
    public void addBOughtCoin(int coinBought){
        addCoin(coinBought);
    }


/**
 * Sets updated to yes for the invoice with a multi-path update from the database root, so only
 * that one child changes and the rest of the record is kept. The completion listener reports
 * success or failure in a toast.
 */
public void reflectedCoin(final String invoice){
    DatabaseReference usersNode = FirebaseDatabase.getInstance().getReference();
    // same node that checkDbForCoin reads the invoice from
    String path = "general/BoughtCoins/"+invoice;
    Map<String, Object> addUpdateValue = new HashMap<>();
    addUpdateValue.put(path+"/updated","yes");
    usersNode.updateChildren(addUpdateValue)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {


                    if (task.isSuccessful()) {
                        Toast.makeText(coinNotReflect.this, "Coin Updated", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(coinNotReflect.this, "Failed! An error occured ", Toast.LENGTH_LONG).show();
                    }
                }
            });

}

    private void addCoin(final int AddedAmount) {

        // prefUserId is looked up again from preferences here rather than passed by the caller;
        // null means no one is signed in.
        prefUserId = getThePref("prefUserId");

        if (prefUserId != null) {
            String pathToLogedInAs = "Users/" + prefUserId + "/";
            FirebaseDatabase databaseReference = FirebaseDatabase.getInstance();
            final DatabaseReference ref = databaseReference.getReference();
            databaseReference.getReference("Users/"+prefUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String coin = dataSnapshot.child("Coins").getValue().toString();

                    Map<String, Object> coinUpdate = new HashMap<>();

                    System.out.println("newstake::"+AddedAmount);
                    // Coins is stored as text, so it is parsed, increased and written back as
                    // text: a balance of 120 plus a bought amount of 50 is stored as 170.
                    int newAmmount = Integer.parseInt(coin)+ AddedAmount;
                    System.out.println("newstake: newCoinCount:" + newAmmount);
                    // The key is relative to the root reference ref, giving Users/<id>/Coins, so
                    // the update touches only that child.
                    coinUpdate.put(pathToLogedInAs + "Coins",String.valueOf(newAmmount));
                    ref.updateChildren(coinUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

        } else {
            Toast.makeText(this, "You have to Login", Toast.LENGTH_LONG).show();

        }
    }


}
