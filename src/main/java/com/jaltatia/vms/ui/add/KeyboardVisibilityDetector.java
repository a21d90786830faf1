/*
 * Detects the soft keyboard showing and hiding by comparing the root view's height with the
 * visible window frame on every global layout pass. Registered listeners are notified only on a
 * change of state, which keyboardVisible tracks. The threshold is a third of the second value from
 * DisplayUtils.getScreenSize, and the detector registers itself with the view tree in its
 * constructor.
 */
package com.jaltatia.vms.ui.add;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

import com.jaltatia.foundation.DisplayUtils;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    private final int keyboardThreshold;
    private final List<KeyboardVisibilityListener> listeners = new LinkedList<>();
    private final View rootView;

    public interface KeyboardVisibilityListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }


    private boolean keyboardVisible;

    public KeyboardVisibilityDetector(Context context, View rootView) {
        this(context, rootView, false);
    }

    /**
     * The third argument sets the starting state, so the first notification is for a change away
     * from it.
     */
    public KeyboardVisibilityDetector(Context context, View rootView, boolean keyboardVisible) {
        this.rootView = rootView;
        this.keyboardVisible = keyboardVisible;

        int[] screenSize = DisplayUtils.getScreenSize(context);
        keyboardThreshold = screenSize[1] / 3;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardVisibilityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // Example: with a threshold of 640, a root height of 1920 and a visible frame of 1100 give
        // a difference of 820, which reports the keyboard as shown.
        int heightDiff = rootView.getRootView().getHeight() - (rect.bottom - rect.top);

        if (!keyboardVisible && heightDiff > keyboardThreshold) {
            keyboardVisible = true;
            notifyKeyboardShown(heightDiff);
        }

        // A difference exactly equal to the threshold changes the state in neither direction.
        if (keyboardVisible && heightDiff < keyboardThreshold) {
            keyboardVisible = false;
            notifyKeyboardHidden();
        }
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        for (KeyboardVisibilityListener listener : listeners) {
            // Null entries in the list are skipped rather than invoked.
            if (listener != null) {
                listener.onKeyboardShown();
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardVisibilityListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }
}
