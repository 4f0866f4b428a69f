package com.valdetra.cardAfrik;

import android.content.Context;
import android.os.Bundle;

public class ClickActionHelper {
    public static void startActivity(String className, Bundle extras, Context context) {
    }
}
