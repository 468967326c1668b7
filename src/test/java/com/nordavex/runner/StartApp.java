package com.nordavex.runner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the stand-in server, then the launcher activity and the screens it opens;
 * prints the last screen's texts and draws it to target/start.png. Not part of the test suite.
 * -Drunner=<id> starts with that runner of the seed signed in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Empty when -Drunner is not given, so nobody is signed in.
        String runner = System.getProperty("runner", "");
        if (!runner.isEmpty()) signedIn(runner);
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        while (screen.isFinishing()) screen = follow();
        waitFor(() -> true);
        View view = screen.getWindow().getDecorView();
        // Laid out by hand at the bitmap's 480 by 800 pixels so the drawing fills it exactly.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) System.out.println("  " + text);
        System.out.println("Drawn to target/start.png");
    }
}
