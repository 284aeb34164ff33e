package com.velviria.common.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A tab's activity. A horizontal fling over getGestureExecutor() shows the next tab (fling to the
 * left) or the previous one (to the right).
 */
public abstract class ScrollTabActivity extends Activity {

    private static final int MIN_FLING_DISTANCE = 100;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View executor = getGestureExecutor();
        if (executor == null) {
            return;
        }
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || !(getParent() instanceof ProtectedScrollTabHostActivity)) {
                    return false;
                }
                float distanceX = e2.getX() - e1.getX();
                if (Math.abs(distanceX) < MIN_FLING_DISTANCE || Math.abs(distanceX) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                ProtectedScrollTabHostActivity tabHost = (ProtectedScrollTabHostActivity) getParent();
                if (distanceX < 0) {
                    tabHost.showNextTab();
                } else {
                    tabHost.showPreviousTab();
                }
                return true;
            }
        });
        executor.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    /** Called each time this tab is shown. */
    public abstract void onDisplayed();

    /** The view over which a fling changes the tab. */
    protected abstract View getGestureExecutor();
}
