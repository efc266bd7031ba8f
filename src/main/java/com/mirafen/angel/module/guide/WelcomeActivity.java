/*
 * Shows the welcome layout, then about one second after each resume moves on to the login screen
 * and closes itself. onResume posts a delayed runnable on the handler, and that runnable sends a
 * message back to the same handler. handleMessage gets the activity back through get() and calls
 * goToLogin, unless the activity is gone or already finishing.
 */
package com.mirafen.angel.module.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.mirafen.angel.R;
import com.mirafen.angel.base.WeakHandler;
import com.mirafen.angel.module.login.LoginActivity;

public class WelcomeActivity extends AppCompatActivity {
    private final WelcomeHandler handler = new WelcomeHandler(this);

    /**
     * Finishing after startActivity takes the welcome screen off the back stack, so Back from
     * login does not return here.
     */
    protected static void goToLogin(WelcomeActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message's what value is never read; any message that reaches handleMessage leads to
        // the login screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 1000);
    }

    private void init() {
    }

    private static class WelcomeHandler extends WeakHandler<WelcomeActivity> {
        private WelcomeHandler(WelcomeActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity activity = get();
            if (activity == null) {
                return;
            }

            // Every resume schedules another message, so this check turns later ones into no-ops
            // once the first has finished the activity.
            if (activity.isFinishing()) {
                return;
            }

            goToLogin(activity);
        }
    }
}
