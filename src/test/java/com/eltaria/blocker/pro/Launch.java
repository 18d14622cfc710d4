/*
 * Opens the app the way the launcher does and walks through up to three screens, each built from
 * the intent the previous one started. For every screen it prints the visible texts and saves a
 * screenshot. Where a screen starts nothing on its own, a click on its done view is tried once.
 */
package com.eltaria.blocker.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaria.blocker.pro.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does: run with `mvn -q test -Dtest=Launch`. Prints each screen's
 * name and visible texts and writes its screenshot to target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
        // Stops after three screens, or when a screen starts nothing even after the done click.
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(loadClass(intent), intent).setup().get();
            // Three seconds of looper time let delayed posts, such as a splash screen's timer, run
            // before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            show(activity);
            intent = shadowOf(activity).getNextStartedActivity();
            View done = activity.findViewById(R.id.im_done);
            if (intent == null && done != null) {
                done.performClick();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name from the started intent's component, so that intent must
        // name an explicit component.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("== " + name + ":" + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        // A view not yet laid out has 0 width or height, which Bitmap.createBitmap rejects; hence
        // the 1-pixel floor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with their whole subtree, so hidden texts
        // are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, buttons included; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
