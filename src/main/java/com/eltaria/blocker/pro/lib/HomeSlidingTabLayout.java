/*
 * Tab views, one per page of the ViewPager's adapter, sit in an inner LinearLayout inside this
 * horizontal scroll view. The inner layout draws the indicator after its children.
 * setCustomTabView and setDistributeEvenly must be called before setViewPager, because
 * populateTabStrip reads them while it inflates the tabs. setCustomTabColorizer may come at any
 * time and triggers a redraw. A page change updates selectedPosition, redraws the indicator and
 * scrolls the chosen tab into view. Badge text comes from the array given to setBadgeCount and is
 * shown by updateBadgeViews, which setViewPager also runs.
 */
package com.eltaria.blocker.pro.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one custom tab view per page with a title and a badge, and an
 * indicator under the selected tab.
 */
public class HomeSlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the indicator colour for a page position; while none is set, no indicator is drawn.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The layout inflated for each tab. It must contain TextViews with the title id and the badge
     * id, because both lookups are cast and used without null checks.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int tabViewBadgeId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    /**
     * Badge text per tab position. A null array, or a position past its end, counts as "0".
     */
    private String[] badgeCounts;
    /**
     * Index of the tab under the indicator. It is set from the pager's current item when the tabs
     * are built and from onPageSelected afterwards.
     */
    private int selectedPosition;
    private final Paint indicatorPaint = new Paint();
    private final LinearLayout tabStrip;

    public HomeSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the strip stretch to the full width when the tabs are narrower, which
        // evenly distributed tabs rely on to share it.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // getChildAt returns null for an index with no tab, so nothing is drawn before the
                // tabs exist.
                View selected = getChildAt(selectedPosition);
                if (selected != null && tabColorizer != null) {
                    indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
                    // The bar is 3 dp tall along the bottom edge and spans the selected tab's left
                    // to right; at density 2.0 it is 6 px.
                    int thickness = (int) (3 * getResources().getDisplayMetrics().density);
                    canvas.drawRect(selected.getLeft(), getHeight() - thickness, selected.getRight(), getHeight(), indicatorPaint);
                }
            }
        };
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Invalidates the strip rather than the scroll view, because the indicator is drawn in the
        // strip's dispatchDraw.
        tabStrip.invalidate();
    }

    public void setCustomTabView(int layoutResId, int textViewId, int badgeViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        tabViewBadgeId = badgeViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setBadgeCount(String[] badgeCounts) {
        this.badgeCounts = badgeCounts;
    }

    /** Shows each tab's count; a "0" count hides its badge. */
    public void updateBadgeViews() {
        // Example: counts {"3"} over three tabs shows 3 on the first tab and hides the badges of
        // the other two.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView badge = (TextView) tabStrip.getChildAt(i).findViewById(tabViewBadgeId);
            String count = badgeCounts != null && i < badgeCounts.length ? badgeCounts[i] : "0";
            badge.setText(count);
            badge.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets a new pager replace the tabs; passing null leaves the strip empty.
        // Each non-null call adds another page listener to that pager.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectedPosition = position;
                    tabStrip.invalidate();
                    View tab = tabStrip.getChildAt(position);
                    if (tab != null) {
                        // Brings the tab's left edge to the left of the viewport;
                        // HorizontalScrollView clamps the target at the ends of its range.
                        smoothScrollTo(tab.getLeft(), 0);
                    }
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have an adapter. The tab count is fixed here, so a change in the
        // adapter's count needs another setViewPager.
        final PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView title = (TextView) tabView.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Inflating with the strip as parent but not attached gives
                // LinearLayout.LayoutParams built from the layout's attributes, which is why this
                // cast holds. Width 0 with weight 1 splits the strip equally among the tabs.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Set after the loop so the indicator starts on the pager's current page, since no
        // onPageSelected has fired for it yet.
        selectedPosition = viewPager.getCurrentItem();
        updateBadgeViews();
    }
}
