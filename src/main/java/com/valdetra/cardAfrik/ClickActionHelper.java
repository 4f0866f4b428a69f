package com.valdetra.cardAfrik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the screen that a notification's click_action names (a class name), with the
 * notification's extras.
 */
public class ClickActionHelper {
    public static void startActivity(String className, Bundle extras, Context context) {
        try {
            Intent intent = new Intent(context, Class.forName(className));
            intent.putExtras(extras);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            System.out.println("click_action names no screen: " + className);
        }
    }
}
