/*
 * Launches MainActivity under Robolectric with native graphics, draws its window into a bitmap,
 * checks that the picture is not one flat colour and saves it as a PNG. main runs the single test
 * through JUnitCore, so the class also works as a command-line program that prints failure traces
 * and exits with a status for the outcome.
 */
package com.brinotro.cribbagepegboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts MainActivity under Robolectric as the launcher would and writes a picture of the
 * started window to target/screen.png. Run by the README's start command, not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Status 0 needs both a pass and exactly one test run, so a run in which no test executed
        // still fails.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of fake time let start-up work posted to the looper finish before the window
        // is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        boolean blank = true;
        // Compares each pixel with the top-left one; both loops stop at the first difference.
        for (int y = 0; y < screen.getHeight() && blank; y++) {
            for (int x = 0; x < screen.getWidth() && blank; x++) {
                blank = screen.getPixel(x, y) == screen.getPixel(0, 0);
            }
        }
        assertTrue("the started window is blank", !blank);
        // The path is relative to the working directory, and opening it throws when the target
        // folder is absent.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
