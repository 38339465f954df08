/*
 * Drives MainActivity through one Robolectric run and prints its tab labels and visible text to
 * standard output, asserting nothing.
 */
package com.melnetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.melnetia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): launches MainActivity under
 * Robolectric against the backend stand-in, lets the first screen load and prints what it shows.
 * Not part of the test run (Surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        // Read right after setup, so it captures whatever MainActivity started while being
        // created; it is null when nothing was started.
        Intent next = shadowOf(main).getNextStartedActivity();
        Backend.until(() -> {
            // Each poll advances the main looper by 250 ms of fake time, so that callbacks posted
            // to the main thread (such as list data arriving) get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ListView feed = main.findViewById(R.id.list_newcar);
            // More than three rows counts as the first screen having loaded; a null list or
            // adapter means the layout or its data is not there yet.
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getCount() > 3;
        });
        StringBuilder out = new StringBuilder("\n==== MainActivity ====\n");
        if (next != null) {
            out.append("opened over it: ").append(next.getComponent().getShortClassName()).append('\n');
        }
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        out.append("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's indicator view must contain a foot_tab TextView, whose text is taken as
            // the tab's label.
            out.append(' ').append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.foot_tab)).getText());
        }
        out.append("\nscreen:\n");
        texts(main.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /**
     * Depth-first walk in child order that puts each non-empty TextView text on its own indented
     * line, with newlines turned into spaces. Returning at any view that is not VISIBLE skips
     * whole INVISIBLE or GONE subtrees. Buttons and EditTexts are TextViews, so their text is
     * printed too.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
