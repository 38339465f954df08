/*
 * Robolectric tests of SearchActivity in its news and cars modes, chosen by the pageType extra
 * that open passes. search types a keyword and taps the search button. rows reads the HashMap
 * items of a result list under one key, skipping the first and last positions. history reads
 * SearchAutoData items from a history list. Results and hot words arrive asynchronously, so checks
 * wait first with Backend.until, and nextStarted likewise waits for a started intent. History
 * lives in the search_history and search_historyforcar preference files, which tests read or write
 * directly.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetia.activity.ModelDetailActivity;
import com.melnetia.activity.SearchActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.model.SearchAutoData;
import com.melnetia.utils.ProgressBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** SearchActivity as the home tab ("news") and the 找车 tab ("cars") start it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Replaced by every open, so the helpers act on the most recently opened screen.
     */
    private SearchActivity activity;

    private void open(String pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("pageType", pageType);
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.edit_search)).setText(keyword);
        activity.findViewById(R.id.txt_search_enter).performClick();
    }

    /** The rows' values under a key, once the list shows at least one row. */
    private List<String> rows(int listId, String key) {
        ListView list = activity.findViewById(listId);
        // Positions 0 and count-1 are not data rows; the last one is the load-more row clicked in
        // other tests. A count above 2 therefore means at least one result. For example, ten
        // results give a count of 12, and i runs from 1 to 10.
        Backend.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 2);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            out.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get(key).toString());
        }
        return out;
    }

    private List<String> history(int listId) {
        ListView list = activity.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SearchAutoData) list.getAdapter().getItem(i)).getContent());
        }
        return out;
    }

    private Intent nextStarted() {
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes each intent as it returns it, so calling it again would not return the same
        // intent.
        Intent[] next = new Intent[1];
        Backend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void newsSearchListsMatchesKeepsHistoryAndHotWordsSearchThemselves() {
        open("news");
        search("宝马");
        List<String> titles = rows(R.id.list_search_news, "title");
        assertEquals(10, titles.size());
        for (String t : titles) {
            assertTrue(t, t.contains("宝马"));
        }
        ((ListView) activity.findViewById(R.id.list_search_news)).performItemClick(null, 1, 0);
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(rows(R.id.list_search_news, "link").get(0), page.getStringExtra("url"));
        assertEquals(List.of("宝马"), history(R.id.auto_listview));

        // After the field is cleared, the test waits for hot words. Tapping one puts it in the
        // field and searches it, and every result must contain it.
        activity.findViewById(R.id.img_delete).performClick();
        ViewGroup hot = activity.findViewById(R.id.layout_hot);
        Backend.until(() -> hot.getChildCount() > 0);
        TextView word = (TextView) hot.getChildAt(0);
        word.performClick();
        String keyword = word.getText().toString();
        assertEquals(keyword, ((EditText) activity.findViewById(R.id.edit_search)).getText().toString());
        for (String t : rows(R.id.list_search_news, "title")) {
            assertTrue(t, t.contains(keyword));
        }

        // Clearing history empties both the shown list and the stored search_history string.
        activity.findViewById(R.id.img_deletehistory).performClick();
        assertEquals(List.of(), history(R.id.auto_listview));
        assertEquals("", activity.getSharedPreferences("search_history", 0).getString("search_history", ""));
    }

    @Test
    public void carSearchOpensTheSeriesAndNoMatchShowsTheDialog() {
        open("cars");
        search("宝马");
        // Car results are read under the series key. Position 2 is the second result, 宝马X5, whose
        // intent carries chexi_id 5, factoryid 21 and brand 宝马.
        assertEquals(List.of("宝马3系", "宝马X5"), rows(R.id.list_search_cars, "series"));
        ((ListView) activity.findViewById(R.id.list_search_cars)).performItemClick(null, 2, 1);
        Intent detail = nextStarted();
        assertEquals(ModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("chexi_id"));
        assertEquals("21", detail.getStringExtra("factoryid"));
        assertEquals("宝马", detail.getStringExtra("brand_name"));

        activity.findViewById(R.id.img_delete).performClick();
        search("宝马&奔驰");  // 关键字整个送出，不被 & 截断
        // With no match, a dialog titled "未查询到相关信息,请重试" must be showing. The car list is then
        // GONE.
        Backend.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView title = d == null ? null : d.findViewById(R.id.txt_title);
            return title != null && d.isShowing() && "未查询到相关信息,请重试".equals(title.getText().toString());
        });
        assertEquals(View.GONE, activity.findViewById(R.id.list_search_cars).getVisibility());
    }

    @Test
    public void aFailedSearchEndsItsLoadingAndTheNextLoadMoreAsksForThatPage() {
        open("news");
        search("车");
        // 车 fills a full first page of ten rows; the next page is then requested while offline and
        // fails.
        assertEquals(10, rows(R.id.list_search_news, "title").size());
        ListView list = activity.findViewById(R.id.list_search_news);
        Backend.offline(() -> {
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();  // 加载更多
            Backend.until(() -> "获取数据失败请重试".equals(ShadowToast.getTextOfLatestToast()));
        });
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // Asked again online, load-more fetches the page that failed rather than skipping it: 13
        // results plus the two non-data positions give 15.
        Backend.until(() -> list.getAdapter().getCount() == 13 + 2);

        // Reopened in cars mode: an offline search must end with no progress bar left and still
        // toast the failure.
        open("cars");
        Backend.offline(() -> {
            search("宝马");
            Backend.until(() -> !ProgressBarUtils.isExist());
        });
        assertEquals("获取数据失败请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingFiltersTheHistoryOfTheModeOnScreen() {
        // The stored history is a comma-separated string with a trailing comma, and it yields two
        // entries, not three.
        RuntimeEnvironment.getApplication().getSharedPreferences("search_historyforcar", 0).edit()
                .putString("search_historyforcar", "宝马X5,奥迪A4L,").commit();
        open("cars");
        assertEquals(List.of("宝马X5", "奥迪A4L"), history(R.id.auto_listviewforcar));
        ((EditText) activity.findViewById(R.id.edit_search)).setText("奥迪");
        assertEquals(List.of("奥迪A4L"), history(R.id.auto_listviewforcar));
    }

    @Test
    public void hotCarWordOpensItsSeries() {
        open("cars");
        ViewGroup hot = activity.findViewById(R.id.layout_hot);
        // Cars mode shows six hot words; the third, 宝马3系, opens series 4.
        Backend.until(() -> hot.getChildCount() == 6);
        assertEquals("宝马3系", ((TextView) hot.getChildAt(2)).getText().toString());
        hot.getChildAt(2).performClick();
        Intent detail = nextStarted();
        assertEquals(ModelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("chexi_id"));
    }

    @Test
    public void emptyKeywordAndEndOfResultsAreToasted() {
        open("news");
        // An empty keyword is refused with a toast.
        search("");
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        search("宝马");
        assertEquals(10, rows(R.id.list_search_news, "title").size());
        ListView list = activity.findViewById(R.id.list_search_news);
        // After ten 宝马 results, load more toasts that there is no more data and the list stays at
        // ten.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();  // 加载更多
        Backend.until(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows(R.id.list_search_news, "title").size());
    }
}
