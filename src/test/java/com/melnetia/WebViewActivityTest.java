/*
 * Exercises the article screen (WebViewActivity) and the comment list (CommentActivity) end to
 * end. It loads a news URL, clears the loading overlay when a page title arrives, posts a comment
 * only once a user name is stored, and replies to a comment. Helpers open the page with the extras
 * the home lists pass, fire the WebChromeClient's title callback by hand, and type and send
 * through the comment box that both screens carry. Posts and list loads reply asynchronously, so
 * results are awaited with Backend.until on toast text or adapter counts rather than read straight
 * away.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melnetia.activity.CommentActivity;
import com.melnetia.activity.LoginActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Opens a news row's page as the home lists do (id, url, img_url). */
    private static WebViewActivity open(String url, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("id", id).putExtra("url", url).putExtra("img_url", "http://www.autonews.example/uploads/news/1002.jpg");
        // setup runs create, start and resume, so the WebView has already been asked to load the
        // url when the test looks.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** What a browser would take as the page's title: the stand-in's page, fetched. */
    private static String titleOf(String url) throws Exception {
        // Fetches the page over HTTP; with the \A delimiter, next() returns the whole stream as
        // one token.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(s.useDelimiter("\\A").next());
            // The non-greedy match takes the first title only; with no title, find returns false
            // and group throws IllegalStateException.
            m.find();
            return m.group(1);
        }
    }

    private static void title(WebViewActivity activity, String title) {
        WebView web = activity.findViewById(R.id.webview);
        // Robolectric's WebView renders nothing, so the title callback is invoked by hand on the
        // client the activity installed; idling the looper then runs whatever that callback
        // posted.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(View screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_comment)).setText(text);
        screen.findViewById(R.id.comment_well).performClick();
    }

    private static ListAdapter comments(CommentActivity activity) {
        // The comment list carries header views, so its adapter is a HeaderViewListAdapter;
        // unwrapping it makes counts and positions cover comments only.
        return ((HeaderViewListAdapter) ((android.widget.ListView) activity.findViewById(R.id.list_comment)).getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void readAnArticleCommentAndReply() throws Exception {
        String url = "http://www.auto.example/appnews/001002.html";
        WebViewActivity page = open(url, "001002");
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        View overlay = page.findViewById(R.id.load_view);
        // The overlay is up from the start and stays until a real title arrives.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        title(page, titleOf(url));
        assertEquals(View.GONE, overlay.getVisibility());

        page.findViewById(R.id.comment_right).performClick();
        // With no username stored, tapping comment_right starts LoginActivity instead of opening
        // the editor.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Once a username is in shared preferences, the same tap opens the comment editor.
        SharedPreferencesUtils.put(page, "username", "reader");
        page.findViewById(R.id.comment_right).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.comment_edit).getVisibility());
        write(page.getWindow().getDecorView(), "");
        // An empty comment is refused at once with a toast, so no waiting is needed.
        assertEquals("请填写您的评论！", ShadowToast.getTextOfLatestToast());
        // Inside Backend.offline the post fails with the "try later" toast; the same text is then
        // sent again outside it and succeeds.
        Backend.offline(() -> {
            write(page.getWindow().getDecorView(), "这车不错");
            Backend.until(() -> "评论失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        });
        write(page.getWindow().getDecorView(), "这车不错");
        Backend.until(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.comment_left).performClick();
        // comment_left starts CommentActivity for a result; Robolectric only records the intent,
        // so the test builds that activity itself from it.
        Intent toComments = shadowOf(page).getNextStartedActivityForResult().intent;
        CommentActivity list = Robolectric.buildActivity(CommentActivity.class, toComments).setup().get();
        Backend.until(() -> comments(list).getCount() == 1);
        View row = comments(list).getView(0, null, null);
        assertEquals("reader", text(row, R.id.txt_comment_name));
        assertEquals("这车不错", text(row, R.id.txt_comment));
        // The floor label counts from 1, so the first comment is 1楼.
        assertEquals("1楼", text(row, R.id.txt_comment_lou));

        row.findViewById(R.id.txt_comment_huifu).performClick();
        write(list.getWindow().getDecorView(), "同意");
        Backend.until(() -> comments(list).getCount() == 2);
        // After the reply the new comment is at position 0, so newest comments come first.
        View reply = comments(list).getView(0, null, null);
        assertEquals("同意", text(reply, R.id.txt_comment));
        // A reply names the original author after "|原评论:" and repeats the original text in its own
        // view.
        assertEquals("|原评论:reader", text(reply, R.id.txt_comment_origin));
        assertEquals("这车不错", text(reply, R.id.txt_comment_origin_content));
    }

    @Test
    public void onlyARealPageTitleClearsTheOverlay() {
        String url = "http://www.auto.example/appnews/001003.html";
        WebViewActivity page = open(url, "001003");
        View overlay = page.findViewById(R.id.load_view);
        // A title equal to the URL without its scheme is not taken as a loaded page: the overlay
        // stays and retry stays hidden.
        title(page, "www.auto.example/appnews/001003.html");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_retry).getVisibility());
        // An error title keeps the overlay and brings up the retry button.
        title(page, "Error 502");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_retry).getVisibility());
    }

    @Test
    public void anArticleWithoutCommentsSaysSo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("newsid", "001004");
        CommentActivity list = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        TextView notice = list.findViewById(R.id.txt_notice);
        // For an article with no comments, the notice appears and the list itself is hidden.
        Backend.until(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("暂无评论，快来抢沙发", notice.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.list_comment).getVisibility());
    }
}
