/*
 * Launches MainActivity against the local test server, waits until a top fragment has a view, then
 * prints every visible non-empty text in the window's view tree and saves the window as a PNG.
 * printTexts and screenshot both work on the decor view, so they cover the whole window, not only
 * the fragment.
 */
package com.dalmedor.yxrcw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the backend stand-in on this machine, MainActivity opened as a user opens the app,
 * the first screen's visible texts printed and its screenshot written to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + server.url());
        launch();
        // Both checks are needed: top() can be null before the first fragment is shown, and
        // getView() is called only once it is not.
        waitFor("first screen", () -> top() != null && top().getView() != null);
        View root = activity.getWindow().getDecorView();
        System.out.println("first screen: " + top().getClass().getSimpleName());
        printTexts(root);
        System.out.println("screenshot: " + screenshot(root, new File("target/start-screen.png")).getAbsolutePath());
    }

    static void printTexts(View v) {
        // Returning here prunes the whole subtree, so texts inside a GONE or INVISIBLE parent are
        // never printed, even if they are VISIBLE themselves.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }

    static File screenshot(View root, File file) throws Exception {
        // Bitmap.createBitmap throws on a zero width or height, so this must run after the window
        // has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps areas with no background from coming out transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Creates target/ when it is missing; the result of mkdirs is not checked, so a failure
        // shows up as an exception from the stream.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
