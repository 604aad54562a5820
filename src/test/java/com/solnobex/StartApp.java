/*
 * Runs the app once under Robolectric with native graphics. A stub server is started through
 * Harness, and the launched activity's visible texts are listed on standard output. Its decor view
 * is then drawn into an ARGB bitmap and written out as a PNG. The finally block stops the server
 * even when launching, drawing or writing fails.
 */
package com.solnobex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solnobex.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app in its host (mvn -q test -Dtest=StartApp): prints the first screen's texts and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = Harness.startServer();
        try {
            Activity activity = Harness.launch();
            System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
            for (String text : Harness.texts(activity)) {
                System.out.println("  " + text);
            }
            View decor = activity.getWindow().getDecorView();
            // A width or height of zero, as before layout, makes createBitmap throw
            // IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/start.png");
            FileOutputStream out = new FileOutputStream(file);
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + file.getPath());
        } finally {
            server.stop();
        }
    }
}
