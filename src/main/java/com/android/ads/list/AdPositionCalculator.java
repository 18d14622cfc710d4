/*
 * Maps between positions in a list with ads mixed in and positions in the underlying content list.
 * Ad slots start at getStartIndex (the offset, floored at 0) and repeat every interval+1
 * positions, so interval content rows sit between two ads. Ad counts are capped by maxCount and by
 * the number of ads available.
 */
package com.android.ads.list;

import android.util.Log;

public class AdPositionCalculator {

    protected int interval;
    protected int offset;
    protected int maxCount;

    // setter

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    // getter

    public int getInterval() {
        return interval;
    }

    public int getOffset() {
        return offset;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * One ad at the start index plus one per interval of rows after it, capped by availableCount
     * and maxCount. Example: offset 2, interval 5 and 14 rows give (14-2)/5+1 = 3, or 2 if only 2
     * ads are available. A list shorter than start index+1 gives 0.
     */
    public int getAdCount(int availableCount, int targetListSize) {
        if (availableCount == 0) {
            return 0;
        }

        int count = targetListSize > 0 && targetListSize >= this.getStartIndex() + 1 ?
                (targetListSize - this.getStartIndex()) / this.getInterval() + 1 : 0;
        count = Math.min(availableCount, Math.max(0, count));
        count = Math.min(count, getMaxCount());
        return count;
    }

    /**
     * オリジナルのアダプタビューのポジション計算
     * @param adViewPosition アダプタビューのポジション
     * @param availableCount ロード出来ている広告の数
     * @param targetListSize オリジナルの表示が必要なリストの総数
     */
    public int getOriginalPosition(int adViewPosition, int availableCount, int targetListSize) {
        // Subtracts the ads at or before this position, capped by the ads actually shown. Example:
        // offset 2, interval 5, position 9 has ad index (9-2)/6 = 1, so 2 ads precede it and the
        // content row is 7.
        int shownAdCount = getAdCount(availableCount, targetListSize);
        int adsAtOrBefore = Math.min(getAdIndex(adViewPosition) + 1, shownAdCount);
        int originalPosition = adViewPosition - adsAtOrBefore;
        Log.d("POSITION", adViewPosition + " is originally " + originalPosition);
        return originalPosition;
    }

    public boolean isAdPosition(int position, int availableCount) {
        return isAdSlot(position) && isAdWithinLimit(position, availableCount);
    }

    public int getAdIndex(int position) {
        // Positions before the start index get -1; otherwise each block of interval+1 positions
        // holds one ad, so the quotient is the ad index.
        int i = position >= getStartIndex() ? (position - getStartIndex()) / (getInterval() + 1) : -1;
        Log.d("POSITION", "index " + i + " for position " + position);
        return i;
    }

    public boolean isAdSlot(int position) {
        // Java's remainder keeps the sign, so a position before the start index can still give 0
        // when the gap is a multiple of interval+1; isAdWithinLimit rules those positions out.
        int location = (position - getStartIndex()) % (getInterval() + 1);
        return location == 0;
    }

    public int getStartIndex() {
        return getOffset() > 0 ? getOffset() : 0;
    }

    public boolean isAdWithinLimit(int position, int availableCount) {
        if (availableCount == 0) {
            return false;
        }
        int index = getAdIndex(position);
        return position >= getStartIndex() && index >= 0 && index < getMaxCount() &&
                index < availableCount;
    }

    /**
     * True for slots within maxCount whose ad index is at or past availableCount, which are slots
     * that still need an ad.
     */
    public boolean isAdAtOrAfter(int position, int availableCount) {
        int index = getAdIndex(position);
        return position >= getStartIndex() && index >= 0 && index < getMaxCount() &&
                index >= availableCount;
    }
}
