package com.caltabex.pharmatool.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a map info window (which gets touches only through
 * MapWrapperLayout). A press shows the pressed background and redraws the window; a release
 * inside the view confirms the click shortly after, reporting the marker whose window it is.
 * Null backgrounds leave the view's own background as it is.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    /** Delay before a release counts as a click, so the pressed state can be seen. */
    private static final long CLICK_CONFIRM_DELAY_MS = 150;

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, CLICK_CONFIRM_DELAY_MS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // The touch left the view, so the press is dropped.
            endPress();
        }
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            if (bgDrawablePressed != null) {
                view.setBackground(bgDrawablePressed);
            }
            // The window is a picture, so it is drawn again to show the change.
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            if (bgDrawableNormal != null) {
                view.setBackground(bgDrawableNormal);
            }
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }

    /** Called when the view inside the info window was clicked. */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
