/*
 * Wraps an ArrayAdapter of 13 rows in NativeAdAdapter, with ads placed by an AdPositionCalculator
 * set to offset 2, interval 5 and at most 5 ads, and checks where ad rows show up. layOut mimics
 * one list pass: it asks every row's view type, then idles the looper. items() flattens the
 * result, showing every NativeExpressAdView as "AD". Tests cover ad positions, view types passed
 * through from the wrapped adapter, and the return to plain rows on refreshAds.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ads.list.AdPositionCalculator;
import com.android.ads.list.NativeAdAdapter;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdAdapterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> rows = new ArrayList<>();

    private NativeAdAdapter wrap() {
        return wrap(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, rows));
    }

    private NativeAdAdapter wrap(BaseAdapter wrapped) {
        // Rows go into the list that backs the wrapped adapter, so the test's own list matches the
        // adapter's content.
        for (int i = 0; i < 13; i++) {
            rows.add("row " + i);
        }
        AdPositionCalculator positions = new AdPositionCalculator();
        positions.setOffset(2);
        positions.setInterval(5);
        positions.setMaxCount(5);
        return new NativeAdAdapter(ctx, wrapped, "unit", null, positions, null);
    }

    /** What a list does on each layout: asks every row's type (which requests ads), then the looper runs. */
    private static void layOut(NativeAdAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItemViewType(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Object> items(NativeAdAdapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            items.add(item instanceof NativeExpressAdView ? "AD" : item);
        }
        return items;
    }

    @Test
    public void adRowsAppearAtComputedPositionsAsAdsLoad() {
        NativeAdAdapter adapter = wrap();
        // Before any layout pass no ad has loaded, so the adapter shows the rows unchanged.
        assertEquals(rows, items(adapter));
        // Three layout passes let all three ad positions fill.
        for (int i = 0; i < 3; i++) {
            layOut(adapter);
        }
        List<Object> expected = new ArrayList<Object>(rows);
        // Inserting in ascending order puts ads at 2, 8 and 14 of the final list, so 13 rows plus
        // 3 ads make 16 items. Position 9 then maps back to row 7, which is 9 minus the two ads
        // before it.
        expected.add(2, "AD");
        expected.add(8, "AD");
        expected.add(14, "AD");
        assertEquals(expected, items(adapter));
        assertTrue(adapter.getView(8, null, null) instanceof NativeExpressAdView);
        assertEquals("row 7", adapter.getItem(9));
    }

    @Test
    public void wrappedSecondViewTypeStaysContentRow() {
        // The wrapped adapter reports two view types: 0 at even positions and 1 at odd ones.
        NativeAdAdapter adapter = wrap(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, rows) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return position % 2;
            }
        });
        layOut(adapter);
        // Row 1 sits before the first ad, so its view comes straight from the wrapped adapter.
        assertEquals("row 1", ((TextView) adapter.getView(1, null, null)).getText().toString());
        // The ad at position 2 takes view type 2, the first number after the wrapped adapter's own
        // types 0 and 1.
        assertEquals(2, adapter.getItemViewType(2));
    }

    @Test
    public void refreshAdsGoesBackToOriginalRows() {
        NativeAdAdapter adapter = wrap();
        layOut(adapter);
        // One layout pass gives 15 items: the 13 rows and two ads.
        assertEquals(15, adapter.getCount());
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // refreshAds drops the loaded ads, notifies observers exactly once, and leaves only the
        // rows.
        adapter.refreshAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes[0]);
        assertEquals(rows, items(adapter));
    }
}
