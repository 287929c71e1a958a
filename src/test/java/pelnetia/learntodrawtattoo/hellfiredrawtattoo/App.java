/*
 * Helpers for Robolectric tests that reach Detail through the real screen flow and then act on it.
 * openDetail runs MainActivity, feeds the intent it starts into Home, clicks a list row, and
 * builds Detail from the intent Home starts. It then blocks until the step image and favourite
 * icon are set. The other helpers click, send synthetic touch events or render a view to a bitmap.
 * Those that advance the paused main looper let posted work run before the caller asserts.
 */
package pelnetia.learntodrawtattoo.hellfiredrawtattoo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

// Drives the app as a user does: from the launcher through Home to Detail.
final class App {

    /**
     * Each call builds fresh activities, and position is the row index clicked in Home's list.
     * Activities from earlier calls are left as they are.
     */
    static ActivityController<Detail> openDetail(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Home home = Robolectric.buildActivity(Home.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(list(home)).performItemClick(position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<Detail> detail = Robolectric.buildActivity(Detail.class, intent).setup();
        // setup() can return before the image load and the favourite lookup finish, so callers
        // would otherwise see empty drawables.
        waitForDetail(detail.get());
        return detail;
    }

    static ListView list(Home home) {
        // Takes the first child of the content frame, so this relies on Home's content view being
        // the ListView itself.
        return (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Waits for the step image (Glide) and the favourite state (AsyncTask).
    static void waitForDetail(final Detail detail) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.loadimage.getDrawable() != null && detail.btn_fav.getDrawable() != null;
            }
        });
    }

    // The step placeholders are discs in the tutorial's colour, each step a shade darker.
    static int stepPixel(Detail detail) {
        // The cast throws ClassCastException for any drawable that is not a GlideBitmapDrawable.
        // The centre pixel is read because that is where the disc sits.
        Bitmap bitmap = ((GlideBitmapDrawable) detail.loadimage.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Polls for up to about ten seconds of wall time. Each round advances the looper by 10 ms of
     * virtual time and sleeps 10 ms of real time, so background threads can post their results.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The condition is checked before any idling, so a condition that is already true
            // returns at once, and a deadline that passes with it still false fails the test here.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
            Thread.sleep(10);
        }
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View v) {
        v.performClick();
        // A full second of looper time lets work the click posts with delays of up to a second run
        // before the caller asserts.
        idle(1000);
    }

    /**
     * xy holds one x,y pair per pointer, and pointer ids are 0 to n-1. For example, touch(v,
     * ACTION_MOVE, 50, 100, 250, 100) gives two pointers, at (50,100) and (250,100). An odd
     * trailing value is dropped by the integer division.
     */
    static void touch(View v, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments are meta state 0, button
        // state 0, x and y precision 1, and device id, edge flags, source and flags all 0. The
        // event is dispatched directly rather than through the looper, so the view handles it
        // before this returns.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void stroke(View v, float x1, float y1, float x2, float y2) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y1);
        // Only one midpoint move is sent, so the line has three points. For example, stroke(v, 50,
        // 100, 250, 100) touches x = 50, 150 and 250 along y = 100.
        touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(v, MotionEvent.ACTION_UP, x2, y2);
    }

    static Bitmap render(View v) {
        // The bitmap takes the view's current size, so the view must already be laid out;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }
}
