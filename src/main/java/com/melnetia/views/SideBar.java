/*
 * Draws # and A to Z down a vertical strip, each letter in an equal slice of the height, and
 * follows the finger over it. While touched, the letter under the finger is highlighted, shown in
 * the optional TextView and used to scroll the attached ListView to that letter's section. Lifting
 * or cancelling clears the highlight and hides the TextView.
 */
package com.melnetia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母索引：按下的字母显示在提示框中，列表移到该字母的分组
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;
    /**
     * Index in LETTERS of the highlighted letter, or -1 when none is touched.
     */
    private int choose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** 城市列表：CityAdapter 同样按首字母给出位置（已计入表头） */
    public void setListViewForCity(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a height of 540 px gives 20 px per letter, a 14 px text size, and a baseline
        // for letter i at 20 × (i + 1) − 4.
        float each = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.max(10, each * 0.7f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#EA9513") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, each * (i + 1) - each * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The y position maps linearly to a slice. At height 540, y = 100 gives 100 / 540 × 27 =
        // 5, which is E. Indices outside 0 to 26 are ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index >= 0 && index < LETTERS.length && index != choose) {
            choose = index;
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
            // The section passed is the letter's char code, so the adapter's getPositionForSection
            // must accept characters such as A or # rather than section indices.
            moveList(LETTERS[index].charAt(0));
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void moveList(char letter) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // A list with headers or footers wraps its adapter, so the inner adapter is asked, and its
        // position is used as a list position as is.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            // -1 means no item for that letter, and the list stays where it is.
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    }
}
