package com.eltaria.blocker.pro;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsShotTmpTest {
    void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/settings_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void shots() throws Exception {
        Activity a = Robolectric.buildActivity(com.eltaria.blocker.pro.activity.SettingsActivity.class).setup().get();
        a.findViewById(R.id.call_header_layout).performClick();
        shot(a, "main");
        a.findViewById(R.id.auto_response_call_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View d = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/settings_dialog.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        shot(Robolectric.buildActivity(com.eltaria.blocker.pro.activity.ChooseCountryCodeActivity.class).setup().get(), "country");
        shot(Robolectric.buildActivity(com.eltaria.blocker.pro.activity.ScheduleActivity.class).setup().get(), "schedule");
        shot(Robolectric.buildActivity(com.eltaria.blocker.pro.activity.PasswordActivity.class).setup().get(), "pin");
        shot(Robolectric.buildActivity(com.eltaria.blocker.pro.activity.WhiteListActivity.class).setup().get(), "white");
    }
}
