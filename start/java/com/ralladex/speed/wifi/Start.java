/*
 * Runs the whole app once and asserts nothing. It pumps the main looper while real background
 * threads answer, then renders the activity window and each dialog still showing into one bitmap.
 * The qualifiers give 360 by 640 dp at xhdpi, 2 px per dp, so 720 by 1280 px.
 */
package com.ralladex.speed.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralladex.speed.wifi.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import replacement.server.ReplacementServer;

/**
 * Starts the app in its host, Robolectric: the replacement server, then MainActivity as a
 * launcher would. Prints what the first screen shows and saves it as start-screen.png in the
 * build directory. Not a test: README's start command runs it (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so requests made during setup have something to
        // answer them.
        ReplacementServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of idle then a 100 ms sleep give the server about two seconds; idle only
        // runs what has already been posted.
        for (int i = 0; i < 20; i++) {   // let the server's answers reach the main thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== MainActivity started; toolbar title: " + activity.toolbar.getTitle());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // This list also holds dialogs shown earlier and since dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View decor = dialog.getWindow().getDecorView();
            System.out.println("== dialog showing: " + dialog.getClass().getName());
            printTexts(decor);
            canvas.drawColor(0x99000000);   // the dim behind a dialog
            canvas.save();
            // Centres the dialog: a 600 px wide decor on the 720 px bitmap is shifted 60 px right;
            // save and restore keep the shift from reaching the next dialog.
            canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        // The start.screenshot system property can change the file; a relative name resolves
        // against the working directory.
        String file = System.getProperty("start.screenshot", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + file);
        ReplacementServer.stop();
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE skips its whole subtree, and any
     * TextView subclass with text, a button for one, is printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
