package com.valdetra.cardAfrik;

import androidx.appcompat.app.AppCompatActivity;

public class pendingRequests extends AppCompatActivity {
}
