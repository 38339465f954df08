/*
 * Robolectric tests of the feedback screen. submit fills the question and contact fields and taps
 * submit. The backend's feedback rows are counted before and after to show whether a row was
 * stored. A valid entry toasts 提交成功 and closes the screen after a delay; an empty question or a
 * bad contact is refused by toast and adds no row.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.melnetia.activity.QuestionActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    private QuestionActivity submit(String question, String contact) {
        QuestionActivity activity = Robolectric.setupActivity(QuestionActivity.class);
        ((EditText) activity.findViewById(R.id.edit_question)).setText(question);
        ((EditText) activity.findViewById(R.id.edit_contact)).setText(contact);
        // Each submit moves the simulated clock two seconds ahead before clicking, so successive
        // submits within one test are two seconds apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    @Test
    public void feedbackIsStoredAndTheScreenCloses() throws Exception {
        int before = Backend.rows("feedback").length();
        QuestionActivity activity = submit("刹车有异响", "13812341234");
        Backend.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray rows = Backend.rows("feedback");
        assertEquals(before + 1, rows.length());
        assertEquals("刹车有异响", rows.getJSONObject(before).getString("content"));
        // Closing is delayed, so the main looper is run three seconds forward before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyQuestionAndBadContactAreRefused() {
        int before = Backend.rows("feedback").length();
        submit("", "13812341234");
        assertEquals("请填写您的意见！", ShadowToast.getTextOfLatestToast());
        submit("好用", "not-a-contact");
        assertEquals("联系方式不正确,请重新填写！", ShadowToast.getTextOfLatestToast());
        // Neither refused submit added a row.
        assertEquals(before, Backend.rows("feedback").length());
    }
}
