/*
 * Walks the app from its launcher screen along the chain of activities each one starts, printing
 * every screen's visible text. Each activity in the chain is built from the intent its predecessor
 * started and given half a second of main-looper time for delayed posts. The walk stops at the
 * first screen that starts nothing, and a dialog still showing is printed after it.
 */
package com.mirafen.angel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirafen.angel.module.guide.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import backend.BackendServer;

/**
 * Starts the app the way its host does: the backend replacement comes up, the launcher activity
 * starts, the welcome second passes, and the screen then shown is printed with its visible texts.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(activity);
        // Runs the main looper's posted work that falls due within the next second, so the welcome
        // screen's delayed start has fired before the first check.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Only the newest activity is asked, so a start made later by an earlier screen is not
        // followed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            Class<? extends Activity> type = activityClass(next);
            activity = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper(Duration.ofMillis(500).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            print(activity);
            next = shadowOf(activity).getNextStartedActivity();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog over it:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit intent, whose component names the class; an implicit one has no
            // component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents print here.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // An empty field shows its hint in brackets instead, so input fields still appear in
            // the output.
            if (text.length() == 0 && view instanceof EditText) {
                text = "[" + textView.getHint() + "]";
            }
            if (text != null && text.length() > 0) {
                // Newlines become spaces so each text stays on one output line.
                System.out.println("   " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
