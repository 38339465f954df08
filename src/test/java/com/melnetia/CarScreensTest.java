package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetia.activity.AskForPriceActivity;
import com.melnetia.activity.DealerActivity;
import com.melnetia.utils.BtnClickUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

    static Intent intent(Class<?> screen, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void dealersOfASeriesInACity() {
        DealerActivity a = Robolectric.buildActivity(DealerActivity.class,
                intent(DealerActivity.class, "chexi_id", "1", "city", "北京", "factory_id", "11")).setup().get();
        ListView list = a.findViewById(R.id.list_dealer);
        Backend.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("北京奥迪中心", rowText(list, 0, R.id.txt_dealer_name));
        assertEquals("销售电话：010-60000001", rowText(list, 0, R.id.txt_dealer_tel));
    }

    /** Ask for price with the extras a model row puts; returns the screen once its dealers show. */
    static AskForPriceActivity askFromModelRow() {
        AskForPriceActivity a = Robolectric.buildActivity(AskForPriceActivity.class, intent(AskForPriceActivity.class,
                "chexing_id", "101", "modelName", "2025款 奥迪A4L 舒适型", "cityLocation", "上海")).setup().get();
        ListView list = a.findViewById(R.id.list_dealer);
        Backend.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return a;
    }

    static void submit(AskForPriceActivity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.edit_username)).setText(name);
        ((EditText) a.findViewById(R.id.edit_userphone)).setText(phone);
        // the clock starts anew in each test while the last click time is static: set it first
        BtnClickUtils.isFastDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(R.id.submit).performClick();
    }

    @Test
    public void askForPriceFromAModelRowStoresTheEnquiry() throws Exception {
        AskForPriceActivity a = askFromModelRow();
        ListView list = a.findViewById(R.id.list_dealer);
        // the mended order: the dealers asked for are those of the model's series in the row's city
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).performClick();
        int before = Backend.rows("askprice").length();
        submit(a, "张三", "13812345678");
        Backend.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = Backend.rows("askprice").getJSONObject(before);
        assertEquals("101", row.getString("modelid"));
        assertEquals("6|", row.getString("dealer"));
        assertEquals("shanghai", row.getString("cityename"));
        assertEquals("13812345678", row.getString("phone"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void askForPriceRefusesAFourthDealerAndABadPhone() {
        AskForPriceActivity a = Robolectric.buildActivity(AskForPriceActivity.class, intent(AskForPriceActivity.class,
                "chexing_id", "101", "modelName", "2025款 奥迪A4L 舒适型", "cityLocation", "北京")).setup().get();
        ListView list = a.findViewById(R.id.list_dealer);
        Backend.until(() -> list.getAdapter() != null && list.getChildCount() == 5);
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("不能超过3个", ShadowToast.getTextOfLatestToast());
        int before = Backend.rows("askprice").length();
        submit(a, "张三", "12345");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        submit(a, "", "13812345678");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Backend.rows("askprice").length());
    }
}
