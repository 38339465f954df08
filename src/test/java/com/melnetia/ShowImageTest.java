/*
 * Robolectric test of the ShowImage picture viewer, opened with three picture URLs and a start
 * index as WebViewActivity does for a tapped picture. counter finds the page the pager currently
 * shows and reads its n/total label. The test uses it to check the label as the page changes, then
 * checks that a level swipe leaves the activity open.
 */
package com.melnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melnetia.activity.ShowImage;
import com.melnetia.views.ChildViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShowImageTest {

    /** The counter of the page the pager shows. */
    private static String counter(ChildViewPager pager) {
        // Idling lets the pager finish laying out after setCurrentItem. ViewPager places pages
        // side by side, so the shown page is the child whose left edge equals scrollX. For page 2
        // of width w, both are 2w.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.txt_imgno)).getText().toString();
            }
        }
        // Returns null if no page sits at the scroll position.
        return null;
    }

    @Test
    public void pagingThroughAnArticlesPicturesMovesTheCounter() {
        ArrayList<String> pics = new ArrayList<>(Arrays.asList("http://www.auto.example/i/u/1.jpg",
                "http://www.auto.example/i/u/2.jpg", "http://www.auto.example/i/u/3.jpg"));
        // as WebViewActivity opens a tapped picture of the page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage.class)
                .putExtra("seriespic", pics.get(1)).putStringArrayListExtra("allpicfromlist", pics)
                .putExtra("allpic", "").putExtra("title", "宝马3系官图发布").putExtra("picint", 1);
        // visible() attaches the window so the pages get measured and positioned, which counter
        // depends on.
        ShowImage activity = Robolectric.buildActivity(ShowImage.class, intent).setup().visible().get();
        ChildViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // picint 1 opens the second of the three pictures, hence 2/3.
        assertEquals("2/3", counter(pager));
        // false skips the scroll animation, so the new page is in place right away.
        pager.setCurrentItem(2, false);
        assertEquals("3/3", counter(pager));
        pager.setCurrentItem(0, false);
        assertEquals("1/3", counter(pager));
        assertEquals("宝马3系官图发布", ((TextView) activity.findViewById(R.id.txt_imgtitle)).getText().toString());
        // a level swipe does not close the viewer
        long now = SystemClock.uptimeMillis();
        // Each event's x is taken from the pair and y is fixed at 100. Down at x 200, then move
        // and up at x 100, makes a 100-pixel leftward drag with no vertical travel.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], e[1], 100, 0));
        }
        assertFalse(activity.isFinishing());
    }
}
