/*
 * Opens the shared agreement screen for the user agreement or the privacy policy, passing it a
 * bundled asset page and a title read from a string resource; both methods build the same intent
 * and differ only in that resource and asset.
 */
package com.mirafen.angel.util;

import android.content.Context;
import android.content.Intent;

import com.mirafen.angel.R;
import com.mirafen.angel.module.common.CommonAgreementActivity;

public class AgreementNavigator {

    public static void openUserAgreement(Context context) {
        Intent intent = new Intent(context, CommonAgreementActivity.class);
        // substring(2) throws StringIndexOutOfBoundsException when the resource text is shorter
        // than two characters, and a text of exactly two characters gives an empty title.
        String titleWithPrefix = context.getResources().getText(R.string.user_agreement).toString();
        // drop the first two characters of the title
        String title = titleWithPrefix.substring(2);

        intent.putExtra("params_url", "file:///android_asset/agreement.html");
        intent.putExtra("params_title", title);
        context.startActivity(intent);
    }

    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, CommonAgreementActivity.class);
        String titleWithPrefix = context.getResources().getText(R.string.privacy_policy).toString();
        // drop the first two characters of the title
        String title = titleWithPrefix.substring(2);

        intent.putExtra("params_url", "file:///android_asset/privacy.html");
        intent.putExtra("params_title", title);
        context.startActivity(intent);
    }
}
