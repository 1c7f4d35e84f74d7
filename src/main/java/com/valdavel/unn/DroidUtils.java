/*
 * Measures the usable screen area in pixels. The width and height getters both call one private
 * helper that reads the current window through WindowManager. On Android R and later, the
 * system-bar insets are subtracted from the window bounds. On older releases, the default
 * display's size is used as it is reported.
 */
package com.valdavel.unn;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

/**
 * Screen sizes in pixels, less the system bars.
 */
public class DroidUtils {

    public static int getScreenWidthMinusInsets(Context context) {
        return getScreenSizeMinusInsets(context).x;
    }

    public static int getScreenHeightMinusInsets(Context context) {
        return getScreenSizeMinusInsets(context).y;
    }

    /**
     * Builds a new Point on each call. Both public getters therefore measure again, which means
     * two separate window queries if both axes are needed.
     */
    private static Point getScreenSizeMinusInsets(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // From API 30, the window bounds include the system bars, so each side's inset is
        // subtracted. getInsetsIgnoringVisibility counts the bars even while they are hidden. For
        // example, bounds of 1080 x 2400 with a top inset of 80 and a bottom inset of 130 give
        // 1080 x 2190.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Insets insets = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            Rect bounds = metrics.getBounds();
            size.set(bounds.width() - insets.left - insets.right,
                    bounds.height() - insets.top - insets.bottom);
        } else {
            // Before API 30, no inset arithmetic is done, and the default display's size is taken
            // as is.
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size;
    }
}
