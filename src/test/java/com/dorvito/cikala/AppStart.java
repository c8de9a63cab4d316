/*
 * Launches the splash screen with a launcher intent, waits for the intent it starts next, builds
 * that activity from the captured intent and draws its whole window into a 480 by 800 PNG under
 * target.
 */
package com.dorvito.cikala;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the API replacement, launches Splashscreen as the launcher
 * does, follows the app to its next screen, prints it and writes a PNG of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        System.out.println("API replacement on 127.0.0.1:" + System.getProperty("https.proxyPort"));
        Activity splash = launch(Splashscreen.class, launcher());
        // One-slot holder, because the lambda given to waitFor can only assign into an effectively
        // final variable; it keeps the last intent the condition read.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        String name = next[0].getComponent().getClassName();
        System.out.println("The app went to: " + name);
        // Class.forName with asSubclass turns the recorded class name into an activity class, and
        // the captured intent is passed on so its extras reach the new screen; setup takes it
        // through create, start and resume.
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next[0]).setup().get();
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 480 by 800, the bitmap's size, so the
        // drawing has fixed bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // White first, so see-through parts of the window come out white; PNG is lossless and
        // ignores the quality value 100.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
