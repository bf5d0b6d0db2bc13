package cysaza.homesalonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: moves through the app's screens the way a user does, by taps on what they show. */
public final class Screens {

    /**
     * Weak keys let controllers of discarded activities be collected. back() works only for
     * activities opened through next().
     */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    private Screens() {
    }

    /** Logs in with a seeded account and opens the main screen it leads to. */
    public static StartMainActivity main(String email) {
        Backend.logIn(email);
        return Robolectric.setupActivity(StartMainActivity.class);
    }

    /** Shows the main screen's tab at the index (Home 0, Packages 1, Experts 2). */
    public static StartMainActivity tab(StartMainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(index, false);
        // A condition that is always true makes waitFor idle the looper exactly once.
        Backend.waitFor(() -> true);
        layout(main);
        return main;
    }

    /** Lays the screen out, so the rows of its lists have places to be tapped at. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // An exact 1080x1920 measure and layout gives every view a size and a place. Without it
        // the list lays out no rows to find or tap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Waits until the list shows at least n rows. */
    public static RecyclerView rows(Activity activity, int id, int n) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        Backend.waitFor(() -> list.getAdapter().getItemCount() >= n);
        layout(activity);
        return list;
    }

    /** A finger down and up on the view, dispatched from the window as a tap on the screen. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims 2 px inside the view's top-left corner, in window coordinates. The root then routes
        // the event down as it would a real tap.
        float x = at[0] + 2, y = at[1] + 2;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same down time, with the up 50 ms later: a short tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Scrolls the list to the row at the position and returns it. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only requests the position. The layout pass puts the row on screen for
        // findViewByPosition.
        layout((Activity) list.getContext());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not shown", row);
        return row;
    }

    /** The text of the view with the id inside the view. */
    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The position of the first row whose view with the id shows the text. */
    public static int find(RecyclerView list, int id, String shown) {
        // Scrolls to every row in turn. It throws rather than returning -1, so a missing row fails
        // with the text that was looked for.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), id).equals(shown)) return i;
        }
        throw new AssertionError("no row shows " + shown);
    }

    /** Taps the row at the position in the list. */
    public static void tapRow(RecyclerView list, int position) {
        touch(row(list, position));
    }

    /** Opens the screen the activity started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Comes back to a screen opened by next(), as after Back on the screen it started. */
    public static void back(Activity activity) {
        // Pause then resume replays the lifecycle of coming back to this screen. The looper is
        // then idled once for what onResume requests.
        controllers.get(activity).pause().resume();
        Backend.waitFor(() -> true);
    }

    /** Logs in with a seeded account and opens the main screen on the tab with this title. */
    public static StartMainActivity mainOnTab(String email, String title) {
        // Built from the intent the login started, so the main screen gets the same extras as
        // after a real login.
        StartMainActivity main = Robolectric.buildActivity(StartMainActivity.class, Backend.logIn(email)).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // There is no break, so the last matching page wins. With no match the pager stays
            // where it was.
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i, false);
        }
        return main;
    }

    /** The text of a TextView (or EditText) of a screen or of a row. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** All texts shown inside a view, joined with " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Every non-empty text is followed by " | ", the last one too: "A | B | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The row of a list whose texts contain the given text, scrolled into view, or null. */
    public static View row(RecyclerView list, String text) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Scrolls to each position and idles so the rows get attached. All attached children
            // are then checked, because a child's index is not its adapter position.
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a shown row the way a finger does (down, then up on the same spot). */
    public static void tap(RecyclerView list, View row) {
        // The centre of the row, in the list's own coordinates, since the events go to the list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
