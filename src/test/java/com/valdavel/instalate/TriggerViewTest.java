/*
 * Drives TriggerView through placing, dragging, removal and rotation under Robolectric. It checks
 * the view's WindowManager.LayoutParams and the positions sent to its two drop listeners.
 * Positions are clamped to bounds(), which is the screen size less the button and both margins,
 * and relative positions are fractions of that range. idle advances main-looper time, because
 * attaching, delayed removal and the long press all wait on posted work.
 */
package com.valdavel.instalate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TriggerViewTest {
    private TriggerView view;
    /**
     * Filled in order by the pixel and relative drop listeners registered in inflate.
     */
    private final List<Point> drops = new ArrayList<>();
    private final List<PointF> relativeDrops = new ArrayList<>();

    @Before
    public void inflate() {
        Application app = RuntimeEnvironment.getApplication();
        view = (TriggerView) LayoutInflater.from(app).inflate(R.layout.trigger_view, null);
        view.setOnNewDropPositionListener((x, y) -> drops.add(new Point(x, y)));
        view.setOnNewRelativeDropPositionListener((x, y) -> relativeDrops.add(new PointF(x, y)));
    }

    /** Screen size less the button and its two margins, read off the real screen. */
    private static Point bounds() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // side is the button size plus a margin on each side. For example, a 320-pixel-wide
        // display with a 48-pixel button and 8-pixel margins gives max.x = 320 - 64 = 256.
        int side = (int) (res.getDimension(R.dimen.trigger_btn_wh)
                + 2 * res.getDimension(R.dimen.trigger_btn_margin));
        DisplayMetrics dm = res.getDisplayMetrics();
        return new Point(dm.widthPixels - side, dm.heightPixels - side);
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsMovesAndRemoves() {
        Point max = bounds();
        // Out-of-range input is clamped: x 100000 becomes max.x and y -50 becomes 0. The listener
        // receives the clamped point, not the requested one.
        view.addAtPosition(100000, -50);
        idle(0);
        assertTrue(view.isAttachedToWindow());
        assertEquals(max.x, params().x);
        assertEquals(0, params().y);
        assertEquals(List.of(new Point(max.x, 0)), drops);

        // Adding again while already attached moves the view and reports a second drop.
        view.addAtPosition(10, 20);
        idle(0);
        assertEquals(new Point(10, 20), drops.get(1));

        view.setPosition(30, 40);
        assertEquals(30, params().x);
        assertEquals(40, params().y);
        // A relative x of 1 maps to the right-hand limit max.x.
        view.setPositionRelative(1f, 0f);
        assertEquals(max.x, params().x);

        view.remove();
        idle(0);
        assertFalse(view.isAttachedToWindow());

        view.addAtPositionRelative(0.5f, 0.5f);
        idle(0);
        PointF rel = relativeDrops.get(relativeDrops.size() - 1);
        assertEquals(0.5f, rel.x, 0.01f);
        assertEquals(0.5f, rel.y, 0.01f);
        // Half the range, allowing for one pixel of rounding.
        assertEquals(max.x / 2, params().x, 1);
        assertEquals(max.y / 2, params().y, 1);

        // The delay is in seconds: at 1999 ms the view is still attached, and it is gone at 2000
        // ms.
        view.removeDelayed(2);
        idle(1999);
        assertTrue(view.isAttachedToWindow());
        idle(1);
        assertFalse(view.isAttachedToWindow());
    }

    private static MotionEvent touch(int action, float rawX, float rawY, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        // offsetLocation shifts only the view-local coordinates. getRawX/Y keep the screen
        // position, while getX/Y become the point inside the button.
        event.offsetLocation(x - rawX, y - rawY);
        return event;
    }

    @Test
    public void dragsAndDrops() {
        Point max = bounds();
        view.addAtPosition(50, 60);
        idle(0);
        drops.clear();
        View button = view.findViewById(R.id.trigger_button);
        int margin = (int) view.getResources().getDimension(R.dimen.trigger_btn_margin);
        // The finger on the button's centre: raw = window position + margin + point in the button
        float inX = button.getWidth() / 2f, inY = button.getHeight() / 2f;
        // Screen coordinates of the button's centre: window position 50, 60, plus the margin, plus
        // the point inside the button.
        float rawX = 50 + margin + inX, rawY = 60 + margin + inY;

        // Without a long press a move does nothing.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, rawX, rawY, inX, inY));
        // Without a long press the move leaves the window at 50, 60 and no drop is reported.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, rawX + 5, rawY + 5, inX + 5, inY + 5));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, rawX + 5, rawY + 5, inX + 5, inY + 5));
        assertEquals(50, params().x);
        assertEquals(60, params().y);
        assertTrue(drops.isEmpty());
        idle(1000);

        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, rawX, rawY, inX, inY));
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // Once the long-press timeout has passed, the background is no longer a BitmapDrawable,
        // but the view has not moved yet.
        assertFalse(button.getBackground() instanceof BitmapDrawable);
        assertEquals(50, params().x);

        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, rawX + 30, rawY + 40, inX, inY));
        // The window follows the raw movement, so a finger that moves 30 and 40 takes the window
        // from 50, 60 to 80, 100.
        assertEquals(80, params().x);
        assertEquals(100, params().y);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, rawX + 100000, rawY - 500, inX, inY));
        // While dragging, positions are clamped as well. No drop is reported until the finger
        // lifts.
        assertEquals(max.x, params().x);
        assertEquals(0, params().y);
        assertTrue(drops.isEmpty());

        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, rawX + 100000, rawY - 500, inX, inY));
        assertEquals(List.of(new Point(max.x, 0)), drops);
        idle(1000);
        // One second after the drop, the background is a BitmapDrawable again.
        assertTrue(button.getBackground() instanceof BitmapDrawable);

        // A drag that the system cancels ends like a drop.
        rawX = max.x + margin + inX;
        rawY = margin + inY;
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, rawX, rawY, inX, inY));
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, rawX - 30, rawY + 40, inX, inY));
        // ACTION_CANCEL reports that position as a drop, just as ACTION_UP does.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, rawX - 30, rawY + 40, inX, inY));
        assertEquals(new Point(max.x - 30, 40), drops.get(drops.size() - 1));
        idle(1000);
        assertTrue(button.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void keepsRelativePlaceOnRotation() {
        view.addAtPositionRelative(0.25f, 0.75f);
        idle(0);
        Point portrait = bounds();
        // "+land" switches the emulated screen to landscape, so the bounds change.
        RuntimeEnvironment.setQualifiers("+land");
        Point landscape = bounds();
        assertNotEquals(portrait, landscape);

        // The view is re-placed at the same fractions of the new range (0.25 of landscape.x, 0.75
        // of landscape.y), and both the relative and the pixel listener are notified.
        view.onConfigurationChanged(view.getResources().getConfiguration());
        assertEquals(0.25f * landscape.x, params().x, 1);
        assertEquals(0.75f * landscape.y, params().y, 1);
        PointF rel = relativeDrops.get(relativeDrops.size() - 1);
        assertEquals(0.25f, rel.x, 0.01f);
        assertEquals(0.75f, rel.y, 0.01f);
        assertEquals(new Point(params().x, params().y), drops.get(drops.size() - 1));
    }
}
