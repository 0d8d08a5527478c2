/*
 * Measures the soft keyboard height on each layout pass of the activity's window and tells the
 * listener when that height changes. The constructor measures the display height once and
 * registers the layout callback; each pass then subtracts the visible frame height from that
 * stored value. Heights under 100 pixels count as no keyboard.
 */
package com.meltetro.instantwar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class SoftKeyboardObserver {
    // ====================================
    // STATIC
    // ==========================
    private static String TAG = SoftKeyboardObserver.class.getSimpleName();

    // ====================================
    // INTERFACE
    // ====================================
    public interface OnKeyboardChangeListener {
        /**
         * availableHeight receives the display height measured at construction, not the space left
         * above the keyboard.
         */
        void onSoftKeyboardStateChanged(int availableHeight, int keyboardHeight);
    }

    // ====================================
    // FIELDS
    // ====================================
    private View _contentView;
    private OnKeyboardChangeListener _listener;
    private int _screenHeight;
    /**
     * Starts at 0, so the first report comes only once a keyboard height of at least 100 is seen.
     */
    private int _previousKeyboardHeight;

    // ========================
    // CONSTRUCTORS
    // ========================
    public SoftKeyboardObserver(Activity activity, OnKeyboardChangeListener listener) {
        _listener = listener;

        // top-level window decor view
        _contentView = activity.getWindow().getDecorView();
        // This root view height is only logged; the display size below replaces it.
        _screenHeight = _contentView.getRootView().getHeight();
        Log.d(TAG, "contentView.getRootView().getHeight() = " + String.valueOf(_screenHeight));
        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // The height is taken once, so a later display size change does not update it.
        _screenHeight = size.y;
        Log.d(TAG, "WindowManager method _screenHeight = " + String.valueOf(_screenHeight));

        // Runs onLayoutChanged after every global layout of the window.
        _contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutChanged);
    }

    // ========================
    // METHODS
    // ========================
    private void onLayoutChanged() {
        Rect rectangle = new Rect();
        // The visible frame shrinks by the part of the window that the keyboard covers.
        _contentView.getWindowVisibleDisplayFrame(rectangle);

        // Calculate the difference
        int keyboardHeight = _screenHeight - rectangle.height();
        // Small differences are treated as no keyboard
        if (keyboardHeight < 100)
            keyboardHeight = 0;

        // For example, with a 1920 display height and a 1100 visible frame the keyboard is 820 and
        // is reported once; a 1850 frame gives 70, which counts as 0.
        if (keyboardHeight != _previousKeyboardHeight) {
            _previousKeyboardHeight = keyboardHeight;
            Log.d(TAG, "Keyboard size changed: " + String.valueOf(keyboardHeight));
            _listener.onSoftKeyboardStateChanged(_screenHeight, keyboardHeight);
        } else {
            Log.d(TAG, "Keyboard size did not change: " + String.valueOf(keyboardHeight));
        }
    }
}
