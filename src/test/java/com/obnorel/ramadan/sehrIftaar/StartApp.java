/*
 * Starts whichever activity the manifest marks as launcher under Robolectric with native graphics,
 * then dumps what is on screen. It idles the main looper for about five seconds of wall time and
 * then walks WindowManagerGlobal's root views in the order they are listed. Each window's visible
 * text is printed, and the window is painted at its screen offset onto one bitmap sized by the
 * first window. Before each later window a translucent dark wash goes over what is already drawn,
 * so dialogs stand out above the activity.
 */
package com.obnorel.ramadan.sehrIftaar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.belsavik.pray.library.PrayTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README), not a test: does a launcher's part under Robolectric. With the
 * stand-in server and the signature of PrayTestBase, it resolves the package's MAIN/LAUNCHER
 * activity and starts it, then prints the texts of every window on screen and saves their picture
 * as target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends PrayTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        // The class is loaded by name so the command is not tied to one activity type, and
        // asSubclass fails at once if the component is not an Activity.
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(activity, launch).setup();
        // 50 rounds of idle plus a 100 ms sleep come to about 5 s. This gives work on other
        // threads time to post back, and the next idle then runs it.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        Bitmap screen = null;
        Canvas canvas = null;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            System.out.println("--- window " + name);
            printTexts(root);
            if (screen == null) {
                // The first window sets the bitmap size, and Math.max keeps a zero-sized root from
                // making createBitmap throw. Larger later windows are clipped to this size.
                screen = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(screen);
                canvas.drawColor(Color.WHITE);
            } else {
                // 0x99000000 is black at alpha 0x99, about 60%, dimming everything drawn so far
                // under the next window.
                canvas.drawColor(0x99000000);
            }
            int[] location = new int[2];
            // The screen offset places a dialog where it sits on screen rather than at 0,0.
            root.getLocationOnScreen(location);
            // save and restore keep each translate from adding to the next window's offset.
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank labels print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
