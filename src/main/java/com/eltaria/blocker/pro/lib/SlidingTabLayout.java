/*
 * A horizontal LinearLayout that builds one tab per adapter page in setViewPager. A tab is either
 * inflated from the custom tab layout or made as a plain padded white TextView. dispatchDraw draws
 * a 3 dp indicator under the selected tab. An InternalPageListener added to the pager moves and
 * recolours the indicator and forwards every callback to the listener from
 * setOnPageChangeListener. showCount reads the counts array when tabs are built, updateCounts
 * rewrites entries in place, and getTotalCount sums them. setCustomTabView, setDistributeEvenly
 * and setCounts only affect tabs if called before setViewPager.
 */
package com.eltaria.blocker.pro.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page (title and, with a custom tab view, a count badge),
 * an indicator under the selected tab in the colorizer's colour.
 */
public class SlidingTabLayout extends LinearLayout {

	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private int tabViewLayoutId;
	private int tabViewTitleId;
	private int tabViewCountId;
	private boolean distributeEvenly;
	private String[] counts;
	private ViewPager viewPager;
	/**
	 * Receives the pager callbacks forwarded by InternalPageListener. It is read at each callback,
	 * so it can be set before or after setViewPager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	private TabColorizer tabColorizer;
	private int selectedPosition;
	private final Paint indicatorPaint = new Paint();

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The indicator stays white until a colorizer is set, or a page is selected while one is
		// set.
		indicatorPaint.setColor(Color.WHITE);
	}

	public void setCustomTabView(int layoutResId, int titleId, int countId) {
		tabViewLayoutId = layoutResId;
		tabViewTitleId = titleId;
		tabViewCountId = countId;
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		this.tabColorizer = tabColorizer;
		// The colorizer is called right away for the current position, so it must not be null
		// here.
		indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	// The array is kept, not copied: callers share it with their pager adapter.
	public void setCounts(String[] counts) {
		this.counts = counts;
	}

	public void updateCounts(int position, int count) {
		// A missing array or an out-of-range position is ignored, and the badge is redrawn only if
		// that tab exists. Example: updateCounts(1, 4) stores "4" and shows it on tab 1.
		if (counts == null || position < 0 || position >= counts.length)
			return;
		counts[position] = String.valueOf(count);
		if (position < getChildCount()) {
			showCount(getChildAt(position), position);
		}
	}

	public int getTotalCount() {
		int total = 0;
		if (counts != null) {
			for (String count : counts) {
				// Every entry must be an integer string, or parseInt throws NumberFormatException.
				// Example: {"2","0","5"} sums to 7.
				total += Integer.parseInt(count);
			}
		}
		return total;
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs are dropped; a null pager leaves the layout empty.
		removeAllViews();
		this.viewPager = viewPager;
		if (viewPager == null)
			return;
		viewPager.addOnPageChangeListener(new InternalPageListener());
		// Taken before the tabs are built, so the indicator marks the pager's current page from
		// the first draw.
		selectedPosition = viewPager.getCurrentItem();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView titleView;
			// A layout id of 0 means no custom tab view was set, so a TextView with 12 dp padding
			// on every side is built instead.
			if (tabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
				titleView = (TextView) tabView.findViewById(tabViewTitleId);
			} else {
				titleView = new TextView(getContext());
				titleView.setGravity(Gravity.CENTER);
				titleView.setTextColor(Color.WHITE);
				int padding = (int) (12 * getResources().getDisplayMetrics().density);
				titleView.setPadding(padding, padding, padding, padding);
				tabView = titleView;
			}
			titleView.setText(adapter.getPageTitle(i));
			// showCount returns without touching the view while no count id is set, so the plain
			// TextView tab is safe here.
			showCount(tabView, i);
			// Evenly distributed tabs get width 0 and weight 1 and share the row equally;
			// otherwise each tab wraps its content.
			LayoutParams params = distributeEvenly ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			addView(tabView, params);
		}
	}

	// The badge is hidden while its count is "0".
	private void showCount(View tabView, int position) {
		// Returns when there is no count id, no array, or no entry for this tab. Otherwise the tab
		// view must contain a TextView with the count id.
		if (tabViewCountId == 0 || counts == null || position >= counts.length)
			return;
		TextView countView = (TextView) tabView.findViewById(tabViewCountId);
		countView.setText(counts[position]);
		countView.setVisibility("0".equals(counts[position]) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Null while selectedPosition has no tab yet, and then no indicator is drawn. At density
		// 2.0 the bar is 6 px tall.
		View selected = getChildAt(selectedPosition);
		if (selected != null) {
			int thickness = (int) (3 * getResources().getDisplayMetrics().density);
			canvas.drawRect(selected.getLeft(), getHeight() - thickness, selected.getRight(),
					getHeight(), indicatorPaint);
		}
	}

	private class InternalPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The indicator state is updated before the outside listener hears of the selection.
			selectedPosition = position;
			if (tabColorizer != null) {
				indicatorPaint.setColor(tabColorizer.getIndicatorColor(position));
			}
			invalidate();
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}// end InternalPageListener class

}// end SlidingTabLayout class
