/*
 * Exercises the car comparison flow under Robolectric: adding cars through ComparisonActivity's
 * launch extras, checking and deleting them, picking a car through the brand, series and model
 * screens, and viewing the side-by-side configuration table. Each compare call starts a new
 * activity instance. Anything that survives between calls is therefore what the screen wrote to
 * CarType.db, which stored() reads back directly. Rows are read through freshly built adapter
 * views. follow moves from screen to screen by consuming the intent the previous screen started.
 * Lists filled from backend replies are awaited with waitForList before they are read.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetia.activity.ComparisonActivity;
import com.melnetia.activity.ComparisonCarSeriesActivity;
import com.melnetia.activity.ComparisonCarTypeActivity;
import com.melnetia.activity.ComparisonDetailActivity;
import com.melnetia.activity.RegBrandActivity;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.views.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComparisonTest {

    /** Opens the comparison list as the model screen does (its "比较" button). */
    private ComparisonActivity compare(String id, String series, String model) {
        // setup() runs the new instance through create, start and resume, so the car in the extras
        // has passed through the screen's startup handling by the time it returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComparisonActivity.class);
        intent.putExtra("chexing_id", id);
        intent.putExtra("chexi_name", series);
        intent.putExtra("chexing_name", model);
        return Robolectric.buildActivity(ComparisonActivity.class, intent).setup().get();
    }

    /**
     * Takes and removes the next recorded activity start, checks that it targets the expected
     * class, and builds that class from the same intent so its extras and flags reach the new
     * screen; with no recorded start, next is null and getComponent throws.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** Row of a list as the list builds it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a fresh row, independent of what
        // the ListView has laid out, so rows outside the visible area can be read and their
        // listeners clicked.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Collects txt_car_type in adapter order; the assertions show it as series name and model name
     * joined by a space, e.g. 奥迪A4L and 舒适型 give "奥迪A4L 舒适型".
     */
    private static List<String> listed(ComparisonActivity activity) {
        ListView list = activity.findViewById(R.id.list_comparison);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), R.id.txt_car_type));
        }
        return names;
    }

    /** chexing_id:checked of every CarType row. */
    private static List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Opens the database file read-only from the app's database path, so the checks see what
        // the screen committed rather than its in-memory list; checked reads back as the text true
        // or false, giving entries like 101:false, and ordering by id keeps the result order
        // fixed.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("CarType.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select chexing_id, checked from CarType order by id", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + ":" + c.getString(1));
        }
        c.close();
        db.close();
        return rows;
    }

    /**
     * Clicking the box of a freshly built row runs the listener the adapter bound for that
     * position; the stored rows after such clicks show the new state written to CarType.db.
     */
    private static void check(ComparisonActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_comparison);
        ((CheckBox) row(list, position).findViewById(R.id.img_rbo_ischeck)).performClick();
    }

    /**
     * These lists are filled from replies, so before the adapter exists, has rows and is shown, a
     * read would see nothing; Backend.until is handed the whole condition.
     */
    private static ListView waitForList(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        Backend.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Rows lacking the view, such as a header row, are skipped; no match fails the test instead of
     * returning -1.
     */
    private static int position(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = row(list, i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void click(ListView list, int position) {
        // Passes no row view, so the list's item click listener gets only the position and the
        // adapter's id for it.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /**
     * The first instance is discarded and only CarType.db carries the car into the second, which
     * must still show a single row; pressing Compare with nothing checked gives the 请选择车型 toast
     * and starts no screen.
     */
    @Test
    public void aCarIsListedOnceAndComparingNeedsACheckedCar() {
        compare("101", "奥迪A4L", "2025款 奥迪A4L 舒适型");
        ComparisonActivity activity = compare("101", "奥迪A4L", "2025款 奥迪A4L 舒适型");
        assertEquals(List.of("奥迪A4L 2025款 奥迪A4L 舒适型"), listed(activity));
        assertEquals(List.of("101:false"), stored());

        activity.findViewById(R.id.btn_comparison).performClick();
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Six cars fill the comparison, and the seventh launch is turned away with a toast, reaching
     * neither the list nor the database.
     */
    @Test
    public void aSeventhCarIsRefused() {
        for (int id = 101; id <= 106; id++) {
            compare(String.valueOf(id), "车系", "车型" + id);
        }
        ComparisonActivity activity = compare("110", "宝马3系", "2025款 宝马3系 舒适型");
        assertEquals("不能超过6个对比车型", ShadowToast.getTextOfLatestToast());
        assertEquals(6, listed(activity).size());
        assertFalse(listed(activity).contains("宝马3系 2025款 宝马3系 舒适型"));
        assertEquals(6, stored().size());
        assertFalse(stored().contains("110:false"));
    }

    @Test
    public void checkedCarsAreDeletedFromTheListAndTheDatabase() {
        compare("101", "奥迪A4L", "舒适型");
        // left by the system back key, which skips the reset
        check(compare("110", "宝马3系", "舒适型"), 0);
        // Rows keep the order the cars were added in (101, 110, 116), as the final list shows, so
        // position 1 here is 110; the box checked on the previous screen was 101, and the stored
        // rows below show it unchecked again.
        ComparisonActivity activity = compare("116", "雅阁", "舒适型");
        check(activity, 1);
        // a checked row's box recycled for an unchecked car: the checked car stays checked
        ListView list = activity.findViewById(R.id.list_comparison);
        // Binds row 0 (car 101) into the view built for checked row 1; the stored rows that follow
        // show that the rebinding changed neither car's flag.
        list.getAdapter().getView(0, row(list, 1), list);
        assertEquals(List.of("101:false", "110:true", "116:false"), stored());
        // Delete removes only the checked car, from both the adapter and the database, and keeps
        // the others in order.
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(List.of("奥迪A4L 舒适型", "雅阁 舒适型"), listed(activity));
        assertEquals(List.of("101:false", "116:false"), stored());

        ((CheckBox) activity.findViewById(R.id.img_rbo_allcheck)).performClick();
        // The all-check box marks every listed car checked in the database, so the next delete
        // empties both.
        assertEquals(List.of("101:true", "116:true"), stored());
        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(List.of(), listed(activity));
        assertEquals(List.of(), stored());
    }

    @Test
    public void aCarPickedByBrandSeriesAndModelIsAddedToTheComparison() {
        ComparisonActivity comparison = compare("101", "奥迪A4L", "2025款 奥迪A4L 舒适型");
        // The title's right-hand button starts the brand picker, and the chosen model returns as a
        // ComparisonActivity intent whose list must hold both the earlier car and the new one.
        comparison.findViewById(R.id.txt_title_right).performClick();

        RegBrandActivity brands = follow(comparison, RegBrandActivity.class);
        ListView brandList = waitForList(brands, R.id.list_brand);
        click(brandList, 0);  // 表头：不开页
        click(brandList, position(brandList, R.id.txt_brand_name, "本田"));

        // follow takes only the next start, so if the header click had started a screen, its
        // intent would come first and the class check would fail.
        ComparisonCarSeriesActivity series = follow(brands, ComparisonCarSeriesActivity.class);
        // The brand picked reaches the series screen as its title.
        assertEquals("本田", ((TextView) series.findViewById(R.id.txt_title)).getText().toString());
        ListView seriesList = waitForList(series, R.id.list_series);
        assertEquals(2, seriesList.getAdapter().getCount());
        click(seriesList, position(seriesList, R.id.txt_brand_isSaling_name, "思域"));

        ComparisonCarTypeActivity models = follow(series, ComparisonCarTypeActivity.class);
        ListView modelList = waitForList(models, R.id.list_series);
        assertEquals(3, modelList.getAdapter().getCount());
        int pick = position(modelList, R.id.txt_model_name, "2025款 思域 豪华型");
        assertEquals("15.34万", text(row(modelList, pick), R.id.txt_model_Price));
        click(modelList, pick);

        Intent back = shadowOf(models).getNextStartedActivity();
        // With CLEAR_TOP the system returns to an existing ComparisonActivity and finishes the
        // screens above it; here the test builds the intent into a new instance itself, and its
        // list comes back from CarType.db.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ComparisonActivity again = Robolectric.buildActivity(ComparisonActivity.class, back).setup().get();
        assertEquals(List.of("奥迪A4L 2025款 奥迪A4L 舒适型", "思域 2025款 思域 豪华型"), listed(again));
        assertTrue(models.isFinishing());
    }

    @Test
    public void brandsAreGroupedByLetterAndTheSideBarJumpsToALetter() {
        RegBrandActivity brands = Robolectric.setupActivity(RegBrandActivity.class);
        // Position 0 is a header row, so the scan starts at 1. A row shows its letter only when it
        // opens a group, and hidden rows inherit the previous one; letters may not go backwards,
        // so A, A, B passes and B, A fails.
        ListView list = waitForList(brands, R.id.list_brand);
        // header row, then the brands in letter order with one heading per letter
        List<String> headings = new ArrayList<>();
        String last = "";
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            TextView catalog = row(list, i).findViewById(R.id.catalog);
            String letter = catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : last;
            assertTrue(letter.compareTo(last) >= 0);
            if (!letter.equals(last)) {
                headings.add(letter);
            }
            last = letter;
        }
        assertEquals(List.of("A", "B", "C", "D", "F", "J", "L", "M", "R", "S", "T", "W", "X"), headings);

        SideBar sideBar = brands.findViewById(R.id.sideBar);
        // Idling lets posted layout run, so the side bar has a real height before the touch point
        // is computed from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int j = List.of(SideBar.LETTERS).indexOf("J");
        // Aims at the middle of J's slot: with the bar cut into LETTERS.length equal slots, slot j
        // spans height*j/length to height*(j+1)/length.
        float y = sideBar.getHeight() * (j + 0.5f) / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The jump goes through the main looper, so it is idled again before the first visible
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int first = position(list, R.id.txt_brand_name, "吉利");
        // The first 吉利 row must be at the top and carry the J heading, so 吉利 opens the J group.
        assertEquals(first, list.getFirstVisiblePosition());
        assertEquals("J", text(row(list, first), R.id.catalog));
    }

    /** Checks two listed cars and opens the comparison table. */
    private ComparisonDetailActivity compareTwoCars() {
        compare("101", "奥迪A4L", "2025款 奥迪A4L 舒适型");
        ComparisonActivity activity = compare("110", "宝马3系", "2025款 宝马3系 舒适型");
        // Adding order puts 101 at position 0 and 110 at position 1.
        check(activity, 0);
        check(activity, 1);
        activity.findViewById(R.id.btn_comparison).performClick();
        return follow(activity, ComparisonDetailActivity.class);
    }

    @Test
    public void twoCheckedCarsOpenTheirConfigurationsSideBySide() {
        ComparisonDetailActivity detail = compareTwoCars();
        // text takes a View, so the window's decor view serves as the root for views in the
        // activity's layout.
        assertEquals("奥迪A4L 2025款 奥迪A4L 舒适型", text(detail.getWindow().getDecorView(), R.id.txt_car_name1));
        assertEquals("宝马3系 2025款 宝马3系 舒适型", text(detail.getWindow().getDecorView(), R.id.txt_car_name2));
        // Only two cars were checked, so the third name column stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.txt_car_name3).getVisibility());
        ListView table = waitForList(detail, R.id.hlistview_scroll_list);
        // Nine rows for the two cars; row 0 opens the 基本信息 section and row 3 opens 车身.
        assertEquals(9, table.getAdapter().getCount());

        // Each value column follows the name columns above it, and the third value is hidden like
        // the third name.
        View price = row(table, 0);
        assertEquals("基本信息", text(price, R.id.catalog));
        assertEquals(View.VISIBLE, price.findViewById(R.id.item_configure).getVisibility());
        assertEquals("厂商指导价", text(price, R.id.item_titlev));
        assertEquals("30.58万", text(price, R.id.item_datav1));
        assertEquals("29.99万", text(price, R.id.item_datav2));
        assertEquals(View.GONE, price.findViewById(R.id.item_datav3).getVisibility());

        // item_configure is shown on row 0, where a section starts, and hidden on row 1 inside the
        // same section.
        assertEquals(View.GONE, row(table, 1).findViewById(R.id.item_configure).getVisibility());
        View length = row(table, 3);
        assertEquals("车身", text(length, R.id.catalog));
        assertEquals("长度(mm)", text(length, R.id.item_titlev));
        assertEquals("4800", text(length, R.id.item_datav2));
    }

    @Test
    public void aFailedConfigRequestEndsTheLoadingWithAMessage() {
        // Inside Backend.offline the configuration request fails; the wait ends on the failure
        // toast, after which the loading indicator must be gone rather than left on screen.
        Backend.offline(() -> {
            compareTwoCars();
            Backend.until(() -> "获取数据失败！请重试……".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ProgressBarUtils.isExist());
    }

    @Test
    public void theTitleAndEveryRowScrollTogether() {
        ComparisonDetailActivity detail = compareTwoCars();
        ListView table = waitForList(detail, R.id.hlistview_scroll_list);
        // Idling gives the table time to lay out its child rows, which getChildAt depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View dragged = table.getChildAt(2).findViewById(R.id.item_chscroll_scroll);
        long now = SystemClock.uptimeMillis();
        // The touch comes before scrollTo, so row 2's scroller changes position while it is being
        // touched, as in a drag.
        dragged.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        dragged.scrollTo(15, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the others follow with smoothScrollTo, which advances as the screen is drawn
        detail.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        // Neither the title scroller nor row 0 was touched, yet both must end at the dragged row's
        // x of 15.
        assertEquals(15, detail.findViewById(R.id.item_scroll_title).getScrollX());
        assertEquals(15, table.getChildAt(0).findViewById(R.id.item_chscroll_scroll).getScrollX());
    }
}
