package com.eltaria.blocker.pro;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.eltaria.blocker.pro.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CoreScreensTmpTest {
    static void shot(View root, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(),1), Math.max(root.getHeight(),1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/core-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void idle() throws Exception { for (int i=0;i<10;i++){ shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10);} }
    @Test public void shots() throws Exception {
        Activity a = Robolectric.buildActivity(ThemeActivity.class).setup().get(); idle();
        shot(a.getWindow().getDecorView(), "theme");
        ((com.github.clans.fab.FloatingActionMenu)a.findViewById(R.id.set_floating_actionmenu)).open(false); idle();
        shot(a.getWindow().getDecorView(), "theme-menu");
        a.findViewById(R.id.custome_skin).performClick(); idle();
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "picker");
        Activity p = Robolectric.buildActivity(PremiumActivity.class).setup().get(); idle();
        shot(p.getWindow().getDecorView(), "premium");
        Activity s = Robolectric.buildActivity(SplashActivity.class).setup().get(); 
        shot(s.getWindow().getDecorView(), "splash");
        Activity w = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("webview_url","http://127.0.0.1/").putExtra("webview_title","T")).setup().get();
        shot(w.getWindow().getDecorView(), "web");
    }
}
