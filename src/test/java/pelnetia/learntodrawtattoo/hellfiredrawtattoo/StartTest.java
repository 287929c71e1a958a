/*
 * Robolectric tests of the app's entry path. Online, the launcher starts Home and finishes. Home
 * lists three tutorials, and a row click opens Detail with that row's position. Detail shows the
 * tutorial's title, step counter and first step image. Offline, the launcher starts nothing and
 * shows a network error dialog. The first test also prints what each screen shows.
 */
package pelnetia.learntodrawtattoo.hellfiredrawtattoo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // The README's start command: launcher, Home, then Detail, printing what each screen shows.
    @Test
    public void launcherOpensHomeThenDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toHome = shadowOf(main).getNextStartedActivity();
        assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
        // The launcher finishes once Home is started, so Back would not return to it.
        assertTrue(main.isFinishing());
        System.out.println("Launcher: connected, opens " + toHome.getComponent().getShortClassName());

        Home home = Robolectric.buildActivity(Home.class, toHome).setup().get();
        ListView list = App.list(home);
        // Home lists exactly three tutorials, and row 1 is "Anchor".
        assertEquals(3, list.getCount());
        System.out.print("Home lists:");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.print(" " + list.getItemAtPosition(i));
        }
        System.out.println();
        assertEquals("Anchor", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        Intent toDetail = shadowOf(home).getNextStartedActivity();
        assertEquals(Detail.class.getName(), toDetail.getComponent().getClassName());
        // The default of -1 makes a missing EXTRA_position fail the check, rather than pass as 0.
        assertEquals(1, toDetail.getIntExtra("EXTRA_position", -1));

        Detail detail = Robolectric.buildActivity(Detail.class, toDetail).setup().get();
        App.waitForDetail(detail);
        String title = ((TextView) detail.findViewById(R.id.txt_title)).getText().toString();
        String steps = ((TextView) detail.findViewById(R.id.txt_step_count)).getText().toString();
        int pixel = App.stepPixel(detail);
        System.out.println("Detail shows: " + title + ", step " + steps + ", step image anchor_step0 (colour "
                + Integer.toHexString(pixel) + ")");
        assertEquals("Anchor", title);
        // Detail opens at step 0 of steps 0 to 3.
        assertEquals("0/3", steps);
        // The expected colour is the centre of Anchor's step-0 image, read after waitForDetail.
        assertEquals(0xFFBBDEFB, pixel);
    }

    @Test
    public void launcherOfflineShowsNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, no activity is started; the launcher shows a dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please connect to the internet and try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
