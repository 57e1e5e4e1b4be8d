package com.brisavel.brisavel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as a user would, under Robolectric (its host here) against the shop server
 * stand-in, and prints what the screen shows. Not part of the test suite; README gives the
 * command. -Dpage names MainActivity's page, -Dextras its other extras as name=value,name=value.
 */
public class AppHost extends ShopTestBase {

    @Test
    public void run() throws Exception {
        String[] extras = System.getProperty("extras", "").isEmpty() ? new String[0]
                : System.getProperty("extras").split("[=,]");
        MainActivity activity = start(System.getProperty("page", "main"), extras);
        long settle = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > settle);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.content_frame_second));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
