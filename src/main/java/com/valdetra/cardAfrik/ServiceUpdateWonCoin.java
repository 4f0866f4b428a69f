package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;

public class ServiceUpdateWonCoin extends IntentService {

    public ServiceUpdateWonCoin() {
        super("ServiceUpdateWonCoin");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
