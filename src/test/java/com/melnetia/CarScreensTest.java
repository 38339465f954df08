/*
 * Robolectric tests of the car screens — dealers, ask for price, model detail, configuration,
 * pictures, articles and price cuts — run against the test backend. Helpers build intents from
 * string pairs, read row text through a list's adapter and detect the failed state by the retry
 * button being visible. failedStart and reloadThenOffline put the network down at a chosen moment,
 * so one request can succeed while the next one fails. Tests then assert on counts, texts, toasts,
 * started intents and what the backend stored.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.HttpUtils;
import com.melnetia.activity.AskForPriceActivity;
import com.melnetia.activity.CarDetailsActivity;
import com.melnetia.activity.CarPicActivity;
import com.melnetia.activity.ConfigureActivity;
import com.melnetia.activity.JiangJiaActivity;
import com.melnetia.activity.ModelDetailActivity;
import com.melnetia.activity.ShowImage;
import com.melnetia.activity.WenZhangActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.activity.DealerActivity;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.ProgressBarUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

    /**
     * Extras come in key/value pairs: ("city", "北京") adds one extra. An odd count throws on its
     * last key.
     */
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
        // row is a data index; adding the header count skips header views in the adapter's
        // positions. A new view is built with no convertView, not the one shown on screen.
        return ((TextView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(id)).getText().toString();
    }

    static boolean failed(android.app.Activity a) {
        // The failed state is recognised only by the retry button being visible.
        return a.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE;
    }

    /** Starts a screen without network and returns it once it shows its failed state. */
    static <T extends android.app.Activity> T failedStart(Class<T> screen, Intent intent) {
        // Built but not set up, so the screen is created, and sends its first request, inside the
        // offline block.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        Backend.offline(() -> {
            c.setup();
            Backend.until(() -> failed(c.get()));
        });
        return c.get();
    }

    /**
     * Taps a failed screen's reload with the network back and, once its request has answered, runs
     * the action offline: the requests that the answer starts fail. (Left open, the answer's
     * connection would still reach the stand-in.)
     */
    static void reloadThenOffline(android.app.Activity a, Runnable action) throws InterruptedException {
        // The pool of xUtils' static client is read through reflection so the test can see when
        // the reload's answer has been received.
        ConnectionPool pool = ReflectionHelpers.<OkHttpClient>getStaticField(HttpUtils.class, "CLIENT").connectionPool();
        a.findViewById(R.id.btn_retry).performClick();
        long end = System.nanoTime() + 20_000_000_000L;
        // Waits until at least one connection exists and all of them are idle, meaning the
        // reload's response has been read. The wait is capped at 20 seconds.
        while (pool.connectionCount() == 0 || pool.idleConnectionCount() < pool.connectionCount()) {
            assertTrue(System.nanoTime() < end);
            Thread.sleep(20);
        }
        // Closes the pooled connections so the requests that follow cannot reuse them.
        pool.evictAll();
        Backend.offline(action);
    }

    @Test
    public void dealersOfASeriesInACity() {
        DealerActivity a = Robolectric.buildActivity(DealerActivity.class,
                intent(DealerActivity.class, "chexi_id", "1", "city", "北京", "factory_id", "11")).setup().get();
        ListView list = a.findViewById(R.id.list_dealer);
        Backend.until(() -> list.getAdapter().getCount() > 0);
        // Four dealers of the series in the city; the phone is shown after the "销售电话：" label.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("北京奥迪中心", rowText(list, 0, R.id.txt_dealer_name));
        assertEquals("销售电话：010-60000001", rowText(list, 0, R.id.txt_dealer_tel));
    }

    /** Ask for price with the extras a model row puts; returns the screen once its dealers show. */
    static AskForPriceActivity askFromModelRow() {
        AskForPriceActivity a = Robolectric.buildActivity(AskForPriceActivity.class, intent(AskForPriceActivity.class,
                "chexing_id", "101", "modelName", "2025款 奥迪A4L 舒适型", "cityLocation", "上海")).setup().get();
        ListView list = a.findViewById(R.id.list_dealer);
        // Waits for child rows to be laid out, not only for an adapter, because callers tap those
        // rows.
        Backend.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return a;
    }

    static void submit(AskForPriceActivity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.edit_username)).setText(name);
        ((EditText) a.findViewById(R.id.edit_userphone)).setText(phone);
        // the clock starts anew in each test while the last click time is static: set it first
        BtnClickUtils.isFastDoubleClick();
        // Spaces this tap two seconds after the time the guard recorded just above.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(R.id.submit).performClick();
    }

    @Test
    public void askForPriceFromAModelRowStoresTheEnquiry() throws Exception {
        AskForPriceActivity a = askFromModelRow();
        ListView list = a.findViewById(R.id.list_dealer);
        // the mended order: the dealers asked for are those of the model's series in the row's city
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row selects that dealer for the enquiry.
        list.getChildAt(0).performClick();
        int before = Backend.rows("askprice").length();
        submit(a, "张三", "13812345678");
        Backend.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = Backend.rows("askprice").getJSONObject(before);
        assertEquals("101", row.getString("modelid"));
        // The selected dealer ids are sent each followed by "|": one dealer with id 6 gives "6|".
        assertEquals("6|", row.getString("dealer"));
        // The city is sent under its romanised name: 上海 becomes "shanghai".
        assertEquals("shanghai", row.getString("cityename"));
        assertEquals("13812345678", row.getString("phone"));
        // Runs the delayed tasks; the screen finishes only after them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void askForPriceRefusesAFourthDealerAndABadPhone() {
        AskForPriceActivity a = Robolectric.buildActivity(AskForPriceActivity.class, intent(AskForPriceActivity.class,
                "chexing_id", "101", "modelName", "2025款 奥迪A4L 舒适型", "cityLocation", "北京")).setup().get();
        ListView list = a.findViewById(R.id.list_dealer);
        // Waits for five laid-out rows so that the first four can be tapped.
        Backend.until(() -> list.getAdapter() != null && list.getChildCount() == 5);
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fourth selection is refused with a limit of three.
        assertEquals("不能超过3个", ShadowToast.getTextOfLatestToast());
        // a checked row recycled for the refused dealer shows it unchecked
        assertFalse(((CheckBox) list.getAdapter().getView(3, list.getChildAt(0), list).findViewById(R.id.img_rbo_ischeck)).isChecked());
        int before = Backend.rows("askprice").length();
        submit(a, "张三", "12345");
        // A five-digit number fails the phone check before anything is sent.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        submit(a, "", "13812345678");
        // The second submit has a valid phone and an empty name, so the name check's message
        // shows.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refused submit stored an enquiry.
        assertEquals(before, Backend.rows("askprice").length());
    }

    @Test
    public void askForPriceWithoutNetworkSaysSo() {
        Backend.offline(() -> {
            // The screen is opened once by model id and once by series id; both ways must fail in
            // the same manner.
            for (String[] by : new String[][] {{"chexing_id", "101"}, {"chexi_id", "1"}}) {
                // Clearing toasts keeps the second pass from matching the first pass's message.
                ShadowToast.reset();
                Robolectric.buildActivity(AskForPriceActivity.class, intent(AskForPriceActivity.class, by[0], by[1], "cityLocation", "北京")).setup();
                Backend.until(() -> "获取数据失败！请重试……".equals(ShadowToast.getTextOfLatestToast()));
                // The progress bar must also be gone once the failure is shown.
                assertFalse(ProgressBarUtils.isExist());
            }
        });
    }

    @Test
    public void modelDetailFromAModelRow() throws Exception {
        // The city is a static field on the model screen and is set before the series screen is
        // opened.
        ModelDetailActivity.cityLocation = "北京";
        ModelDetailActivity series = ModelDetailActivityTest.openSeries("1", "1", "11");
        ListView models = ModelDetailActivityTest.firstYear(series);
        // Taps the second entry of the first year's list of models.
        models.performItemClick(models.getAdapter().getView(1, null, models), 1, 1);
        Intent next = shadowOf(series).getNextStartedActivity();
        CarDetailsActivity a = Robolectric.buildActivity(CarDetailsActivity.class, next).setup().get();
        // The info layout appears only once the model has loaded.
        Backend.until(() -> a.findViewById(R.id.layout_carinfo).getVisibility() == View.VISIBLE);
        assertEquals("2025款 奥迪A4L 豪华型", text(a, R.id.txt_model_name));
        // The website price is shown in units of 万.
        assertEquals("35.13万", text(a, R.id.txt_website_price));
        ListView dealers = a.findViewById(R.id.list_dealer);
        assertEquals(4, dealers.getAdapter().getCount());
        assertEquals("北京市朝阳区东三环1号", rowText(dealers, 0, R.id.txt_dealer_address));
        // the model answers a reload and its dealer request fails: the failed state, whose reload shows the page
        CarDetailsActivity off = failedStart(CarDetailsActivity.class, next);
        reloadThenOffline(off, () -> Backend.until(() -> failed(off)));
        // This reload has the network, so the page shows.
        off.findViewById(R.id.btn_retry).performClick();
        Backend.until(() -> off.findViewById(R.id.layout_carinfo).getVisibility() == View.VISIBLE);
        // a model the server does not know ends in the failed state with its reload
        CarDetailsActivity none = Robolectric.buildActivity(CarDetailsActivity.class, next.putExtra("chexing_id", "999")).setup().get();
        Backend.until(() -> failed(none));
    }

    @Test
    public void configurationFromTheSeriesAndFromAModel() {
        ModelDetailActivity series = ModelDetailActivityTest.openSeries("1", "1", "11");
        ModelDetailActivityTest.firstYear(series);
        series.findViewById(R.id.lay_configuration).performClick();
        Intent fromSeries = shadowOf(series).getNextStartedActivity();
        ConfigureActivity a = Robolectric.buildActivity(ConfigureActivity.class, fromSeries).setup().get();
        Spinner models = a.findViewById(R.id.spin_config_model);
        assertEquals(View.VISIBLE, models.getVisibility());
        // Drop-down entry 1 is the second model of the series.
        assertEquals("2025款 奥迪A4L 豪华型", ((TextView) models.getAdapter().getDropDownView(1, null, models)).getText().toString());
        ListView rows = a.findViewById(R.id.list_config);
        Backend.until(() -> rows.getAdapter() != null);
        // The first row carries its catalog heading along with the key and the value.
        assertEquals("基本信息", rowText(rows, 0, R.id.catalog));
        assertEquals("厂商指导价", rowText(rows, 0, R.id.txt_configure_key));
        assertEquals("30.58万", rowText(rows, 0, R.id.txt_configure_value));
        // a failed config, then the reload: each model is listed once
        ConfigureActivity again = failedStart(ConfigureActivity.class, fromSeries);
        again.findViewById(R.id.btn_retry).performClick();
        Backend.until(() -> ((ListView) again.findViewById(R.id.list_config)).getAdapter() != null);
        // After a failed load and a reload, the spinner still holds two models, not a repeated
        // list.
        assertEquals(2, ((Spinner) again.findViewById(R.id.spin_config_model)).getAdapter().getCount());
        // a model's own configuration, as the model screen's 配置 opens it
        ConfigureActivity b = Robolectric.buildActivity(ConfigureActivity.class,
                intent(ConfigureActivity.class, "chexing_id", "104")).setup().get();
        ListView rows2 = b.findViewById(R.id.list_config);
        Backend.until(() -> rows2.getAdapter() != null);
        // Opened with a model id, the screen hides the model spinner.
        assertEquals(View.GONE, b.findViewById(R.id.spin_config_model).getVisibility());
        assertEquals("39.68万", rowText(rows2, 0, R.id.txt_configure_value));
        // The second row hides its catalog heading.
        assertEquals(View.GONE, rows2.getAdapter().getView(1, null, rows2).findViewById(R.id.catalog).getVisibility());
    }

    @Test
    public void picturesByCategoryOpenTheViewerAtThePicture() throws Exception {
        ModelDetailActivity series = ModelDetailActivityTest.openSeries("1", "1", "11");
        Backend.until(() -> series.findViewById(R.id.lay_pic).getVisibility() == View.VISIBLE);
        series.findViewById(R.id.lay_pic).performClick();
        Intent pics = shadowOf(series).getNextStartedActivity();
        CarPicActivity a = Robolectric.buildActivity(CarPicActivity.class, pics).setup().get();
        LinearLayout tabs = a.findViewById(R.id.tools);
        Backend.until(() -> tabs.getChildCount() > 0);
        assertEquals("奥迪A4L", text(a, R.id.txt_title));
        // The screen shows three picture categories, each as a tab; tab 1 is "内饰".
        assertEquals(3, tabs.getChildCount());
        assertEquals("内饰", ((TextView) tabs.getChildAt(1).findViewById(R.id.text)).getText().toString());
        ViewPager pager = a.findViewById(R.id.goods_pager);
        // Idling lets the pager create its page views before the grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = pager.getChildAt(0).findViewById(R.id.listView);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowImage.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the tapped picture's index and the JSON array of all three pictures
        // in the category.
        assertEquals(1, viewer.getIntExtra("picint", -1));
        assertEquals(3, new JSONArray(viewer.getStringExtra("allpic")).length());
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the third tab moves the pager to page 2.
        assertEquals(2, pager.getCurrentItem());
        // no network: the loading ends with a message
        Backend.offline(() -> {
            Robolectric.buildActivity(CarPicActivity.class, pics).setup();
            Backend.until(() -> "获取数据失败！请重试……".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Checked after the offline block, when the failed load has ended.
        assertFalse(ProgressBarUtils.isExist());
    }

    static void loadMore(ListView list) {
        android.widget.ListAdapter ad = list.getAdapter();
        // The last adapter entry is the list's footer. getView returns that footer, and
        // performClick runs its listener, which loads only if the screen enabled loading.
        ad.getView(ad.getCount() - 1, null, list).performClick();
    }

    @Test
    public void seriesArticlesArePagedAndOpenTheirPage() {
        ModelDetailActivity series = ModelDetailActivityTest.openSeries("1", "1", "11");
        Backend.until(() -> series.findViewById(R.id.lay_article).getVisibility() == View.VISIBLE);
        series.findViewById(R.id.lay_article).performClick();
        WenZhangActivity a = Robolectric.buildActivity(WenZhangActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.list_wenzhang);
        Backend.until(() -> list.getVisibility() == View.VISIBLE);
        // Two is subtracted from the count for the header and the footer, leaving three articles.
        assertEquals(3, list.getAdapter().getCount() - 2);
        loadMore(list);
        // The next page is empty: the toast shows and the count stays at three.
        Backend.until(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getCount() - 2);
        // Position 1 is the first article, because the header takes position 0; the id passed is
        // 0.
        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.auto.example/appnews/001013.html", page.getStringExtra("url"));
    }

    @Test
    public void priceCutsOfTheCityArePagedAndOpenTheirPage() {
        // Location is static state on the model screen; the price-cut screen opened from there
        // uses it.
        ModelDetailActivity.cityLocation = "北京";
        ModelDetailActivity.provinceLocation = "北京市";
        ModelDetailActivity series = ModelDetailActivityTest.openSeries("1", "1", "11");
        series.findViewById(R.id.lay_depreciate).performClick();
        JiangJiaActivity a = Robolectric.buildActivity(JiangJiaActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.list_jiangjia);
        Backend.until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(10, list.getAdapter().getCount() - 2);
        // a failed 加载更多, then the reload: page 1 once
        Backend.offline(() -> {
            loadMore(list);
            Backend.until(() -> failed(a));
        });
        // The retry runs with the network back.
        a.findViewById(R.id.btn_retry).performClick();
        Backend.until(() -> a.findViewById(R.id.load_view).getVisibility() == View.GONE);
        // Still ten rows: the first page was not appended twice.
        assertEquals(10, list.getAdapter().getCount() - 2);
        loadMore(list);
        // The second page adds one row, making eleven.
        Backend.until(() -> list.getAdapter().getCount() - 2 == 11);
        loadMore(list);
        Backend.until(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // Position 11 is the eleventh data row, after the header at 0, with id 10.
        list.performItemClick(null, 11, 10);
        assertEquals("http://www.autodeals.example/jiangjia/3011.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // another province's city has its own price cuts
        JiangJiaActivity b = Robolectric.buildActivity(JiangJiaActivity.class, intent(JiangJiaActivity.class,
                "chexi_id", "1", "city", "上海", "province", "上海市")).setup().get();
        ListView list2 = b.findViewById(R.id.list_jiangjia);
        Backend.until(() -> list2.getVisibility() == View.VISIBLE);
        // The 上海 page has a single price cut.
        assertEquals(1, list2.getAdapter().getCount() - 2);
    }
}
