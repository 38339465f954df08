/*
 * Robolectric tests of the privacy consent screen. Its agreement text carries two clickable links,
 * and each opens WebViewActivity on its own policy URL. Agreeing stores isPrivate = "0" and closes
 * the screen. Declining leads to DisagreeActivity and stores nothing; from there the user can
 * reopen the consent screen or exit.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melnetia.activity.DisagreeActivity;
import com.melnetia.activity.PrivateDialogActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivateDialogActivityTest {

    @Test
    public void agreeIsStoredAndTheLinksOpenThePolicies() {
        PrivateDialogActivity activity = Robolectric.setupActivity(PrivateDialogActivity.class);
        TextView value = activity.findViewById(R.id.tv_value);
        Spanned text = (Spanned) value.getText();
        // Exactly two ClickableSpans are expected. Each span's own text decides which URL it must
        // open, so the loop does not depend on span order.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            String words = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(value);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("《隐私政策》".equals(words) ? "http://www.autoportal.example/appfalv.php"
                    : "http://www.autoportal.example/apptreaty.php", page.getStringExtra("url"));
            assertTrue(words, "《隐私政策》".equals(words) || "《用户协议》".equals(words));
        }
        // bt2 is the agree button here, while bt1 in the next test declines.
        activity.findViewById(R.id.bt2).performClick();
        assertEquals("0", SharedPreferencesUtils.get(activity, "isPrivate", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineOpensTheScreenThatOffersTheTermsAgain() {
        PrivateDialogActivity activity = Robolectric.setupActivity(PrivateDialogActivity.class);
        activity.findViewById(R.id.bt1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisagreeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Declining leaves isPrivate unset, so the empty default comes back.
        assertEquals("", SharedPreferencesUtils.get(activity, "isPrivate", ""));

        DisagreeActivity disagree = Robolectric.buildActivity(DisagreeActivity.class, next).setup().get();
        disagree.findViewById(R.id.btn_review).performClick();
        assertEquals(PrivateDialogActivity.class.getName(),
                shadowOf(disagree).getNextStartedActivity().getComponent().getClassName());
        // A second DisagreeActivity is built from the same intent because the first has already
        // started the consent screen. Its exit button must finish it.
        DisagreeActivity leaving = Robolectric.buildActivity(DisagreeActivity.class, next).setup().get();
        leaving.findViewById(R.id.btn_exit).performClick();
        assertTrue(leaving.isFinishing());
    }
}
