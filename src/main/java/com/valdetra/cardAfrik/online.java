package com.valdetra.cardAfrik;

import androidx.appcompat.app.AppCompatActivity;

public class online extends AppCompatActivity {
}
