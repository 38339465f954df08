/*
 * Hosts Fragment_findcar in a bare FragmentActivity and checks its brand list, letter index, hot
 * series tiles, a brand's series popup, and the condition filter with its paged results screen.
 * openTab sets the controller and activity fields that the other helpers read, so each test calls
 * it first. Lists are read through freshly built adapter rows, and screen starts are awaited with
 * nextStarted. Failures are produced inside Backend.offline, and ProgressBarUtils.isExist is
 * checked so a failed or abandoned request leaves no progress dialog behind.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnetia.activity.FilterResultActivity;
import com.melnetia.activity.ModelDetailActivity;
import com.melnetia.fragment.findcar.Fragment_findcar;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.views.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 找车 tab, hosted as MainActivity hosts it: brands, hot series, a brand's series, the condition filter. */
@RunWith(RobolectricTestRunner.class)
public class FindcarTest {
    /**
     * Kept so a test can drive the host's lifecycle, such as destroying it while a request is out.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    private ListView openTab() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        // commitNow attaches the fragment and creates its view before returning, so the wait below
        // covers only the brand data arriving.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment_findcar()).commitNow();
        Backend.until(() -> {
            ListView list = activity.findViewById(R.id.list_brand);
            return list != null && list.getAdapter() != null;
        });
        return activity.findViewById(R.id.list_brand);
    }

    private Intent nextStarted() {
        // A one-element array lets the lambda keep the intent it took; getNextStartedActivity
        // removes the start it returns, so the value must be saved when the condition first holds.
        Intent[] next = new Intent[1];
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(id);
            // Gives null when the row lacks the view (the header row), an empty string when the
            // view is hidden, and the text otherwise; a brand that is not first in its letter
            // group yields the empty string.
            out.add(t == null ? null : t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
        }
        return out;
    }

    @Test
    public void brandsByLetterWithIndexAndHotSeriesTiles() {
        ListView list = openTab();
        // 表头之后按字母分组，每组第一行显示字母
        List<String> letters = texts(list, R.id.catalog);
        // Twenty-one rows including the header: after the header come A, then B followed by four
        // more B brands, then C, D, F and a second F brand.
        assertEquals(21, letters.size());
        assertEquals(Arrays.asList(null, "A", "B", "", "", "", "", "C", "D", "F", ""), letters.subList(0, 11));
        assertEquals(Arrays.asList("丰田", "福特"), texts(list, R.id.txt_brand_name).subList(9, 11));
        View sideBar = activity.findViewById(R.id.sideBar);
        // 6.5/27 of the height is the middle of the seventh of 27 equal slots, the slot this test
        // expects to be F; idling then applies the jump.
        float y = sideBar.getHeight() * 6.5f / 27;  // "F"
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 9 is 丰田, the first F brand, as the names checked above show.
        assertEquals(9, list.getFirstVisiblePosition());

        ViewGroup hot = activity.findViewById(R.id.layout_hot);
        // Six tiles; clicking the third, 宝马3系, opens ModelDetailActivity with that series' ids and
        // brand name as extras.
        assertEquals(6, hot.getChildCount());
        assertEquals("宝马3系", ((TextView) hot.getChildAt(2).findViewById(R.id.txt_hotbrand)).getText().toString());
        hot.getChildAt(2).performClick();
        Intent detail = nextStarted();
        assertEquals(ModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("chexi_id"));
        assertEquals("21", detail.getStringExtra("factoryid"));
        assertEquals("宝马", detail.getStringExtra("brand_name"));
    }

    @Test
    public void brandPopupListsSeriesOnSaleAndAll() throws InterruptedException {
        ListView list = openTab();
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));  // 表头：不开弹窗
        int audi = texts(list, R.id.txt_brand_name).indexOf("奥迪");
        list.performItemClick(null, audi, list.getAdapter().getItemId(audi));
        // The latest popup window is the one the Audi row click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView series = popup.getContentView().findViewById(R.id.list_findcar_brand);
        // The series list is filled from a reply, so its count is awaited; the on-sale view lists
        // two Audi series.
        Backend.until(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("奥迪A4L", "奥迪Q5L"), texts(series, R.id.txt_brand_isSaling_name));

        // 在售的回复未到就切到全部：只列全部的车系
        popup.getContentView().findViewById(R.id.btn_findcar_brand_selling).performClick();
        popup.getContentView().findViewById(R.id.btn_findcar_brand_all).performClick();
        // A real-time sleep gives the on-sale reply asked for by the first click time to arrive,
        // and the list must still end on the three series of the all view.
        Thread.sleep(300);
        Backend.until(() -> series.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("奥迪A4L", "奥迪Q5L", "奥迪A8"), texts(series, R.id.txt_brand_isSaling_name));
        // Item 2 is the third series, which appears only in the all view.
        series.performItemClick(null, 2, 2);
        Intent detail = nextStarted();
        assertEquals(ModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("chexi_id"));
        assertEquals("1", detail.getStringExtra("pinpai_id"));
        assertEquals("奥迪", detail.getStringExtra("brand_name"));

        // 车系请求失败：进度框关掉，并有提示
        Backend.offline(() -> {
            popup.getContentView().findViewById(R.id.btn_findcar_brand_selling).performClick();
            Backend.until(() -> !ProgressBarUtils.isExist());
        });
        assertEquals("获取数据失败请重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * index is the child position inside the RadioGroup, and that child must be a RadioButton.
     */
    private void choose(int group, int index) {
        ((RadioButton) ((RadioGroup) activity.findViewById(group)).getChildAt(index)).performClick();
    }

    private void submit() {
        // Moves the Robolectric clock two seconds ahead before each press, so presses within one
        // test are at least two seconds apart on the app's clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void conditionFilterShowsMatchingSeriesPageByPage() {
        openTab();
        activity.findViewById(R.id.txt_findcar_tab2).performClick();
        choose(R.id.layout_price, 5);   // 25-40万
        choose(R.id.layout_jibie, 3);   // 中型
        submit();
        Intent results = nextStarted();
        assertEquals(FilterResultActivity.class.getName(), results.getComponent().getClassName());
        // The chosen radio positions are sent as they stand in param: the sixth price button gives
        // price=5 and the fourth level button level=3.
        assertEquals("&price=5&level=3", results.getStringExtra("param"));

        FilterResultActivity screen = Robolectric.buildActivity(FilterResultActivity.class, results).setup().get();
        XListView list = screen.findViewById(R.id.list_filter_result);
        // Besides the results, the adapter holds two extra items: names are read from positions 1
        // to 4, and the last item acts as the load-more row, so 3 + 2 is a first page of three
        // series.
        Backend.until(() -> list.getAdapter().getCount() == 3 + 2);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();  // 加载更多
        Backend.until(() -> list.getAdapter().getCount() == 4 + 2);
        List<String> names = texts(list, R.id.txt_filter_name).subList(1, 5);
        assertEquals(Arrays.asList("奥迪A4L", "宝马3系", "奔驰C级", "沃尔沃S60"), names);
        assertEquals("参考价：30.58-39.68万", texts(list, R.id.txt_filter_price).get(1));
        // 加载更多失败后重新加载：只列第 1 页
        View retry = screen.findViewById(R.id.btn_retry);
        // The failed load-more brings up btn_retry, and pressing it reloads from page 1, so the
        // count returns to three results instead of keeping the fourth.
        Backend.offline(() -> {
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            Backend.until(() -> retry.getVisibility() == View.VISIBLE);
        });
        retry.performClick();
        // load_view going away marks the reload as finished.
        Backend.until(() -> screen.findViewById(R.id.load_view).getVisibility() == View.GONE);
        assertEquals(3 + 2, list.getAdapter().getCount());

        choose(R.id.layout_price, 1);   // 8万以下
        choose(R.id.layout_jibie, 8);   // SUV
        submit();
        // A filter with no match only shows a toast and opens no results screen.
        Backend.until(() -> "没有符合条件的数据，请重试……".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // 提交失败：进度框关掉，按钮可再按
        Backend.offline(() -> {
            submit();
            Backend.until(() -> !ProgressBarUtils.isExist());
        });
        assertEquals("获取数据失败请重试", ShadowToast.getTextOfLatestToast());
        // After a failed submit the button accepts presses again.
        assertTrue(activity.findViewById(R.id.btn_submit).isClickable());
    }

    @Test
    public void leavingWhileTheFilterIsSentNeitherCrashesNorLeavesTheLetterOverlay() {
        openTab();
        activity.findViewById(R.id.txt_findcar_tab2).performClick();
        // Destroys the host while the filter request is still out; once the progress dialog is
        // gone, WindowManagerGlobal must hold no views, so no dialog or letter overlay outlives
        // the activity and the late reply must not throw.
        submit();
        controller.destroy();
        Backend.until(() -> !ProgressBarUtils.isExist());
        assertEquals(List.of(), WindowManagerGlobal.getInstance().getWindowViews());
    }
}
