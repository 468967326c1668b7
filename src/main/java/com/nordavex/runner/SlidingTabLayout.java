/*
 * setViewPager builds one bold, upper-cased TextView per adapter page in the TabStrip and installs
 * an internal listener on the pager. That listener moves the indicator with the scroll fraction,
 * scrolls this view to keep the current tab at the left edge, and forwards each event to the
 * listener given through setOnPageChangeListener. TabStrip paints the bar itself.
 * setDistributeEvenly only affects tabs built after it is called.
 */
package com.nordavex.runner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

// A row of tab titles over a ViewPager, with a coloured bar under the selected tab.
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Fill-viewport lets evenly distributed tabs stretch across the full width when they fit.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        // Replaces any listener already on the pager, so outside listeners must go through
        // setOnPageChangeListener to be called.
        viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        PagerAdapter adapter = viewPager.getAdapter();
        // 16dp in pixels: at density 2.0 each tab gets 32 px of padding on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            if (distributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share of the strip, whatever
                // the length of its title.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // Marks the pager's current page at once, before any scroll event arrives.
        tabStrip.select(viewPager.getCurrentItem(), 0f);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.select(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Keeps the indicator's left edge at the view's left. Tab 2 at x=200 with width
                // 100, at offset 0.5, scrolls to 250; HorizontalScrollView clamps values past the
                // end.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.select(position, 0f);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private static class TabStrip extends LinearLayout {
        TabColorizer tabColorizer;
        int selectedPosition;
        float selectionOffset;
        final Paint paint = new Paint();
        final int indicatorHeight;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the indicator would never be
            // painted.
            setWillNotDraw(false);
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void select(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                // Selects at most one title, so state-list styling on the titles follows the
                // current page.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(selectedPosition);
            if (tab == null) return;
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Interpolates toward the next tab: with offset 0.25, left 0 and next left 120, the
            // bar starts at 30. With offset 0 or no next tab, it covers only the selected tab.
            if (selectionOffset > 0f && next != null) {
                left = (int) (left + selectionOffset * (next.getLeft() - left));
                right = (int) (right + selectionOffset * (next.getRight() - right));
            }
            // With no colorizer set, a fixed default colour is used.
            paint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition) : 0xff33b5e5);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
