/*
 * Robolectric tests of ModelDetailActivity. Each test builds the screen with pinpai_id, chexi_id,
 * factoryid and brand_name extras through openSeries. Because the header, year tabs, model rows
 * and entry counts arrive asynchronously, each test waits with Backend.until before asserting on
 * titles, prices, entry visibility or started intents. firstYear reaches into the pager's first
 * page for its list_model. The static cityLocation and provinceLocation fields of
 * ModelDetailActivity are read and written across tests. locatedIn and the CityGeocoder shadow
 * fake a GPS fix and an address, then walk through the permission dialog and grant so the activity
 * stores a city.
 */
package com.melnetia;

import static com.melnetia.CarScreensTest.intent;
import static com.melnetia.CarScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.activity.AskForPriceActivity;
import com.melnetia.activity.ModelDetailActivity;
import com.melnetia.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ModelDetailActivityTest {

    /** Opens a series as the brand popup does and waits for its header. */
    static ModelDetailActivity openSeries(String id, String brand, String factory) {
        // setup() runs create, start, resume and visible at once. The series data arrive later,
        // which is why the header's visibility is polled rather than checked right away.
        ModelDetailActivity a = Robolectric.buildActivity(ModelDetailActivity.class, intent(ModelDetailActivity.class,
                "pinpai_id", brand, "chexi_id", id, "factoryid", factory, "brand_name", "奥迪")).setup().get();
        Backend.until(() -> a.findViewById(R.id.lay_carinfo).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The model list of the first year page, once its rows arrived. */
    static ListView firstYear(ModelDetailActivity a) {
        // Page 0 of the pager is the first year tab. Its list exists before its rows load, so the
        // adapter is checked both for null and for a zero count.
        ViewGroup pager = a.findViewById(R.id.viewpager);
        Backend.until(() -> {
            ListView l = pager.getChildAt(0).findViewById(R.id.list_model);
            return l.getAdapter() != null && l.getAdapter().getCount() > 0;
        });
        // The list is looked up again after the wait because the lambda's local variable is out of
        // scope here.
        return pager.getChildAt(0).findViewById(R.id.list_model);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with this id in the activity's layout.
     */
    static int shown(ModelDetailActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void seriesShowsItsYearsModelsAndEntries() throws Exception {
        // Series 1 of brand 1 with factory 11 gives two year tabs, 2025款 first, and two models in
        // that year.
        ModelDetailActivity a = openSeries("1", "1", "11");
        ListView models = firstYear(a);
        assertEquals("奥迪A4L", text(a, R.id.txt_title));
        assertEquals("30.58-39.68", text(a, R.id.txt_website_price));
        LinearLayout tabs = a.findViewById(R.id.hsv_content);
        assertEquals(2, tabs.getChildCount());
        assertEquals("2025款", ((TextView) ((RelativeLayout) tabs.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(2, models.getAdapter().getCount());
        assertEquals("2025款 奥迪A4L 舒适型", CarScreensTest.rowText(models, 0, R.id.txt_model_name));
        assertEquals("30.58万", CarScreensTest.rowText(models, 0, R.id.txt_model_Price));
        // The article and picture entries appear only once their counts arrive, so they are
        // polled. The configuration and price-cut entries are asserted only after this wait.
        Backend.until(() -> shown(a, R.id.lay_article) == View.VISIBLE && shown(a, R.id.lay_pic) == View.VISIBLE);
        assertEquals(View.VISIBLE, shown(a, R.id.lay_configuration));
        assertEquals(View.VISIBLE, shown(a, R.id.lay_depreciate));
        // the series answers a reload and its counts fail: no price-cut entry, and the years are still built
        ModelDetailActivity b = CarScreensTest.failedStart(ModelDetailActivity.class, a.getIntent());
        // The header still becomes visible on the reloaded screen even while the count requests
        // fail.
        CarScreensTest.reloadThenOffline(b, () -> Backend.until(() -> shown(b, R.id.lay_carinfo) == View.VISIBLE));
        assertEquals(View.GONE, shown(b, R.id.lay_depreciate));
        assertEquals(2, ((LinearLayout) b.findViewById(R.id.hsv_content)).getChildCount());
    }

    @Test
    public void aFailedModelListShowsItsEmptyListAndSaysSo() {
        // Only create() runs here, so start, resume and visible happen later inside
        // Backend.offline, where the model requests are expected to fail.
        ActivityController<ModelDetailActivity> c = Robolectric.buildActivity(ModelDetailActivity.class, intent(ModelDetailActivity.class,
                "pinpai_id", "1", "chexi_id", "1", "factoryid", "11", "brand_name", "奥迪")).create();
        // the year pages ask for their models once the pager is laid out
        Backend.until(() -> shown(c.get(), R.id.relay_carlist) == View.VISIBLE);
        Backend.offline(() -> {
            c.start().resume().visible();
            // The toast text means "failed to get data, please retry". Waiting for it shows the
            // model request was made and failed.
            Backend.until(() -> "获取数据失败请重试".equals(ShadowToast.getTextOfLatestToast()));
        });
        ListView models = ((ViewGroup) c.get().findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.list_model);
        // A failed load still leaves the list visible with an adapter of zero rows, not a hidden
        // list or a null adapter.
        assertEquals(View.VISIBLE, models.getVisibility());
        assertEquals(0, models.getAdapter().getCount());
    }

    @Test
    public void entriesWithoutCountsStayHidden() {
        // Series 12 (brand 7, factory 71). Waiting for the article entry marks the point after
        // which the other entries are checked.
        ModelDetailActivity a = openSeries("12", "7", "71");
        Backend.until(() -> shown(a, R.id.lay_article) == View.VISIBLE);
        assertEquals(View.GONE, shown(a, R.id.lay_depreciate));
        assertEquals(View.GONE, shown(a, R.id.lay_pic));
    }

    @Test
    public void seriesNotOnSaleHasNoModelsAndNoEnquiry() {
        // Series 3 has no models on sale. Its label reads 暂无在售车型 and the configuration entry is
        // GONE.
        ModelDetailActivity a = openSeries("3", "1", "12");
        assertEquals("暂无在售车型", text(a, R.id.txt_zaishouchexing));
        assertEquals(View.GONE, shown(a, R.id.lay_configuration));
        a.findViewById(R.id.btn_AskForPrice).performClick();
        // The main looper is idled so the toast posted by the click exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("暂无在售车型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // a series the server does not know
        assertEquals("暂无在售车型", text(openSeries("99", "1", "12"), R.id.txt_zaishouchexing));
    }

    @Test
    public void askForPriceFromTheSeriesButton() throws Exception {
        // cityLocation is a static field of the activity. It is set before the screen opens so the
        // enquiry carries the city 北京.
        ModelDetailActivity.cityLocation = "北京";
        // Factory 12 here, not 11: the dealer list asserted below is limited to this factory.
        ModelDetailActivity a = openSeries("1", "1", "12");
        // Called only to wait for the model rows; the stored enquiry then names the first model,
        // id 101.
        firstYear(a);
        a.findViewById(R.id.btn_AskForPrice).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AskForPriceActivity.class.getName(), next.getComponent().getClassName());
        AskForPriceActivity ask = Robolectric.buildActivity(AskForPriceActivity.class, next).setup().get();
        ListView dealers = ask.findViewById(R.id.list_dealer);
        Backend.until(() -> dealers.getAdapter() != null && dealers.getChildCount() > 0);
        // the series' dealers in the city, of its factory only
        assertEquals(1, dealers.getAdapter().getCount());
        // The car name spinner lists the series' two models.
        assertEquals(2, ((android.widget.Spinner) ask.findViewById(R.id.spin_car_name)).getAdapter().getCount());
        dealers.getChildAt(0).performClick();
        // before is the index the new askprice row will take, so the read below gets exactly the
        // row this submit added. The tapped dealer is stored as "5|".
        int before = Backend.rows("askprice").length();
        CarScreensTest.submit(ask, "李四", "13912345678");
        Backend.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = Backend.rows("askprice").getJSONObject(before);
        assertEquals("2025款 奥迪A4L 舒适型", row.getString("cname"));
        assertEquals("101", row.getString("modelid"));
        assertEquals("5|", row.getString("dealer"));
    }

    /** Robolectric's Geocoder answers from a list set on its own instance: this one answers a city. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so locatedIn can set it before the activity creates its own Geocoder. Every call
         * answers this one address whatever the coordinates or maxResults.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(address);
        }
    }

    private static ModelDetailActivity locatedIn(String city, String province) {
        // Fine location is denied first so the activity shows its own dialog and asks. After the
        // confirm click the request is checked, then the permission is granted and the result is
        // delivered by hand with request code 100.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CityGeocoder.address = new Address(Locale.CHINA);
        CityGeocoder.address.setLocality(city);
        CityGeocoder.address.setAdminArea(province);
        // CityGeocoder ignores coordinates, so any fix will do. It is set as the last known GPS
        // location for the activity to read.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ModelDetailActivity a = openSeries("1", "1", "11");
        // The latest dialog is the one the activity shows before asking for permission. Its
        // confirm button triggers the system request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        return a;
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locationIsStoredAndTheDealerCountAsksForThatCity() {
        // an address without a locality stores no city
        assertEquals("", SharedPreferencesUtils.get(locatedIn(null, "北京市"), "location", "x"));
        // 成都 has no dealer of the series: its entry stays hidden, while 北京's (asked later) shows
        ModelDetailActivity b = locatedIn("成都市", "四川省");
        // The stored city drops the trailing 市: 成都市 becomes 成都.
        assertEquals("成都", SharedPreferencesUtils.get(b, "location", ""));
        ModelDetailActivity a = locatedIn("北京市", "北京市");
        assertEquals("北京", SharedPreferencesUtils.get(a, "location", ""));
        // provinceLocation is static and keeps the full province name as given.
        assertEquals("北京市", ModelDetailActivity.provinceLocation);
        Backend.until(() -> shown(a, R.id.lay_dealer) == View.VISIBLE);
        // b's dealer entry is checked only after a's has shown, so b's count answer has had at
        // least as long to arrive.
        assertEquals(View.GONE, shown(b, R.id.lay_dealer));
        a.findViewById(R.id.lay_dealer).performClick();
        // The dealer screen receives the stored short city name as its "city" extra.
        assertEquals("北京", shadowOf(a).getNextStartedActivity().getStringExtra("city"));
    }
}
