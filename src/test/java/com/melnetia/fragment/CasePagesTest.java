/*
 * Hosts each of the two pages in turn and taps its list footer. The footer must first show the
 * loading text and, after the failed request, return to its tap-to-load text.
 */
package com.melnetia.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnetia.Backend;
import com.melnetia.R;
import com.melnetia.fragment.dakashuoche.Fragment_case_issue;
import com.melnetia.fragment.dakashuoche.Fragment_case_select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dakashuoche pages (精选 and 话题), each hosted in a plain FragmentActivity. The stand-in serves
 * none of their lists, so each list request fails as on a network error.
 */
@RunWith(RobolectricTestRunner.class)
public class CasePagesTest {

    @Test
    public void aFailedLoadMoreStopsItsIndicator() {
        Fragment[] pages = {new Fragment_case_select(), new Fragment_case_issue()};
        // lists[i] is the ListView id inside pages[i].
        int[] lists = {R.id.list_select, R.id.list_issue};
        for (int i = 0; i < pages.length; i++) {
            // A fresh activity for each page keeps the two fragments apart.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, pages[i]).commitNow();
            ListView list = activity.findViewById(lists[i]);
            HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
            // The footer sits at the adapter's last position, and its view is a TextView.
            TextView footer = (TextView) rows.getView(rows.getCount() - 1, null, list);
            footer.performClick();
            assertEquals("正在加载...", footer.getText().toString());
            // If the footer stayed on 正在加载..., the user could not ask again, so the test waits for
            // 点击加载更多 to come back.
            Backend.until(() -> "点击加载更多".equals(footer.getText().toString()));
        }
    }
}
