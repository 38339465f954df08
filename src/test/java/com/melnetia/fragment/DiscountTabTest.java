/*
 * Drives Fragment_discount in a bare FragmentActivity through its two pages: a news list picked by
 * city, and a special-price car list narrowed by five filter buttons. host can grant the location
 * permission and store a city before adding the fragment. The helpers open the popup behind a
 * button, wait for its list, tap the header as a finger would and pick an entry by name, checking
 * that no popup window is left behind. CityGeocoder shadows Geocoder, so a GPS fix resolves to
 * whatever locality the test sets. Results arrive asynchronously, so each read is preceded by a
 * Backend.until on the city label, the row count or a notice.
 */
package com.melnetia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnetia.Backend;
import com.melnetia.R;
import com.melnetia.activity.tjDetailActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.entity.City;
import com.melnetia.fragment.discount.Fragment_discount;
import com.melnetia.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The 优惠 tab (Fragment_discount) hosted in a plain FragmentActivity, as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiscountTabTest.CityGeocoder.class)
public class DiscountTabTest {

    /** Geocoder answering the locality the test sets for any place. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static and shared by every shadowed Geocoder; it stays null until a test sets it.
         */
        static String locality;

        @Implementation
        protected static boolean isPresent() {
            // Reporting the service as present lets callers that check isPresent go on to
            // reverse-geocode.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLatitude(lat);
            a.setLongitude(lng);
            a.setLocality(locality);
            return Collections.singletonList(a);
        }
    }

    /**
     * Kept so that a test can drive the lifecycle past resume, as the leaving test does with
     * pause, stop and destroy.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    private FragmentActivity host(String location) throws Exception {
        if (location != null) {
            // With a city given, the permission is granted and the city stored before the fragment
            // starts; with null, the test goes through the permission note and the request itself.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "location", location);
        }
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new Fragment_discount()).commitNow();
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static ListAdapter data(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps header and footer adapters so counts and positions cover data rows only; a plain
        // adapter is returned as is.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String field(ListView list, int row, String key) {
        // Rows are Maps; a missing key comes back as the text "null" rather than throwing.
        return String.valueOf(((Map<?, ?>) data(list).getItem(row)).get(key));
    }

    private static void click(ListView list, int position) {
        // performItemClick takes a ListView position, which counts header rows, so data row 0 is
        // position 1 when the list has one header.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The windows on show: the activity's, popups and overlays. */
    private int windows() {
        // The shadow window manager lists every attached view, so a popup still showing adds one
        // to this count.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size();
    }

    /** Taps a list's header row as a finger does; a city list's header is a label, no city. */
    private static void tapHeader(ListView list) {
        Backend.until(() -> list.getChildCount() > 0);
        // Waits for the first row to be laid out, then sends a down and an up at its vertical
        // middle.
        float y = list.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling a second lets the tap's posted click run, so any reaction to the label happens
        // before the real pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the city picker of the news page and picks a city by name. */
    private void pickNewsCity(String name) {
        // Window count before opening, to prove the picker is gone after the pick.
        int shown = windows();
        view(R.id.txt_city).performClick();
        ListView cities = popup().getContentView().findViewById(R.id.list_situation_city);
        // Twelve cities are expected in this picker before it is used.
        Backend.until(() -> cities.getAdapter() != null && data(cities).getCount() == 12);
        tapHeader(cities);
        // Starts at 1 because position 0 is the header label, whose item is not a City.
        for (int p = 1; p < cities.getCount(); p++) {
            if (name.equals(((City) cities.getItemAtPosition(p)).getName())) {
                click(cities, p);
                assertEquals("a closed picker leaves no window", shown, windows());
                return;
            }
        }
        throw new AssertionError("no city " + name);
    }

    private void waitNews(String city, int rows) {
        Backend.until(() -> {
            TextView label = view(R.id.txt_city);
            ListView list = view(R.id.list_situation);
            // Checking label and row count together keeps the previous city's list from passing
            // for the new one.
            return label != null && city.equals(label.getText().toString()) && data(list).getCount() == rows;
        });
    }

    @Test
    public void newsFollowTheLocatedCityAndThePicker() throws Exception {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Any coordinates do, since CityGeocoder answers 杭州市 for every fix.
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CityGeocoder.locality = "杭州市";
        // Without the permission, the fragment first shows a note explaining the permission.
        host(null);

        TextView note = ShadowDialog.getLatestDialog().findViewById(R.id.txt_title);
        assertEquals("权限使用说明", note.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests, so the grant is made on the shadow
        // application and the result handed to the activity by hand; FragmentActivity passes it on
        // to the fragment.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The geocoded 杭州市 is stored without its trailing 市.
        assertEquals("杭州", SharedPreferencesUtils.get(activity, "location", ""));
        waitNews("杭州", 3);
        ListView list = view(R.id.list_situation);
        assertEquals("奥迪A4L杭州优惠5万", field(list, 0, "title"));

        pickNewsCity("上海");
        waitNews("上海", 3);
        assertEquals("宝马X5上海现车直降", field(list, 0, "title"));

        // Position 1 is the first data row (after one header), so the started url must equal row
        // 0's link.
        click(list, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(field(list, 0, "link"), started.getStringExtra("url"));
    }

    @Test
    public void newsFallBackToTheCapitalThenToTheWholeCountry() throws Exception {
        // 宁波 has no news, so the page falls back to the province capital 杭州 and says so in a
        // toast.
        host("宁波");
        waitNews("杭州", 3);
        assertTrue(ShadowToast.showedToast("您所定位城市没有相关降价信息，已为您自动定位到省会城市"));

        // Picking 郑州 ends at 全国 with ten rows, and the toast names the whole country.
        pickNewsCity("郑州");
        waitNews("全国", 10);
        assertTrue(ShadowToast.showedToast("您所定位城市没有相关降价信息，已为您自动定位到全国"));
    }

    /** The result list on show (exactly one of the three). */
    private ListView shown() {
        ListView shown = null;
        for (int id : new int[]{R.id.list_bargain, R.id.list_bargain_brand, R.id.list_bargain_common}) {
            ListView l = view(id);
            // A list counts as shown only if both it and its parent are VISIBLE, since a list can
            // be hidden through its container.
            if (l != null && l.getVisibility() == View.VISIBLE && l.getParent() instanceof View
                    && ((View) l.getParent()).getVisibility() == View.VISIBLE) {
                // The helpers assume a single result list, so two lists that both qualify fail the
                // test at once.
                assertTrue("two result lists on show", shown == null);
                shown = l;
            }
        }
        return shown;
    }

    private void waitCars(int rows) {
        Backend.until(() -> {
            ListView l = shown();
            return l != null && l.getAdapter() != null && data(l).getCount() == rows;
        });
    }

    /** Opens a filter button's popup and picks the entry by its name (rows -1: no wait for results). */
    private void pick(int button, String name, int rows) {
        int shown = windows();
        view(button).performClick();
        ListView entries = popup().getContentView().findViewById(R.id.list_pop_tejia);
        Backend.until(() -> entries.getAdapter() != null && data(entries).getCount() > 0);
        // Only popups with a header get the header tap; without one, entries start at position 0.
        if (entries.getHeaderViewsCount() > 0) {
            tapHeader(entries);
        }
        for (int p = 0; p < entries.getCount(); p++) {
            Object e = entries.getItemAtPosition(p);
            // Header positions have no item, so they are skipped.
            if (e == null) {
                continue;
            }
            // City popups hold City objects; the other filters hold Maps with the shown text under
            // spin_name.
            String text = e instanceof City ? ((City) e).getName() : String.valueOf(((Map<?, ?>) e).get("spin_name"));
            if (name.equals(text)) {
                click(entries, p);
                assertEquals("a closed popup leaves no window", shown, windows());
                // Passing rows -1 skips the wait, for picks that end in a notice rather than a
                // list.
                if (rows >= 0) {
                    waitCars(rows);
                }
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** Opens a filter button's popup and taps its first entry (全部… or the located city). */
    private void all(int button, int rows) {
        view(button).performClick();
        // txt_all is the popup's first entry, 全部… or the located city.
        popup().getContentView().findViewById(R.id.txt_all).performClick();
        waitCars(rows);
    }

    private void showCars(String location) throws Exception {
        host(location);
        // txt_findcar_tab2 switches the fragment to its special-price page.
        view(R.id.txt_findcar_tab2).performClick();
    }

    @Test
    public void filtersNarrowAndWidenTheSpecialPriceCars() throws Exception {
        showCars("杭州");
        // Each narrower filter lowers the count: 6 cars in 杭州, 4 of one brand, 3 of one model, 2
        // of one trim, 1 at one dealer.
        waitCars(6);
        pick(R.id.btn_bargain_1, "奥迪", 4);
        pick(R.id.btn_bargain_2, "奥迪A4L", 3);
        pick(R.id.btn_bargain_3, "2025款 奥迪A4L 舒适型", 2);
        pick(R.id.btn_bargain_4, "奥迪城西店", 1);
        assertEquals("奥迪城西店", ((Button) view(R.id.btn_bargain_4)).getText().toString());

        // Clearing the filters from the last one back gives the counts in reverse, 2, 3, 4, 6, so
        // each 全部 undoes only its own filter.
        all(R.id.btn_bargain_4, 2);
        all(R.id.btn_bargain_3, 3);
        all(R.id.btn_bargain_2, 4);
        all(R.id.btn_bargain_1, 6);

        ListView list = shown();
        // Position 1 again maps to data row 0, whose mid and brand become the detail screen's
        // extras.
        click(list, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(tjDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(field(list, 0, "mid"), started.getStringExtra("chexing_id"));
        assertEquals(field(list, 0, "brand"), started.getStringExtra("brand_name"));
    }

    @Test
    public void cityEntriesOfTheSpecialPricePage() throws Exception {
        showCars("宁波");
        waitCars(6);
        // The fallback for 宁波 puts the capital 杭州 on the city button.
        assertEquals("杭州", ((Button) view(R.id.btn_bargain_0)).getText().toString());
        assertTrue(ShadowToast.showedToast("您所定位城市没有相关特价车信息，已为您自动定位到省会城市"));

        pick(R.id.btn_bargain_0, "上海", 3);
        ListView cities = popup().getContentView().findViewById(R.id.list_pop_tejia);
        // The city popup's adapter can still be read after the pick: section 'S' points at 上海, and
        // 'Q', which has no city, gives -1.
        int s = ((SectionIndexer) data(cities)).getPositionForSection('S');
        assertEquals("上海", ((City) cities.getItemAtPosition(s)).getName());
        assertEquals(-1, ((SectionIndexer) data(cities)).getPositionForSection('Q'));

        // For the city button, the first entry is the located city, so it brings back 杭州 and its
        // six cars.
        all(R.id.btn_bargain_0, 6);
        assertEquals("杭州", ((Button) view(R.id.btn_bargain_0)).getText().toString());

        // 武汉 has no cars: a notice replaces the list and the brand filter stops taking clicks.
        pick(R.id.btn_bargain_0, "武汉", -1);
        TextView notice = view(R.id.txt_notice);
        Backend.until(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.list_bargain).getVisibility());
        assertEquals("暂无相关特价车信息", notice.getText().toString());
        assertFalse(view(R.id.btn_bargain_1).isClickable());
    }

    @Test
    public void leavingWhileRepliesAreOnTheWayAndThePickerIsOpen() throws Exception {
        host("宁波");
        // One task at a time, so that the pages' first replies come after the screen is gone.
        while (view(R.id.list_situation) == null || view(R.id.list_bargain) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ListView news = view(R.id.list_situation);
        ListView cars = view(R.id.list_bargain);
        // The city picker is left open, so that tearing down has to close it.
        view(R.id.txt_city).performClick();
        PopupWindow picker = popup();
        controller.pause().stop().destroy();
        assertFalse(picker.isShowing());
        // Replies that arrive after destroy still fill the lists without throwing: 3 news rows and
        // 6 cars.
        Backend.until(() -> data(news).getCount() == 3 && data(cars).getCount() == 6);
    }
}
