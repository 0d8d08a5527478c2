/*
 * Drives SoftKeyboardObserver on a Robolectric activity by changing the shadow display's height
 * and dispatching a global layout, which stands for the visible frame shrinking. The listener must
 * be called only when the keyboard height changes: a 50-pixel shrink and a repeated 300 give no
 * call, while opening to 300 and closing to 0 give one call each.
 */
package com.meltetro.instantwar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Display;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardObserverTest {

    /** The visible frame of the window follows the display here, so shrinking it is a keyboard. */
    private static void visibleHeight(View decor, int height) {
        Display display = ShadowDisplay.getDefaultDisplay();
        ((ShadowDisplay) Shadow.extract(display)).setHeight(height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void reportsKeyboardHeightOnlyWhenItChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        int screen = ShadowDisplay.getDefaultDisplay().getHeight();
        List<int[]> calls = new ArrayList<>();
        new SoftKeyboardObserver(activity, (available, keyboard) -> calls.add(new int[]{available, keyboard}));

        visibleHeight(decor, screen - 50);   // under 100: no keyboard, nothing changed
        assertEquals(0, calls.size());
        visibleHeight(decor, screen - 300);  // keyboard opens
        visibleHeight(decor, screen - 300);  // same height again: no call
        visibleHeight(decor, screen);        // keyboard closes

        assertEquals(2, calls.size());
        // The first call's available height is the full display height read before any shrink, not
        // the height 300 pixels shorter that the window was given.
        assertEquals(screen, calls.get(0)[0]);
        assertEquals(300, calls.get(0)[1]);
        assertEquals(0, calls.get(1)[1]);
    }
}
