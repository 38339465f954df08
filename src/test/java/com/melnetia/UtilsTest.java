/*
 * Pins down the app's static helpers under Robolectric. It covers phone and email validation, the
 * time window of the double-click guard and the toneless pinyin spelling of city names. It also
 * covers how the city comparator treats names that start with a marker, and the thread on which
 * OkHttpUtils delivers the reply to a JSON post. The click test relies on Robolectric's shadow
 * clock, which it moves forward by hand.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.melnetia.entity.City;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.PinyinComparatorCity;
import com.melnetia.utils.TextToolUtils;
import com.melnetia.utils.ValidateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void phonesAndEmails() {
        assertTrue(ValidateUtils.isPhone("13812341234"));
        // Leading and trailing spaces are tolerated around an otherwise valid number.
        assertTrue(ValidateUtils.isPhone(" 13812341234 "));
        // Ten digits fail, and so does a leading 2; here only eleven digits starting with 1 pass.
        assertFalse(ValidateUtils.isPhone("1381234123"));
        assertFalse(ValidateUtils.isPhone("23812341234"));
        assertTrue(ValidateUtils.isEmail("li.ming@mail.example.com"));
        assertFalse(ValidateUtils.isEmail("li.ming@"));
        // A bare digit string is not an email, even though the phone check accepts the same
        // string.
        assertFalse(ValidateUtils.isEmail("13812341234"));
    }

    @Test
    public void aSecondClickSoonAfterTheFirstIsADoubleClick() {
        // Advancing first puts the clock well past any earlier stored click, so the first call
        // counts as a fresh click. The second call, at the same instant, is then a double click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertFalse(BtnClickUtils.isFastDoubleClick());
        assertTrue(BtnClickUtils.isFastDoubleClick());
        // Two seconds after the last call counts as a new click, so the double-click window ends
        // within two seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertFalse(BtnClickUtils.isFastDoubleClick());
    }

    @Test
    public void citySpellIsTonelessPinyin() {
        assertEquals("beijing", TextToolUtils.getCitySpell("北京"));
        // A null name gives an empty string rather than an exception.
        assertEquals("", TextToolUtils.getCitySpell(null));
    }

    @Test
    public void citiesUnderTheSameMarkerSortAsEquals() {
        City a = new City();
        City b = new City();
        // Any two names starting with '@' compare as equal whatever follows, and so do two names
        // starting with '#'. The second pair is passed in the other argument order.
        a.setEname("@hot");
        b.setEname("@top");
        assertEquals(0, new PinyinComparatorCity().compare(a, b));
        a.setEname("#x");
        b.setEname("#y");
        assertEquals(0, new PinyinComparatorCity().compare(b, a));
    }

    @Test
    public void postWithJsonDeliversOnTheMainThreadBeforeReturning() throws Exception {
        // The callback and the test share this list; the order of adds matters: the delivering
        // thread first, then the body.
        final List<Object> seen = new ArrayList<>();
        // The post starts on a background thread, so the test can tell whether onSuccess runs on
        // that thread or on the main looper.
        Thread worker = new Thread(() -> OkHttpUtils.getInstance().PostWithJson(
                "http://www.autoportal.example/?m=app&c=app_my_data&a=app_feedback",
                "{\"content\":\"好\",\"contact\":\"13812341234\",\"f\":\"3\"}", new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onLoadingBefore(Request request) {
                    }

                    @Override
                    public void onSuccess(Response response) {
                        try {
                            seen.add(Thread.currentThread());
                            seen.add(response.body().string());
                        } catch (Exception e) {
                            seen.add(e);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        seen.add("error " + response.code());
                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        seen.add(e);
                    }
                }));
        worker.start();
        Backend.until(() -> !worker.isAlive());
        // seen[0] is the thread that ran onSuccess and must be the main looper's thread, not the
        // worker. If onError or onFailure ran instead, the first entry is not a Thread and this
        // fails.
        assertSame(Looper.getMainLooper().getThread(), seen.get(0));
        // seen[1] is the response body, which must report code 200.
        assertTrue(seen.get(1).toString().contains("\"code\":\"200\""));
    }
}
