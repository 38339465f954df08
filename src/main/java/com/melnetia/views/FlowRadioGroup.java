/*
 * Lays out radio-group children left to right and wraps to a new row when the next child would
 * overflow the width. onMeasure measures each child, forces margins of 30 and 20 px on children
 * with margin parameters, and stores the child count that onLayout then iterates, so layout relies
 * on a measure pass having run first. Children whose parameters carry no margins are treated as
 * having none.
 */
package com.melnetia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {
    private int childCount;

    public FlowRadioGroup(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    /**
     * RadioGroup.LayoutParams extend MarginLayoutParams, so children added from XML or with
     * default parameters take the margin branch in measure and layout.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = null;
            if (child.getLayoutParams() instanceof MarginLayoutParams) {
                lp = (MarginLayoutParams) child.getLayoutParams();
                // Margins are overwritten here on every measure, so margins given in XML are
                // replaced by these values.
                lp.setMargins(30,20,30,20);
            } else {
                lp = new MarginLayoutParams(0,
                        0);
            }

            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            // wrap to a new row when the child no longer fits
            if (lineWidth + childWidth > sizeWidth) {
                // With a 300-px width and children 120 px wide including margins, row widths go
                // 120, 240, then 360 exceeds 300. The third child therefore opens a new row, and
                // height grows by its height.
                width = Math.max(lineWidth, width);
                lineWidth = childWidth;
                height += childHeight;
            } else {
                lineWidth += childWidth;
            }
            // The last child closes the final row and adds its height, so with three such children
            // width ends at 240 and height at two child heights.
            if (i == childCount - 1) {
                width = Math.max(lineWidth, width);
                height += childHeight;
            }
        }
        // Under EXACTLY the given size wins; otherwise the computed extent is used.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;
        int rowWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = null;
            if (child.getLayoutParams() instanceof MarginLayoutParams) {
                lp = (MarginLayoutParams) child.getLayoutParams();
            } else {
                lp = new MarginLayoutParams(0,
                        0);
            }
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            rowWidth += cw;

            // The running row width is checked against the measured width, and an overflowing
            // child starts the next row at x 0, one child height lower.
            if (rowWidth > this.getMeasuredWidth()) {
                left = 0;
                top += ch;
                rowWidth = cw;
            }

            child.layout(left + lp.leftMargin, top + lp.topMargin, left
                    + child.getMeasuredWidth() + lp.leftMargin, top
                    + child.getMeasuredHeight() + lp.topMargin);
            left += cw;
        }
    }
}
