/*
 * Launches MainActivity once under Robolectric with native graphics against a local TrackerServer,
 * then saves a PNG of the window and prints the visible texts of the screen and of any open
 * dialog. Unlike AppTestBase.launch, it writes no version preference first, so the app starts as
 * it does after a fresh install.
 */
package com.talvibex.xcfind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tracker.TrackerServer;

/**
 * Starts the app as the host does after a fresh install, with the tracker stand-in on this machine:
 * writes a screenshot to target/start.png and prints the texts on screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TrackerServer tracker = new TrackerServer(new File("stubs/tracker/tracker-data.json"));
        // The address has to be set before the activity is built so that its downloads reach the
        // local server.
        tracker.start(0);
        System.setProperty("tracker.url", tracker.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the posted main-looper tasks lets startup work and dialogs appear before the
        // window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; NATIVE graphics mode makes draw fill
        // it with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (target/start.png):");
        printTexts(screen);
        // The latest dialog may already have been dismissed, so only a dialog that is still
        // showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        tracker.stop();
    }

    static void printTexts(View view) {
        // Only shown TextViews with non-empty text are printed, each indented by two spaces,
        // walking the tree depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
