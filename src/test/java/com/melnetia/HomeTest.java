/*
 * Exercises the home tab's pages and the screens they open. homeFragment lazily hosts one
 * Fragment_main in a plain FragmentActivity, turns its ViewPager to a page and caches that page's
 * fragment in pages. page, list, rows and row then read the page's list through its
 * HeaderViewListAdapter. until advances the main looper in 250 ms steps inside Backend.until, so
 * delayed posts and network answers land before each assertion. The tests scroll, pull, tap rows,
 * chips and footers, and check the intent each action starts; several run steps inside
 * Backend.offline to check the failure text and what the next online attempt shows.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melnetia.activity.ArticleActivity;
import com.melnetia.activity.LiveListActivity;
import com.melnetia.activity.LoginActivity;
import com.melnetia.activity.SuperPlayerActivity;
import com.melnetia.activity.VideoActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.adapter.FragmentMainAdapter;
import com.melnetia.fragment.main.Fragment_main;
import com.melnetia.fragment.main.Fragment_main_article;
import com.melnetia.fragment.main.Fragment_main_guide;
import com.melnetia.fragment.main.Fragment_main_newcar;
import com.melnetia.fragment.main.Fragment_main_recommended;
import com.melnetia.fragment.main.Fragment_main_video;
import com.melnetia.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** The 首页 tab: its pages hosted in a plain FragmentActivity, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Created by the first homeFragment call, whatever the index, and reused by every later call
     * in the same test; started(host, ...) reads the intents that the hosted pages start.
     */
    private FragmentActivity host;
    private Fragment_main home;
    /**
     * Cache of the home strip's fragments, indexed by pager position; tests ask only for positions
     * 0 to 4.
     */
    private Fragment[] pages = new Fragment[5];

    /** Runs the main looper, letting its delayed steps fall due, until the condition holds. */
    private static void until(Callable<Boolean> condition) {
        // Each pass idles 250 ms of looper time before it tests the condition, so until(() ->
        // true) still runs one settling step.
        Backend.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.call();
        });
    }

    /** The page of the home strip, once its list shows rows. */
    private ListView homePage(int index) {
        return page(homeFragment(index));
    }

    /** The page of the home strip that Fragment_main shows at this index, hosted in a plain FragmentActivity. */
    private Fragment homeFragment(int index) {
        if (pages[index] == null) {
            if (host == null) {
                // setup() takes the activity through create, start and resume, so fragments can be
                // added to it at once.
                host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                home = new Fragment_main();
                // commitNow attaches the fragment synchronously, so home.getView() is available on
                // the next call.
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
            }
            ViewPager pager = home.getView().findViewById(R.id.viewpager);
            // Selecting the item and letting the looper run one step gives the pager the chance to
            // attach that page before the adapter is asked for it.
            pager.setCurrentItem(index);
            until(() -> true);
            pages[index] = ((FragmentMainAdapter) pager.getAdapter()).getItem(index);
        }
        return pages[index];
    }

    /** The list of a page fragment, once it shows rows. */
    private static ListView page(Fragment fragment) {
        // Waits for both the view and at least one data row; header and footer views are not
        // counted, so an empty first load keeps waiting.
        until(() -> fragment.getView() != null && rows(list(fragment.getView())) > 0);
        return list(fragment.getView());
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none, in which case page() keeps waiting.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Non-group views skip the loop through the instanceof test in its condition and fall
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Counts only the data rows of the wrapped adapter. The cast relies on the list having header
     * or footer views, which is when ListView wraps its adapter in a HeaderViewListAdapter.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String row(ListView list, int row, String key) {
        // Rows are Maps; a missing key comes back as the string "null" through String.valueOf.
        return String.valueOf(((Map<?, ?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(row)).get(key));
    }

    private static void tapRow(ListView list, int row) {
        // The position handed to the item listener includes headers, while the id carries the data
        // row. For example, with one header, data row 6 is clicked at position 7.
        list.performItemClick(null, row + list.getHeaderViewsCount(), row);
    }

    /** Taps an XListView's "点击加载更多" footer. */
    private static void loadMore(ListView list) {
        // The footer is the adapter's last position. For example, 10 rows, one header and one
        // footer give a count of 12, so the footer is at 11; getView builds it and performClick
        // runs its click listener.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    private static View chip(Fragment fragment, String text) {
        // Every child of layout_hot is read as a TextView, and the first one whose text matches is
        // returned.
        ViewGroup chips = fragment.getView().findViewById(R.id.layout_hot);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(text)) {
                return chips.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + text);
    }

    private static Intent started(android.app.Activity activity, Class<?> screen) {
        // Pops the oldest intent not yet read, so calls must follow the order in which the
        // activities were started; a missing start fails on the null intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Scrolls the feed to its end (or its start) and lets it settle there. */
    private static void scrollTo(ListView feed, int position) {
        // Moves the selection, then idles the looper so the list lays out at the new position.
        feed.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads AbsListView's private mOnScrollListener and reports SCROLL_STATE_IDLE to it
        // directly; this is the state change the feed answers by loading the next page when it
        // stands at the end.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(feed, "mOnScrollListener");
        scroll.onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Sends a downward drag to the frame that holds the list: down at y 100, then sixteen moves
     * from 150 to 900 in steps of 50, then up at 900, all with the same timestamp.
     */
    private static void pull(View frame) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void recommendedFeedLoadsPagesRefreshesAndOpensRows() throws Exception {
        // Position 0 of the HeaderViewListAdapter is the feed's header; it holds the carousel
        // pager, the live title and the ad images.
        ListView feed = homePage(0);
        View head = ((HeaderViewListAdapter) feed.getAdapter()).getView(0, null, feed);
        assertEquals(3, ((ViewPager) head.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("原创评测：卡罗拉", ((TextView) head.findViewById(R.id.txt_live_title)).getText().toString());
        assertEquals(10, rows(feed));

        // scrolled to the end: page 2 is added
        scrollTo(feed, feed.getCount() - 1);
        // A second page of 10 rows is appended, giving 20.
        until(() -> rows(feed) == 20);
        String page2 = row(feed, 10, "title");

        // pulled down at the top: page 1 again
        feed.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull((View) feed.getParent());
        // A refresh replaces the rows, so the count falls back from 20 to 10.
        until(() -> rows(feed) == 10);
        assertEquals("卡罗拉新款上市", row(feed, 0, "title"));
        assertTrue(!page2.equals(row(feed, 0, "title")));
        assertEquals(1, feed.getFooterViewsCount());
        // Tapping the header itself must start nothing; otherwise the WebViewActivity check below
        // would read that intent first.
        feed.performItemClick(head, 0, feed.getAdapter().getItemId(0));

        // a failed page: the footer says so, and the next scroll to the end loads that page
        Backend.offline(() -> {
            // While offline, the page request fails and the footer at the last position shows the
            // network error text.
            scrollTo(feed, feed.getCount() - 1);
            until(() -> "网络异常，请稍后重试".equals(((TextView) feed.getAdapter().getView(feed.getCount() - 1, null, feed)).getText()));
        });
        // Scrolling to the start and back to the end produces a fresh idle-at-end event; page2's
        // title at row 10 proves the failed page is fetched again rather than skipped.
        scrollTo(feed, 0);
        scrollTo(feed, feed.getCount() - 1);
        until(() -> rows(feed) == 20);
        assertEquals(page2, row(feed, 10, "title"));

        // Row 0 opens its article in WebViewActivity; row 6, whose tag is "2", opens
        // SuperPlayerActivity with the video's vuid in the "data" bundle.
        tapRow(feed, 0);
        assertEquals("http://www.auto.example/appnews/001001.html", started(host, WebViewActivity.class).getStringExtra("url"));
        assertEquals("2", row(feed, 6, "tag"));
        tapRow(feed, 6);
        assertEquals("vu2001", started(host, SuperPlayerActivity.class).getBundleExtra("data").getString("vuid"));

        // a refresh that loses the network after the carousel's answer (held till then): the failed ad and video
        // requests still lead on to the news request
        scrollTo(feed, 0);
        // Runs the looper one task at a time until the fragment's handler has message 2 queued,
        // sleeping 20 ms when the looper is idle so that background answers can arrive; the loop
        // is capped at 1000 rounds.
        pull((View) feed.getParent());
        android.os.Handler chain = ReflectionHelpers.getField(homeFragment(0), "handler");
        for (int i = 0; !chain.hasMessages(2); i++) {
            assertTrue(i < 1000);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The queued message is removed and sent again inside offline, so every request after the
        // carousel's answer meets the lost network and the footer shows the error.
        chain.removeMessages(2);
        Backend.offline(() -> {
            chain.sendEmptyMessage(2);
            until(() -> "网络异常，请稍后重试".equals(((TextView) feed.getAdapter().getView(feed.getCount() - 1, null, feed)).getText()));
        });

        // the banner stops turning when the page is gone
        Fragment page = homeFragment(0);
        host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        android.os.Handler turner = ReflectionHelpers.getField(page, "viewHandler");
        assertTrue(!turner.hasCallbacks(ReflectionHelpers.getField(page, "runnable")));
    }

    /** Pages that show a retry overlay when a page fails: the retry shows page 1 once. */
    @Test
    public void retryAfterAFailedPageShowsPageOneOnce() {
        // ArticleActivity needs a "topic" extra; VideoActivity is built without one.
        FragmentActivity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("topic", "全部")).setup().get();
        FragmentActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // Each entry pairs an activity with the pager position of one of its pages.
        Object[][] pages = {{article, 0}, {article, 5}, {video, 0}, {video, 1}, {video, 2}, {video, 3}, {video, 4}};
        StringBuilder expected = new StringBuilder();
        StringBuilder shown = new StringBuilder();
        // The loop starts at -2 so that the first two rounds use home pages 2 and 3 through
        // homeFragment; rounds 0 onwards use the pager of the activity in each entry.
        for (int i = -2; i < pages.length; i++) {
            Fragment fragment = i < 0 ? homeFragment(i + 4) : null;
            if (i >= 0) {
                ViewPager pager = ((FragmentActivity) pages[i][0]).findViewById(R.id.viewpager);
                pager.setCurrentItem((Integer) pages[i][1]);
                until(() -> true);
                fragment = ((FragmentMainAdapter) pager.getAdapter()).getItem((Integer) pages[i][1]);
            }
            ListView list = page(fragment);
            View overlay = fragment.getView().findViewById(R.id.load_view);
            // expected keeps each page's first-load row count, for example "5 " for a five-row
            // page, and shown must repeat it after the retry; any round that appends rows again
            // breaks the string match.
            expected.append(rows(list)).append(' ');
            Backend.offline(() -> {
                // Offline, tapping the footer fails and brings up the load_view overlay.
                loadMore(list);
                until(() -> overlay.getVisibility() == View.VISIBLE);
            });
            // The retry runs online and must hide the overlay.
            fragment.getView().findViewById(R.id.btn_retry).performClick();
            until(() -> overlay.getVisibility() == View.GONE);
            shown.append(rows(list)).append(' ');
        }
        assertEquals(expected.toString(), shown.toString());
    }

    @Test
    public void articleTopicsOpenTheirCategory() {
        ListView all = homePage(1);
        assertEquals(10, rows(all));
        // The cached fragment is the one whose view homePage(1) already waited for, so its chips
        // are present.
        Fragment article = homeFragment(1);
        chip(article, "评测").performClick();
        Intent intent = started(host, ArticleActivity.class);
        assertEquals("评测", intent.getStringExtra("topic"));

        // The screen is built from the very intent the chip started, so it selects the tab of that
        // topic, position 3 in the list below.
        ArticleActivity screen = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(3, pager.getCurrentItem());
        // 全部 新闻 新车 评测 导购 用车 车展: the newest article of each list
        String[] newest = {"卡罗拉新款上市", "卡罗拉销量公布", "卡罗拉新款上市", "朗逸深度评测", "宝马X5怎么选", "宝马X5保养指南", "车展探馆：帕萨特"};
        for (int i = 0; i < newest.length; i++) {
            pager.setCurrentItem(i);
            ListView list = page(((FragmentMainAdapter) pager.getAdapter()).getItem(i));
            assertEquals(newest[i], row(list, 0, "title"));
            // The 全部 list loads 10 rows; every topic list loads 5.
            assertEquals(i == 0 ? 10 : 5, rows(list));
        }
    }

    @Test
    public void videoTopicsOpenTheirVideos() {
        ListView videos = homePage(2);
        assertEquals(5, rows(videos));
        Fragment video = homeFragment(2);
        chip(video, "高层访谈").performClick();

        // The 高层访谈 chip's intent opens VideoActivity on position 4, whose list has 3 rows.
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, started(host, VideoActivity.class)).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(4, pager.getCurrentItem());
        ListView talks = page(((FragmentMainAdapter) pager.getAdapter()).getItem(4));
        assertEquals(3, rows(talks));
        assertEquals("对话伊兰特项目负责人", row(talks, 0, "title"));
        tapRow(talks, 0);
        // Rows of this list open their page in WebViewActivity, started from the new screen rather
        // than from host.
        assertEquals("http://www.videoportal.example/video/2010.html", started(screen, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void newCarAndGuideListsArePaged() {
        // Each entry holds the home page index, the title of row 0 and the title of row 6 after
        // one load more.
        String[][] lists = {{"3", "卡罗拉新款上市", "宝马X5新款上市"}, {"4", "宝马X5怎么选", "卡罗拉怎么选"}};
        for (String[] expected : lists) {
            ListView list = homePage(Integer.parseInt(expected[0]));
            assertEquals(5, rows(list));
            assertEquals(expected[1], row(list, 0, "title"));
            loadMore(list);
            // Loading more takes each list from 5 rows to 8.
            until(() -> rows(list) == 8);
            assertEquals(expected[2], row(list, 6, "title"));
        }
    }

    @Test
    public void liveListFromTheFeedPlaysLivesAndReplaysForLoggedInUsers() throws Exception {
        ListView feed = homePage(0);
        View head = ((HeaderViewListAdapter) feed.getAdapter()).getView(0, null, feed);
        // The header's img_ad opens LiveListActivity; the controller is kept so the test can pause
        // and resume it later.
        head.findViewById(R.id.img_ad).performClick();
        ActivityController<LiveListActivity> screen = Robolectric.buildActivity(LiveListActivity.class, started(host, LiveListActivity.class)).setup();
        LiveListActivity live = screen.get();
        assertEquals("车展直播", ((TextView) live.findViewById(R.id.txt_title)).getText().toString());
        ListView list = live.findViewById(R.id.list_livelist);
        until(() -> rows(list) == 5);
        assertEquals("新车发布", row(list, 1, "type_name"));

        // With no user stored, tapping a row opens LoginActivity instead of the player.
        tapRow(list, 1);
        started(live, LoginActivity.class);
        // Storing a username and granting both permissions lets the next taps reach the player
        // without a login or permission dialog.
        SharedPreferencesUtils.put(live, "username", "tester");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapRow(list, 0);
        SuperPlayerActivity player = Robolectric.buildActivity(SuperPlayerActivity.class, started(live, SuperPlayerActivity.class)).setup().get();
        // Row 0 is a live stream, and the player is given its page path; row 1 is a replay, and
        // the player is given its vuid and introduction.
        assertEquals("播放直播 /live/3001.html", ((TextView) player.findViewById(R.id.superVodPlayerView)).getText().toString());
        assertEquals("车展现场直播", ((TextView) player.findViewById(R.id.txt_video_name)).getText().toString());
        tapRow(list, 1);
        player = Robolectric.buildActivity(SuperPlayerActivity.class, started(live, SuperPlayerActivity.class)).setup().get();
        assertEquals("播放视频 lv3002", ((TextView) player.findViewById(R.id.superVodPlayerView)).getText().toString());
        assertEquals("简介:新车发布会回放。", ((TextView) player.findViewById(R.id.txt_video_introduce)).getText().toString());

        // a failed 加载更多 says so and can be tapped again
        Backend.offline(() -> {
            loadMore(list);
            until(() -> "当前网络不可用,请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // back from the player after 加载更多: the first page again
        loadMore(list);
        until(() -> rows(list) == 7);
        screen.pause().resume();
        until(() -> rows(list) == 5);
        assertEquals("车展现场直播", row(list, 0, "title"));
    }

    private static Intent playerIntent() {
        // The bundle keys are those SuperPlayerActivity reads from the "data" extra.
        Bundle data = new Bundle();
        data.putString("vuid", "vu2001");
        data.putString("title", "原创评测：卡罗拉");
        data.putString("time", "2026-11-28");
        data.putString("hostname", "编辑1");
        data.putString("introduce", "原创评测：卡罗拉，视频1。");
        data.putString("type", "原创测评");
        return new Intent(RuntimeEnvironment.getApplication(), SuperPlayerActivity.class).putExtra("data", data);
    }

    @Test
    public void playerShowsTheVideoAndPlaysIt() {
        // Granting both permissions first lets the player start at once, with no permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SuperPlayerActivity player = Robolectric.buildActivity(SuperPlayerActivity.class, playerIntent()).setup().get();
        assertEquals("原创评测：卡罗拉", ((TextView) player.findViewById(R.id.txt_video_name)).getText().toString());
        assertEquals("2026-11-28", ((TextView) player.findViewById(R.id.txt_video_time)).getText().toString());
        assertEquals("简介:原创评测：卡罗拉，视频1。", ((TextView) player.findViewById(R.id.txt_video_introduce)).getText().toString());
        assertTrue(((TextView) player.findViewById(R.id.superVodPlayerView)).getText().toString().contains("vu2001"));
        // A player built without the "data" extra shows the "no data" toast.
        Robolectric.buildActivity(SuperPlayerActivity.class).setup();
        assertEquals("no data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerWaitsForThePermissionAnswerAndPlaysWhateverItIs() {
        SuperPlayerActivity player = Robolectric.buildActivity(SuperPlayerActivity.class, playerIntent()).setup().get();
        // Without granted permissions a dialog appears; confirming it requests permissions with
        // request code 100, and the view stays empty until the answer arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(100, shadowOf(player).getLastRequestedPermission().requestCode);
        TextView view = player.findViewById(R.id.superVodPlayerView);
        assertEquals("", view.getText().toString());
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // One permission denied and one granted still starts playback.
        player.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(view.getText().toString().contains("vu2001"));

        player = Robolectric.buildActivity(SuperPlayerActivity.class, playerIntent()).setup().get();
        // Cancelling the dialog also plays the video.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(((TextView) player.findViewById(R.id.superVodPlayerView)).getText().toString().contains("vu2001"));
    }

    @Test
    public void videoListEndsWithNoMoreData() {
        ListView videos = homePage(2);
        // The pages take the list from 5 rows to 10, then 12; the third load brings nothing new,
        // shows the no-more-data toast and leaves 12 rows.
        loadMore(videos);
        until(() -> rows(videos) == 10);
        loadMore(videos);
        until(() -> rows(videos) == 12);
        loadMore(videos);
        until(() -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(videos));
    }

    @Test
    public void linkedAdOpensItsPage() {
        ListView feed = homePage(0);
        View head = ((HeaderViewListAdapter) feed.getAdapter()).getView(0, null, feed);
        // The header's img_order_entry opens its linked page in WebViewActivity.
        head.findViewById(R.id.img_order_entry).performClick();
        assertEquals("http://www.auto.example/tuangou.html", started(host, WebViewActivity.class).getStringExtra("url"));
    }
}
