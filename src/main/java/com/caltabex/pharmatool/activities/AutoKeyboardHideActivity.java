package com.caltabex.pharmatool.activities;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.caltabex.pharmatool.util.KeyboardUtil;

/**
 * A BaseActivity that hides the soft keyboard when the user touches outside the text field that
 * holds the focus.
 */
public abstract class AutoKeyboardHideActivity extends BaseActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText) {
                Rect rect = new Rect();
                focused.getGlobalVisibleRect(rect);
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    focused.clearFocus();
                    KeyboardUtil.hideKeyboard2(this);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
