/*
 * Makes a WallService engine under Robolectric's legacy graphics, which record each rectangle
 * painted on a canvas. It steps the main looper's fake clock and checks the black-paint count and
 * whether drawTask is still queued after each change of visibility, surface or life.
 */
package com.ralladex.speed.wifi.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WallServiceTest {

    /**
     * Posts the locked canvas back and returns its shadow; the test keeps reading this one
     * shadow's paint history as later frames land.
     */
    private static ShadowLegacyCanvas painted(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        holder.unlockCanvasAndPost(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void visibleEnginePaintsBlackEvery500msUntilHiddenOrDestroyed() {
        WallService.BlackWallEngine engine = (WallService.BlackWallEngine)
                Robolectric.setupService(WallService.class).onCreateEngine();
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        SurfaceHolder holder = engine.getSurfaceHolder();

        engine.onVisibilityChanged(true);
        ShadowLegacyCanvas canvas = painted(holder);
        assertEquals(1, canvas.getRectPaintHistoryCount());
        assertEquals(Color.BLACK, canvas.getLastDrawnRect().paint.getColor());
        // At 499 ms the count holds at 1 and at 500 ms it reaches 2, which pins the repeat delay
        // at exactly 500 ms.
        idle(499);
        assertEquals(1, canvas.getRectPaintHistoryCount());
        idle(1);
        assertEquals(2, canvas.getRectPaintHistoryCount());
        // Each surface change paints once at once (2 to 4) and the next 500 ms adds only one more
        // (5), so the changes do not stack extra repeating draws.
        engine.onSurfaceChanged(holder, 0, 10, 10);
        engine.onSurfaceChanged(holder, 0, 10, 10);
        idle(500);
        assertEquals(5, canvas.getRectPaintHistoryCount());

        // While hidden, 2000 ms at the 500 ms pace would have added four paints; the count must
        // stay at 5.
        engine.onVisibilityChanged(false);
        idle(2000);
        assertEquals(5, canvas.getRectPaintHistoryCount());
        assertFalse(engine.handler.hasCallbacks(engine.drawTask));

        engine.onVisibilityChanged(true);
        assertTrue(engine.handler.hasCallbacks(engine.drawTask));
        // Showing again painted one frame at once (6); after destruction 2000 ms adds none.
        engine.onDestroy();
        idle(2000);
        assertEquals(6, canvas.getRectPaintHistoryCount());
        assertFalse(engine.handler.hasCallbacks(engine.drawTask));
    }
}
