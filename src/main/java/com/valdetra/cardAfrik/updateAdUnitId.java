package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;

public class updateAdUnitId extends IntentService {

    public updateAdUnitId() {
        super("updateAdUnitId");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
