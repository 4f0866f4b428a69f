package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Intent;

public class updateNewsService extends IntentService {

    public updateNewsService() {
        super("updateNewsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
