/*
 * Walks the app's screens from the launcher intent, building each started activity with its
 * intent. After each one it advances the main looper in 100 ms steps, with a 50 ms real pause
 * each, for up to 20 steps, waiting for the next started activity. When none comes, the last
 * screen is reported and drawn; NATIVE graphics mode makes drawing into the bitmap produce real
 * pixels. The qualifiers give a 360 by 640 dp screen at xhdpi, 720 by 1280 pixels.
 */
package com.obdarex.homecamera;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarex.homecamera.api.CameraApi;
import com.obdarex.stubs.BackendStub;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (README: "Start the app"): the backend stand-in, the manifest's
 * launcher activity, then each screen it opens until none is opened; prints the last screen's
 * visible texts and saves it as target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        BackendStub backend = new BackendStub();
        // Both the API and music base URLs point at the backend before the launcher activity is
        // built.
        CameraApi.setBaseUrl(backend.baseUrl());
        CameraApi.setMusicUrl(backend.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // The class named in the intent is loaded and run to resumed with that intent; it
            // becomes the reported screen if nothing else opens.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // The condition both fetches and tests the next intent. It stops at the first started
            // activity or after 20 tries, about 2 s of looper time and 1 s of real sleep, leaving
            // intent null to end the outer loop.
            for (int i = 0; i < 20 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is listed, and only while it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size; the PNG path is relative to the working
        // directory.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        backend.stop();
    }

    /**
     * Depth-first text dump. A view that is not VISIBLE is skipped with all its children, and each
     * visible TextView, buttons and edit fields included, prints its non-empty text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
