/*
 * Tests tjDetailActivity, opened with a car model id and a brand name as extras: it loads an offer
 * card and offers a sign-up form that checks name and phone before posting. open waits until the
 * dealer text is filled, which is taken as the card having loaded. submit fills both fields and
 * moves the clock two seconds before tapping, so the click guard never sees a double click.
 * Sign-ups are read back from Backend's tejia_baoming rows, which are counted before and after
 * each submit to show what was or was not stored.
 */
package com.melnetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetia.Backend;
import com.melnetia.R;

import com.melnetia.utils.BtnClickUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The special-price car detail, started as a special-price row starts it. */
@RunWith(RobolectricTestRunner.class)
public class TjDetailActivityTest {

    /** Each test starts like a new app process: no earlier click (the clock restarts per test). */
    @Before
    public void noEarlierClick() throws Exception {
        // Resetting to 0 keeps a click time stored by an earlier test, possibly later than this
        // test's fresh clock, from turning the first tap here into a double click.
        java.lang.reflect.Field last = BtnClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    private tjDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tjDetailActivity.class);
        intent.putExtra("chexing_id", "101");
        intent.putExtra("brand_name", "奥迪");
        tjDetailActivity activity = Robolectric.buildActivity(tjDetailActivity.class, intent).setup().get();
        TextView dealer = activity.findViewById(R.id.txt_dealer);
        // Only a non-empty dealer text counts as a loaded card; every later check reads views
        // filled by the same reply.
        Backend.until(() -> dealer.getText().length() > 0);
        return activity;
    }

    private static String text(tjDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void submit(tjDetailActivity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.edit_name)).setText(name);
        ((EditText) a.findViewById(R.id.edit_phone)).setText(phone);
        // Two seconds between taps keeps each submit outside the double-click window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void cardShowsAndSignUpIsStored() throws Exception {
        tjDetailActivity a = open();
        assertEquals("奥迪", text(a, R.id.txt_title));
        assertEquals("奥迪A4L 2025款 奥迪A4L 舒适型", text(a, R.id.txt_model));
        assertEquals("30.58万", text(a, R.id.txt_price));
        assertEquals("26.58万", text(a, R.id.txt_discount_price));
        assertEquals("限购：5台", text(a, R.id.txt_count));
        assertEquals("杭州奥迪之星汽车销售服务有限公司", text(a, R.id.txt_dealer));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_submit).getVisibility());

        // Counting rows first lets the test find its own new row at index `before`, whatever
        // earlier tests stored.
        int before = Backend.rows("tejia_baoming").length();
        submit(a, "张三", "13812341234");
        Backend.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = Backend.rows("tejia_baoming").getJSONObject(before);
        assertEquals("张三", row.getString("name"));
        assertEquals("13812341234", row.getString("phone"));
        assertEquals("101", row.getString("modelid"));
        // The stored dealer is an id, not the dealer name shown on the card.
        assertEquals("501", row.getString("dealer"));
        // A successful sign-up finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyNameAndBadPhoneAreRefused() {
        tjDetailActivity a = open();
        int before = Backend.rows("tejia_baoming").length();
        // A name of only a space counts as empty.
        submit(a, " ", "13812341234");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Five digits fail the phone check; both refusals show their toast at once, without
        // waiting.
        submit(a, "张三", "12345");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither refused submit added a row.
        assertEquals(before, Backend.rows("tejia_baoming").length());
    }
}
