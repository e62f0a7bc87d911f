/*
 * Shared base for the screen tests: it starts activities through Robolectric, then drives and
 * reads them the way the app's own screens link together. Each started controller goes into a list
 * that the @After method walks to pause, stop and destroy every screen. A test therefore needs no
 * teardown of its own. The static id arrays line up by index: entry i of SLOTS, RANKS and HEARTS
 * all belong to on-screen slot i+1. The reflective field reader lets tests inspect private state
 * without changing the app.
 */
package com.example.mpeskins;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the app's screens as the app joins them, and ends them (and their GL threads) after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final int[] SLOTS = {R.id.rlSkin1, R.id.rlSkin2, R.id.rlSkin3, R.id.rlSkin4};
    static final int[] RANKS = {R.id.tvRank1, R.id.tvRank2, R.id.tvRank3, R.id.tvRank4};
    static final int[] HEARTS = {R.id.ivFav1, R.id.ivFav2, R.id.ivFav3, R.id.ivFav4};

    /**
     * In start order, so endScreens tears screens down in the order they were opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume before the main looper is
        // idled, so work posted during startup has run when the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    /** A short touch on the model of a slot (1 to 4). */
    static void tap(Activity main, int slot) {
        // The model view is taken as child 0 of the slot layout; slot is 1-based, so slot 1 reads
        // SLOTS[0].
        View model = ((ViewGroup) main.findViewById(SLOTS[slot - 1])).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Only an ACTION_UP is dispatched, 50 ms after its down time; no ACTION_DOWN comes before
        // it.
        model.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Taps a slot and opens the skin screen from the intent MainActivity starts. */
    MainActivitySkin openSkin(MainActivity main, int slot) {
        tap(main, slot);
        // Uses the intent the tap left on the main activity's started-activity queue, so it fails
        // if the tap started nothing.
        return start(MainActivitySkin.class, shadowOf(main).getNextStartedActivity());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Object field(Object owner, String name) {
        try {
            // Searches from the runtime class up through superclasses, so the first declaration
            // with the name wins and a subclass field hides a superclass one of the same name.
            for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return f.get(owner);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection errors become assertion failures, so callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    @After
    public void endScreens() {
        for (ActivityController<?> controller : started) {
            // Each controller ends in the order pause, stop, destroy, matching the normal
            // lifecycle.
            controller.pause().stop().destroy();
        }
    }
}
