package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;

public class adminmessages extends IntentService {

    public adminmessages() {
        super("adminmessages");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
