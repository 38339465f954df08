/*
 * Drives MainActivity: its four tabs and home feed, the privacy consent screen, and the version
 * check. launch(true) writes isPrivate as "0" before setup, the state these tests treat as consent
 * already given; launch(false) leaves it unset. publish sends a form or a DELETE to the local
 * app_version endpoint and requires HTTP 200, and unpublish deletes the record after every test,
 * so a published version never reaches the next test.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnetia.activity.MainActivity;
import com.melnetia.activity.PrivateDialogActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.fragment.discount.Fragment_discount;
import com.melnetia.fragment.findcar.Fragment_findcar;
import com.melnetia.fragment.findcar.Fragment_findcar_filter;
import com.melnetia.fragment.main.Fragment_main;
import com.melnetia.fragment.set.Fragment_set;
import com.melnetia.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch(boolean consented) throws Exception {
        if (consented) {
            SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "isPrivate", "0");
        }
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static void publish(String method, String form) throws Exception {
        // Sends the request through HttpURLConnection; the body is written only when a form is
        // given, and any status other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/_stub/app_version").openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @After
    public void unpublish() throws Exception {
        publish("DELETE", null);
    }

    @Test
    public void fourTabsAndTheHomeFeed() throws Exception {
        MainActivity activity = launch(true);
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        String[] labels = {"首页", "找车", "优惠", "我的"};
        Class<?>[] pages = {Fragment_main.class, Fragment_findcar.class, Fragment_discount.class, Fragment_set.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.foot_tab)).getText());
        }
        // Waits until the home feed list has more than three adapter items.
        Backend.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ListView feed = activity.findViewById(R.id.list_newcar);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getCount() > 3;
        });
        // 找车 clears the flag, another tab sets it; leaving 找车 the filter page uses it up (onPause)
        int[] order = {1, 2, 3, 0, 1};
        // Expected value of Fragment_findcar_filter.flag after each click in order; for example,
        // after tabs 2, 3 and 0 it stays true until 找车 is shown again.
        boolean[] flag = {false, false, true, true, false};
        for (int k = 0; k < order.length; k++) {
            int i = order[k];
            tabs.getChildTabViewAt(i).performClick();
            // One settling pass after each click, before the fragment looked up by its label tag
            // is checked.
            Backend.until(() -> true);
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(labels[i]);
            assertTrue(pages[i].isInstance(shown) && shown.isVisible());
            assertEquals(flag[k], Fragment_findcar_filter.flag);
        }
    }

    @Test
    public void privacyConsentOpensUntilAgreed() throws Exception {
        // No isPrivate value is stored, so MainActivity starts PrivateDialogActivity.
        MainActivity first = launch(false);
        Intent consent = shadowOf(first).getNextStartedActivity();
        assertEquals(PrivateDialogActivity.class.getName(), consent.getComponent().getClassName());
        PrivateDialogActivity dialog = Robolectric.buildActivity(PrivateDialogActivity.class, consent).setup().get();
        // bt2 is the agree button here: after it, a new MainActivity starts either nothing or
        // something other than the consent screen.
        dialog.findViewById(R.id.bt2).performClick();
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        Intent started = shadowOf(next).getNextStartedActivity();
        assertTrue(started == null || !PrivateDialogActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void newerVersionOffersItsPageAndTheSameVersionNothing() throws Exception {
        // Publishes version 9 with its page URL and content; the dialog must show the name in its
        // title and the content split onto two lines.
        publish("POST", "vision=9&URL=http%3A%2F%2Fwww.autoportal.example%2Fapp%2Fv9.html&mode=1&name=9.0&content=%E6%9B%B4%E5%BF%AB+%E6%9B%B4%E7%A8%B3");
        MainActivity activity = launch(true);
        View overlay = activity.findViewById(R.id.dialogRoot);
        Backend.until(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("9.0版本更新内容", ((TextView) activity.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("更快\n更稳", ((TextView) activity.findViewById(R.id.dialogText)).getText().toString());
        // Tapping the single button opens the version's page in WebViewActivity and hides the
        // overlay.
        activity.findViewById(R.id.singleBtnLayout).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.autoportal.example/app/v9.html", page.getStringExtra("url"));
        assertEquals(View.GONE, overlay.getVisibility());

        publish("DELETE", null);
        // With the record deleted and the installed versionCode set to 2, the check must find no
        // newer version; the test waits 3 seconds of wall time and then requires the overlay to
        // stay hidden.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        MainActivity same = launch(true);
        long end = System.currentTimeMillis() + 3000;
        Backend.until(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, same.findViewById(R.id.dialogRoot).getVisibility());
    }
}
