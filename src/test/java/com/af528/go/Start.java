/*
 * Runs as a JUnit test or from main, which exits with 0 on success and 1 otherwise. It prints the
 * view tree under android.R.id.content, then the URL the WebView loaded.
 */
package com.af528.go;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app here: MainActivity created and resumed as Android would, its screen printed. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        System.out.println("WebView loaded: " + activity.webView.getUrl());
    }

    private static void print(View view, String indent) {
        // Views with no id print only their class name; the others add the id's resource entry
        // name, such as swipe for R.id.swipe.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each child prints two spaces deeper than its parent, so the nesting shows.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }
}
