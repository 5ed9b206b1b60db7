/*
 * Runs as a JUnit test. startServer from AppTestCase goes first, so the preference that names the
 * server is written before any activity is built, and the store server is then given the chat
 * database's URL. The launcher Intent builds MainActivity, and each Intent the current screen
 * starts is built in turn until a screen starts none. That last screen is the one printed and
 * drawn, and native graphics mode is what lets root.draw put real pixels into the bitmap.
 */
package com.zaldarex.dimmi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldarex.dimmi.login.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.ChatDatabase;

/**
 * The start command (README): starts the server stand-ins, points the app at them, launches
 * MainActivity as the launcher does, follows it to the screen it opens, prints that screen's
 * visible texts and saves a picture of it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        startServer();
        server.setChatDatabase(ChatDatabase.start().url());
        System.out.println("Store server stand-in at " + server.url()
                + ", chat database stand-in at " + ChatDatabase.start().url());

        Activity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = nextStarted(activity);
        // Each started Intent must name its component, because getComponent() is used without a
        // check. After setup(), three seconds of idleFor let background requests finish and hand
        // their results to the main looper. Without that wait, a screen that opens the next one
        // only after a response would be taken as the last.
        while (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            idleFor(3000);
            next = nextStarted(activity);
        }

        System.out.println("On screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view as setup() laid it out; a width or height of zero
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        File png = new File("target", "start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order, and a view that isn't VISIBLE stops the walk, so the
     * children of a hidden group are never printed. An empty TextView (EditText and Button
     * included) prints its hint in parentheses, so an empty field hinted Email prints (Email); one
     * with neither text nor hint prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty())
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
