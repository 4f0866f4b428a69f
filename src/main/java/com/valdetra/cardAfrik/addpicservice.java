package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;

public class addpicservice extends IntentService {

    public addpicservice() {
        super("addpicservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
