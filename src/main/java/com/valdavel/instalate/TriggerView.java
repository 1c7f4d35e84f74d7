package com.valdavel.instalate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valdavel.unn.DroidUtils;

public class TriggerView extends FrameLayout {
    public static final String TAG = "TriggerView";

    private final PointF mOffset = new PointF(); // Offset between the raw touch point and the view position.
    private final PointF mInScreen = new PointF(); // Last raw touch position on screen.

    private final Handler mHandler = new Handler();
    private final Runnable mRemoveRunnable = this::remove;

    private Context mCtx;

    // The following are used only to decide whether to fire new position to listeners or not.
    private final Point mLastDropPos = new Point(17970434, 17970434);
    private final PointF mLastRelDropPos = new PointF(17970434f, 17970434f);

    // Overlay window type depending on the API level.
    private static final int TYPE_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

    private static final float ANIM_SIZE = 1.25f;
    private static final int ANIM_DURATION = 200;

    private ScaleAnimation mScaleUpAnim, mScaleDownAnim;

    private boolean mDragActive; // Whether the trigger button is currently being dragged.
    private Position mPosition;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    private OnNewDropPositionListener mOnNewDropPositionListener;
    private OnNewRelativeDropPositionListener mOnNewRelativeDropPositionListener;
    ImageView mTriggerbutton;

    public TriggerView(Context context) {
        super(context);
        setUp(context);
    }

    public TriggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public TriggerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    public TriggerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp(context);
    }

    private void setUp(Context context) {
        mCtx = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = newLayoutParams();
        // Bounds run from (0,0) to the screen size minus the button and both margins. Example:
        // width 1080, button 56, margin 8 gives max x 1080 - 72 = 1008.
        mPosition = new Position(mLayoutParams, new Point(0, 0), getMaxTriggerViewPosition(mCtx));

        mScaleUpAnim = new ScaleAnimation(1f, ANIM_SIZE, 1f, ANIM_SIZE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleUpAnim.setDuration(ANIM_DURATION);
        // fillAfter keeps the button at 1.25x for the whole drag, until the scale-down animation
        // replaces it.
        mScaleUpAnim.setFillAfter(true);

        mScaleDownAnim = new ScaleAnimation(ANIM_SIZE, 1f, ANIM_SIZE, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @SuppressLint("UseCompatLoadingForDrawables") @Override
            public void onAnimationEnd(Animation animation) {
                // The background cleared at long press is only restored once the shrink has
                // finished.
                mTriggerbutton.setBackgroundResource(R.drawable.ic_instalate_trigger_background);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        mScaleDownAnim.setDuration(ANIM_DURATION);
    }

    /**
     * Add the drag view at the given position.
     */
    public void addAtPosition(final int x, final int y) {
        // Removing first lets addAtPosition be called while already shown without adding the view
        // twice. The bounds are refreshed before the coordinates are set, so clamping uses the
        // current screen size.
        remove();
        mPosition.setMax(getMaxTriggerViewPosition(mCtx));
        mPosition.setX(x);
        mPosition.setY(y);
        mWindowManager.addView(this, mLayoutParams);
        sendNewDropPositionToListeners();
    }

    /**
     * Add the drag view at the relative position (0, 1).
     */
    public void addAtPositionRelative(final float xRelative, final float yRelative) {
        // Same order as addAtPosition: remove, refresh bounds, then set the relative position so
        // the absolute value is derived from current bounds.
        remove();
        mPosition.setMax(getMaxTriggerViewPosition(mCtx));
        mPosition.setXRelative(xRelative);
        mPosition.setYRelative(yRelative);
        mWindowManager.addView(this, mLayoutParams);
        sendNewDropPositionToListeners();
    }

    private WindowManager.LayoutParams newLayoutParams() {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
                , TYPE_FLAG
                , WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSLUCENT //Assume image have transparent background.
        );
        lp.windowAnimations = android.R.style.Animation_Dialog; //Use the system's predefined Dialog animation.
        lp.gravity = Gravity.START | Gravity.TOP;
        return lp;
    }

    /**
     * The screen size is taken from mCtx, not from the context argument. Only the dimension
     * resources come from the argument.
     */
    private Point getMaxTriggerViewPosition(Context context) {
        float view_max_xy = context.getResources().getDimension(R.dimen.trigger_btn_wh)
                + context.getResources().getDimension(R.dimen.trigger_btn_margin) * 2;
        return new Point(
                (int) (DroidUtils.getScreenWidthMinusInsets(mCtx) - view_max_xy),
                (int) (DroidUtils.getScreenHeightMinusInsets(mCtx) - view_max_xy));
    }

    /**
     * Remove this view from the window.
     */
    public void remove() {
        // WindowManager.removeView throws for a view that is not attached, so removal is skipped
        // unless the view is currently shown.
        if (!isShown())
            return;

        // If the view is removed mid-drag, the drag is ended here and its last position is still
        // reported to listeners.
        if (mDragActive) {
            mDragActive = false;
            sendNewDropPositionToListeners();
        }
        // A pending delayed removal is cancelled so it cannot fire later against a view that is
        // re-added in the meantime.
        mHandler.removeCallbacks(mRemoveRunnable);
        mWindowManager.removeView(this);
    }

    /**
     * Remove this view from the screen after a specified time.
     */
    public void removeDelayed(int delay_sec) {
        // The delay is given in seconds and converted to milliseconds, e.g. 3 becomes 3000.
        mHandler.postDelayed(mRemoveRunnable, delay_sec * 1000);
    }

    /**
     * Set the absolute position for this view (based on (0,0) origin on left-top corner and the
     * layout gravity is LEFT | TOP by default).
     */
    public void setPosition(final int x, final int y) {
        mPosition.setX(x);
        mPosition.setY(y);

        if (isShown())
            mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    public void setPositionRelative(final float xRelative, final float yRelative) {
        mPosition.setXRelative(xRelative);
        mPosition.setYRelative(yRelative);

        if (isShown())
            mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Children are looked up on attach, and the listeners are set again on every attach.
        mTriggerbutton = findViewById(R.id.trigger_button);
        setListener();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Setting a new max keeps the relative position and moves the absolute one, so after
        // rotation the trigger keeps its proportional place on screen.
        mPosition.setMax(getMaxTriggerViewPosition(mCtx));

        if (isShown()) {
            mWindowManager.updateViewLayout(this, mLayoutParams);
        }
        // Listeners are notified only if the new bounds actually changed the stored position.
        sendNewDropPositionToListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        mTriggerbutton.setOnLongClickListener(v -> {
            mDragActive = true;

            // This uses the offset recorded at ACTION_DOWN, so the position is recomputed, and
            // clamped, from the finger before the scale-up starts.
            setNewPointerPos();
            v.setBackgroundResource(android.R.color.transparent);
            v.startAnimation(mScaleUpAnim);
            return true;
        });

        mTriggerbutton.setOnTouchListener((v, event) -> {
            // Update current absolute position in screen.
            mInScreen.x = event.getRawX();
            mInScreen.y = event.getRawY();

            // ACTION_MASK strips the pointer index bits so multi-touch actions still match the
            // plain constants.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Compute virtual center position and new position offset.
                    mOffset.x = mInScreen.x - mPosition.getX() - event.getX() + v.getWidth() / 2f;
                    mOffset.y = mInScreen.y - mPosition.getY() - event.getY() + v.getHeight() / 2f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDragActive) { // While dragging, move the view to the new position.
                        setNewPointerPos();
                        // Once a drag is active, MOVE events are consumed so they are not also
                        // treated as a long press or click.
                        return true; // Consume this event if drag view is dragged over screen.
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (mDragActive) {
                        mDragActive = false;
                        v.startAnimation(mScaleDownAnim);
                        // Send drop position to listener.
                        sendNewDropPositionToListeners();
                    }
                    break;
            }
            // Returning false lets the long-click detector still see DOWN, UP and non-drag MOVE
            // events, which is what starts a drag.
            return false; // Don't consume the event so click handling still works.
        });
    }

    // Compute the position from the touch point and offset, and apply it.
    private void setNewPointerPos() {
        setPosition((int) (mInScreen.x - mOffset.x), (int) (mInScreen.y - mOffset.y));
    }

    // Send new drop position to listeners if the position has been changed.
    private void sendNewDropPositionToListeners() {
        if (mOnNewDropPositionListener != null) {
            final Point pos = mPosition.get();
            // Comparing with the last sent value suppresses repeat notifications for an unchanged
            // position. The initial value only makes the first real position count as new.
            if (!pos.equals(mLastDropPos)) {
                mLastDropPos.set(pos.x, pos.y);
                mOnNewDropPositionListener.onNewDropPosition(pos.x, pos.y);
            }
        }

        if (mOnNewRelativeDropPositionListener != null) {
            final PointF posRel = mPosition.getRelative();
            if (!posRel.equals(mLastRelDropPos)) {
                mLastRelDropPos.set(posRel.x, posRel.y);
                mOnNewRelativeDropPositionListener.onNewRelativeDropPosition(posRel.x, posRel.y);
            }
        }
    }

    private void logData(View v, MotionEvent event) {
        Log.d(TAG, "mOffset.x: " + mOffset.x);
        Log.d(TAG, "mOffset.y: " + mOffset.y);
        Log.d(TAG, "event.getRawX(): " + mInScreen.x);
        Log.d(TAG, "event.getRawY(): " + mInScreen.y);
        Log.d(TAG, "mLayoutParams.x: " + mLayoutParams.x);
        Log.d(TAG, "mLayoutParams.y: " + mLayoutParams.y);
        Log.d(TAG, "event.getX(): " + event.getX());
        Log.d(TAG, "event.getY(): " + event.getY());

        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        event.getPointerCoords(0, pointerCoords);

        Log.d(TAG, "pointerCoords.x: " + pointerCoords.x);
        Log.d(TAG, "pointerCoords.y: " + pointerCoords.y);

        int[] location = new int[2];
        getLocationOnScreen(location);

        Log.d(TAG, "getLocationOnScreen [0]: " + location[0]);
        Log.d(TAG, "getLocationOnScreen [1]: " + location[1]);

        Log.d(TAG, "getLocationOnScreen + event.getX(): "
                + (location[0] + getResources().getDimensionPixelOffset(R.dimen.trigger_btn_margin) + event.getX()));

        Log.d(TAG, "getLocationOnScreen + event.getY(): "
                + (location[1] + getResources().getDimensionPixelOffset(R.dimen.trigger_btn_margin) + event.getY()));

        Log.d(TAG, "DragViewLayout.this.getX(): " + this.getX());
        Log.d(TAG, "DragViewLayout.this.getX(): " + this.getY());
        Log.d(TAG, "mTriggerbutton.getX(): " + this.mTriggerbutton.getX());
        Log.d(TAG, "mTriggerbutton.getX(): " + this.mTriggerbutton.getY());

        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);

        Log.d(TAG, "mWindowManager.getDefaultDisplay().getSize.x: " + size.x);
        Log.d(TAG, "mWindowManager.getDefaultDisplay().getSize.y: " + size.y);

        Log.d(TAG, "Resources.getSystem().getDisplayMetrics().widthPixels: " + Resources.getSystem().getDisplayMetrics().widthPixels);
        Log.d(TAG, "Resources.getSystem().getDisplayMetrics().heightPixels: " + Resources.getSystem().getDisplayMetrics().heightPixels);

        Log.d(TAG, "my custom fun width: " + DroidUtils.getScreenWidthMinusInsets(mCtx));
        Log.d(TAG, "my custom fun height: " + DroidUtils.getScreenHeightMinusInsets(mCtx));

        Log.d(TAG, "mMaxLayoutParams.x: " + mPosition.getXMax());
        Log.d(TAG, "mMaxLayoutParams.y: " + mPosition.getYMax());
        Log.d(TAG, "--------");
    }

    public void setOnNewDropPositionListener(OnNewDropPositionListener listener) {
        this.mOnNewDropPositionListener = listener;
    }

    public void setOnNewRelativeDropPositionListener(OnNewRelativeDropPositionListener listener) {
        this.mOnNewRelativeDropPositionListener = listener;
    }

    /**
     * Holds the absolute position, clamped to [min, max], and the relative position, clamped to
     * [0, 1], for one window. Every absolute write is copied straight into the shared
     * LayoutParams.
     */
    private static class Position {
        private final WindowManager.LayoutParams mParams;
        private final Point mPos = new Point(); // Absolute position of top left corner of the view (min <= position <= max)
        private final PointF mPosRel = new PointF(); // Relative position (0 <= position <= 1)
        /**
         * mMin and mMax are the Point objects passed in, not copies.
         */
        private final Point mMin;
        private final Point mMax;
        Position(WindowManager.LayoutParams params, Point min, Point max) {
            mParams = params;

            mMin = min;
            mMax = max;

            // The initial position is read from the params, clamped to the given bounds.
            setX(mParams.x);
            setY(mParams.y);
        }
        /**
         * Get the position.
         */
        public Point get() {
            // Update position every time for the case when position is updated out of this class.
            setX(mParams.x);
            setY(mParams.y);
            return mPos;
        }

        /**
         * Get the X position.
         */
        public int getX() {
            setX(mParams.x);
            return mPos.x;
        }

        /**
         * Get the Y position.
         */
        public int getY() {
            setY(mParams.y);
            return mPos.y;
        }

        /**
         * Set the position, coerced in the range.
         */
        public void set(Point pos) {
            setX(pos.x);
            setY(pos.y);
        }

        /**
         * Set the X position, coerced in the range.
         */
        public void setX(int x) {
            // Setting the absolute value also recomputes the relative one, so both stay
            // consistent.
            mPos.x = clamp(mMin.x, x, mMax.x);
            updateXParam();
            updateXRelative();
        }

        /**
         * Set the Y position, coerced in the range.
         */
        public void setY(int y) {
            mPos.y = clamp(mMin.y, y, mMax.y);
            updateYParam();
            updateYRelative();
        }

        /**
         * Get the relative position.
         */
        public PointF getRelative() {
            return mPosRel;
        }

        /**
         * Get the relative X position.
         */
        public float getXRelative() {
            return mPosRel.x;
        }

        /**
         * Get the relative Y position.
         */
        public float getYRelative() {
            return mPosRel.y;
        }

        /**
         * Set the relative X position from 0 (left) to 1 (right).
         */
        public void setXRelative(float xRelative) {
            // Setting the relative value derives the absolute one and writes it to the params.
            mPosRel.x = clamp(0f, xRelative, 1f);
            updateXAbsolute();
        }

        /**
         * Set the relative Y position from 0 (top) to 1 (bottom).
         */
        public void setYRelative(float yRelative) {
            mPosRel.y = clamp(0f, yRelative, 1f);
            updateYAbsolute();
        }

        /**
         * Set the min position.
         */
        public void setMin(Point min) {
            setXMin(min.x);
            setYMin(min.y);
        }

        /**
         * Set the X axis minimum position.
         */
        public void setXMin(int min) {
            // As with the max setters, the relative value is kept and the absolute value is
            // recomputed.
            mMin.x = min;
            updateXAbsolute();
        }

        /**
         * Set the Y axis minimum position.
         */
        public void setYMin(int min) {
            mMin.y = min;
            updateYAbsolute();
        }

        /**
         * Set the max position.
         */
        public void setMax(Point max) {
            setXMax(max.x);
            setYMax(max.y);
        }

        /**
         * Set the X axis maximum position.
         */
        public void setXMax(int max) {
            // Changing a bound keeps the relative value and moves the absolute one. Example:
            // relative 0.5 with max 1000 gives 500, and after max 800 it gives 400.
            mMax.x = max;
            updateXAbsolute();
        }

        /**
         * Set the Y axis maximum position.
         */
        public void setYMax(int max) {
            mMax.y = max;
            updateYAbsolute();
        }

        /**
         * Get the min position.
         */
        public Point getMin() {
            return mMin;
        }

        /**
         * Get the X axis minimum position.
         */
        public int getXMin() {
            return mMin.x;
        }

        /**
         * Get the Y axis minimum position.
         */
        public int getYMin() {
            return mMin.y;
        }

        /**
         * Get the max position.
         */
        public Point getMax() {
            return mMax;
        }

        /**
         * Get the X axis maximum position.
         */
        public int getXMax() {
            return mMax.x;
        }

        /**
         * Get the Y axis maximum position.
         */
        public int getYMax() {
            return mMax.y;
        }

        // Coerce value between min and max.
        private int clamp(int min, int value, int max) {
            // Returns value limited to [min, max]. If min exceeds max, min wins.
            return Math.max(min, Math.min(max, value));
        }
        private float clamp(float min, float value, float max) {
            return Math.max(min, Math.min(max, value));
        }

        // Compute absolute X position and set it to the parameters.
        private void updateXAbsolute() {
            // The cast truncates toward zero. Example: min 0, max 1008, relative 0.3 gives 302.4,
            // stored as 302.
            mPos.x = (int) (mMin.x + mPosRel.x * (mMax.x - mMin.x));
            updateXParam();
        }

        // Compute absolute Y position and set it to the parameters.
        private void updateYAbsolute() {
            mPos.y = (int) (mMin.y + mPosRel.y * (mMax.y - mMin.y));
            updateYParam();
        }

        // Compute relative X position.
        private void updateXRelative() {
            // Example: position 250, min 0, max 1000 gives a relative value of 0.25.
            mPosRel.x = (float) (mPos.x - mMin.x) / (mMax.x - mMin.x);
        }

        // Compute relative Y position.
        private void updateYRelative() {
            mPosRel.y = (float) (mPos.y - mMin.y) / (mMax.y - mMin.y);
        }

        // Set the X absolute position to the window layout parameters.
        private void updateXParam() {
            mParams.x = mPos.x;
        }

        // Set the Y absolute position to the window layout parameters.
        private void updateYParam() {
            mParams.y = mPos.y;
        }
    }

    public interface OnNewDropPositionListener {
        void onNewDropPosition(int x, int y);
    }

    public interface OnNewRelativeDropPositionListener {
        void onNewRelativeDropPosition(float xRelative, float yRelative);
    }
}
