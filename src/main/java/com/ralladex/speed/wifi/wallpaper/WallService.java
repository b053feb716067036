/*
 * Live wallpaper that paints its surface solid black. An engine draws once when its surface
 * changes or becomes visible. While visible, it reposts that draw on its handler every 500 ms.
 * Hiding the wallpaper, destroying the surface or destroying the engine clears the flag and any
 * pending draw, which stops the loop.
 */
package com.ralladex.speed.wifi.wallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class WallService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new BlackWallEngine();
    }

    public class BlackWallEngine extends Engine {
        /**
         * The handler is bound to the thread that creates the engine, so drawTask runs there.
         */
        public final Handler handler = new Handler();
        public final Runnable drawTask = this::drawFrame;
        /**
         * Checked by drawFrame to decide whether to schedule the next draw.
         */
        public boolean visible = false;

        public final void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas can return null, for example before the surface is ready. Then
                // nothing is drawn, but scheduling still happens.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing first keeps at most one drawTask pending, even when callbacks call
            // drawFrame directly while a draw is already queued.
            handler.removeCallbacks(drawTask);
            if (visible) {
                handler.postDelayed(drawTask, 500);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Redraws immediately at the new size.
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawTask);
            }
        }
    }
}
