/*
 * Checks the about screens. AboutUsActivity shows the version and contact details from the
 * backend, and two of its rows open the agreement pages through CommonAgreementActivity extras.
 * AboutAngelActivity shows the backend's text under its title.
 */
package com.mirafen.angel.module.mine.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.module.common.CommonAgreementActivity;

import org.junit.Test;

public class AboutActivitiesTest extends AppTestSupport {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Version, the backend's contacts, and the two rows opening the agreement pages. */
    @Test
    public void aboutUs() {
        final AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("Version 1.0.0", text(about, R.id.tv_about_us_version));
        // The contacts arrive from the backend, so the phone field filling is taken as the signal
        // that all of them are loaded.
        waitFor(() -> text(about, R.id.tv_phone).length() > 0);
        assertEquals("安心养老服务", text(about, R.id.tv_wechat_account));
        assertEquals("400-800-1234", text(about, R.id.tv_phone));
        assertEquals("service@anxinyanglao.example.com", text(about, R.id.tv_email));
        assertEquals("http://www.anxinyanglao.example.com", text(about, R.id.tv_website));
        // The wechat row opens the user agreement and the phone row the privacy policy, as the
        // extras below assert.
        about.findViewById(R.id.layout_wechat).performClick();
        Intent i = nextStarted(about, CommonAgreementActivity.class);
        assertEquals("file:///android_asset/agreement.html", i.getStringExtra("params_url"));
        assertEquals("用户协议", i.getStringExtra("params_title"));
        about.findViewById(R.id.layout_phone).performClick();
        i = nextStarted(about, CommonAgreementActivity.class);
        assertEquals("file:///android_asset/privacy.html", i.getStringExtra("params_url"));
        assertEquals("隐私政策", i.getStringExtra("params_title"));
    }

    /** Started by the host, it shows the backend's angel text. */
    @Test
    public void aboutAngel() {
        final AboutAngelActivity angel = start(AboutAngelActivity.class);
        // The content is loaded asynchronously, so the test waits for its known opening before
        // checking the title.
        waitFor(() -> text(angel, R.id.tv_aboutangel_content).startsWith("“天使”"));
        assertEquals("关于天使", text(angel, R.id.tvTitle));
    }
}
