package com.eltaria.blocker.pro;
import static org.robolectric.Shadows.shadowOf;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import com.eltaria.blocker.pro.activity.WordSeriesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import java.time.Duration;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AddnumShotTmpTest {
    @Test public void shot() throws Exception {
        Robolectric.setupContentProvider(AddNumberTest.RowsProvider.class, CallLog.AUTHORITY);
        for (String n : new String[]{"5550001","5550002"}) { ContentValues v = new ContentValues(); v.put(CallLog.Calls.NUMBER, n); v.put(CallLog.Calls.CACHED_NAME, "Ann"); RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);}
        WordSeriesActivity a = Robolectric.buildActivity(WordSeriesActivity.class).setup().get();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); }
        android.widget.ListView l = (android.widget.ListView) a.findViewById(R.id.add_number_list);
        l.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/addnum-shot.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
