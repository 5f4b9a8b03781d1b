/*
 * The constructor turns the minimum distance into pixels and attaches itself to the whole view
 * tree. onTouch records the raw position at ACTION_DOWN and measures the displacement at
 * ACTION_UP. A swipe is reported against the stored view, whichever child got the touch. Children
 * added after construction get no listener.
 */
package com.lorvotro.micocacolaandina.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reports horizontal swipes made on a view. The touch listener is set on the view and on every
 * child it holds when created, because children such as EditTexts take the touches over them.
 * Raw screen coordinates are used, so a gesture reads the same from any of those views.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum SwipeType {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    public interface SwipeEventListener {
        void onSwipe(View v, SwipeType swipeType);
    }

    /**
     * Scaled by display density; for example, density 2.0 needs 120 px.
     */
    private static final int MIN_DISTANCE_DP = 60;

    private final View view;
    private final float minDistance;
    private SwipeEventListener swipeEventListener;
    /**
     * One pair for all attached views, as DOWN and UP of a gesture pass through this one detector.
     */
    private float downX, downY;

    public SwipeDetector(View view) {
        this.view = view;
        this.minDistance = MIN_DISTANCE_DP * view.getResources().getDisplayMetrics().density;
        setListener(view);
    }

    /**
     * Depth-first over the tree, replacing any touch listener already set on each view.
     */
    private void setListener(View v) {
        v.setOnTouchListener(this);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                setListener(group.getChildAt(i));
            }
        }
    }

    public void setOnSwipeListener(SwipeEventListener listener) {
        this.swipeEventListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Only the view itself keeps the gesture; children go on handling their touches.
                return v == view;
            case MotionEvent.ACTION_UP:
                // For example, with density 2: down at x 100 and up at x 300, with a y change of
                // 40, gives deltaX 200. That is at least 120 and larger than 40, so LEFT_TO_RIGHT
                // is reported.
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (swipeEventListener != null && Math.abs(deltaX) >= minDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
                    swipeEventListener.onSwipe(view, deltaX > 0 ? SwipeType.LEFT_TO_RIGHT : SwipeType.RIGHT_TO_LEFT);
                }
                // Children return false, so their own touch handling still runs.
                return v == view;
        }
        // Other actions, such as MOVE or CANCEL, are consumed only when they reach the stored
        // view.
        return v == view;
    }
}
