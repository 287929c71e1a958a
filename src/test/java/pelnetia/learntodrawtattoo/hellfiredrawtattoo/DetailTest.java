/*
 * Robolectric tests of the Detail drawing screen, each starting from App.openDetail and acting
 * through clicks and synthetic touches on the activity's fields. Drawing results are checked by
 * rendering the drawing view and reading single pixels, step images by their centre colour, and
 * icons by the resource they were created from. Dialogs are answered through Robolectric's
 * latest-dialog shadows. The favourite, save and share tests also inspect the SQLite table, the
 * external storage folder and the cache directory the activity writes.
 */
package pelnetia.learntodrawtattoo.hellfiredrawtattoo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import pelnetia.learntodrawtattoo.utilities.DBAdapter;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void nextAndPreviousStepThroughTheTutorialAndEveryThirdLoadShowsTheAd() throws Exception {
        Detail d = App.openDetail(0).get();
        final int[] opened = {0};
        // The ad field is private, so reflection fetches it to attach a counting listener. With
        // the InterstitialAd stub, onAdOpened fires only when show() finds an ad that has already
        // been loaded.
        Field ad = Detail.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        ((InterstitialAd) ad.get(d)).setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                opened[0]++;
            }
        });

        // Previous at step 0 keeps step 0, so the counter never goes below zero.
        App.click(d.btn_previous);
        assertStep(d, 0);
        App.click(d.btn_next);
        assertStep(d, 1);
        App.click(d.btn_next);
        assertStep(d, 2);
        // No ad has opened after two forward steps; the next step opens exactly one.
        assertEquals(0, opened[0]);
        App.click(d.btn_next);
        assertStep(d, 3);
        assertEquals(1, opened[0]);
        // Next at the last step keeps step 3, so steps run from 0 to 3.
        App.click(d.btn_next);
        assertStep(d, 3);
        App.click(d.btn_previous);
        assertStep(d, 2);
    }

    @Test
    public void brushStrokesDrawAndUndoRedoTakeThemBackAndBringThemBack() throws Exception {
        Detail d = App.openDetail(0).get();
        App.click(d.btn_brush);
        // No tool needs choosing beyond the brush, and the default paint is opaque black. The
        // point (150,100) lies in the middle of this horizontal line.
        App.stroke(drawing(d), 50, 100, 250, 100);
        assertEquals(Color.BLACK, pixel(d, 150, 100));

        // After the undo, the same pixel is empty again, and redo brings the stroke back.
        App.click(d.btn_undo);
        assertEquals(Color.TRANSPARENT, pixel(d, 150, 100));
        App.click(d.btn_redo);
        assertEquals(Color.BLACK, pixel(d, 150, 100));

        // a new stroke drops what was undone
        App.click(d.btn_undo);
        // This vertical stroke at x = 150 covers y = 50 to 80 and does not touch (100,100), which
        // only the undone stroke covered.
        App.stroke(drawing(d), 150, 50, 150, 80);
        App.click(d.btn_redo);
        // A transparent (100,100) shows that redo had nothing left to restore once the new stroke
        // was drawn.
        assertEquals(Color.TRANSPARENT, pixel(d, 100, 100));
        assertEquals(Color.BLACK, pixel(d, 150, 60));
    }

    @Test
    public void theSizeKnobSetsTheBrushAndItsPreview() throws Exception {
        Detail d = App.openDetail(0).get();
        App.click(d.btn_size);
        assertEquals(View.VISIBLE, d.rl_slider.getVisibility());
        App.stroke(drawing(d), 50, 100, 250, 100);
        // A pixel 5 px below the line's centre stays empty with the default width, so the default
        // stroke reaches less than about 5 px to each side.
        assertEquals(Color.TRANSPARENT, pixel(d, 150, 105));

        // a touch at three o'clock turns the knob a quarter: 13 dp
        View knob = d.findViewById(R.id.number_picker);
        // The Croller stub turns the point (width, height/2) into atan2(width/2, 0) = 90°. Its
        // progress is then 1 + round(90/360 × 49) = 1 + 12 = 13.
        App.touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth(), knob.getHeight() / 2f);
        App.idle(100);
        // Robolectric's default density is mdpi, so 13 dp comes out as 13 px in the preview.
        assertEquals(13, d.img_point.getWidth());
        App.stroke(drawing(d), 50, 200, 250, 200);
        // A stroke about 13 px wide covers roughly 6.5 px to each side of its centre, so the pixel
        // 5 px below is now painted.
        assertEquals(Color.BLACK, pixel(d, 150, 205));
    }

    @Test
    public void theColourPickedBecomesThePaintColour() throws Exception {
        Detail d = App.openDetail(0).get();
        App.click(d.btn_chooseColor);
        // The third list item of the picker is checked to be red before it is chosen.
        pickColour(2, Color.RED);
        App.stroke(drawing(d), 50, 100, 250, 100);
        assertEquals(Color.RED, pixel(d, 150, 100));
    }

    @Test
    public void theRubberErases() throws Exception {
        Detail d = App.openDetail(0).get();
        // Drawing works without choosing the brush first, because the default mode already paints.
        App.stroke(drawing(d), 50, 100, 250, 100);
        App.click(d.btn_rubber);
        // The rubber line crosses the black line at x = 150 only, so (100,100) keeps its paint.
        App.stroke(drawing(d), 150, 50, 150, 150);
        assertEquals(Color.TRANSPARENT, pixel(d, 150, 100));
        assertEquals(Color.BLACK, pixel(d, 100, 100));
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        Detail d = App.openDetail(0).get();
        App.stroke(drawing(d), 50, 100, 250, 100);
        App.click(d.rl_delete);
        // Declining the confirmation leaves the drawing as it was; only the positive button clears
        // it.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, pixel(d, 150, 100));
        App.click(d.rl_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.TRANSPARENT, pixel(d, 150, 100));
    }

    @Test
    public void moveDragsAndZoomScalesTheStepImage() throws Exception {
        Detail d = App.openDetail(0).get();
        App.click(d.btn_move);
        // In move mode, a drag from (100,100) to (150,130) should translate the image matrix by
        // the same delta of 50 and 30.
        App.touch(d.loadimage, MotionEvent.ACTION_DOWN, 100, 100);
        App.touch(d.loadimage, MotionEvent.ACTION_MOVE, 150, 130);
        float[] values = matrix(d);
        assertEquals(50f, values[Matrix.MTRANS_X], 0.01);
        assertEquals(30f, values[Matrix.MTRANS_Y], 0.01);
        App.touch(d.loadimage, MotionEvent.ACTION_UP, 150, 130);

        App.click(d.btn_zoom);
        App.touch(d.loadimage, MotionEvent.ACTION_DOWN, 100, 100);
        // This is a second pointer going down: the pointer index 1 is shifted into the action's
        // index bits. The two pointers start 100 px apart.
        App.touch(d.loadimage, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The pointers spread to 50 and 250, which is 200 px apart. That gives a scale of 200 /
        // 100 = 2.
        App.touch(d.loadimage, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        assertEquals(2f, matrix(d)[Matrix.MSCALE_X], 0.01);
    }

    @Test
    public void hideCyclesImageAndDrawing() throws Exception {
        Detail d = App.openDetail(0).get();
        // Three clicks go image hidden, drawing hidden, then both shown, so the cycle returns to
        // its start after three.
        assertHide(d, R.drawable.btnhide3, View.GONE, View.VISIBLE);
        assertHide(d, R.drawable.btnhide1, View.VISIBLE, View.GONE);
        assertHide(d, R.drawable.btnhide2, View.VISIBLE, View.VISIBLE);
    }

    /**
     * Clicks once, then checks which resource the change icon's background was created from and
     * the visibility of the image and drawing views.
     */
    private static void assertHide(Detail d, int icon, int image, int drawing) {
        App.click(d.rl_hide_img);
        assertEquals(icon, shadowOf(d.img_change.getBackground()).getCreatedFromResId());
        assertEquals(image, d.loadimage.getVisibility());
        assertEquals(drawing, drawing(d).getVisibility());
    }

    @Test
    public void favouriteIsKeptPerTutorialUntilTappedAgain() throws Exception {
        // Running AsyncTask work on the calling thread means each favourite lookup finishes inside
        // the setup or click that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // Favourites reads the DB as soon as it is started
        Detail d = App.openDetail(0).get();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, resId(d.btn_fav));
        App.click(d.btn_fav);
        assertEquals(R.drawable.ic_favorite_black_24dp, resId(d.btn_fav));
        // A single row for position 0 in the tattoo table backs the filled icon.
        assertEquals(1, favourites(d, 0));

        // A fresh Detail for tutorial 0 reads the row and shows the filled icon, while tutorial 1
        // shows the empty one, so the state is kept per position.
        assertEquals(R.drawable.ic_favorite_black_24dp, resId(App.openDetail(0).get().btn_fav));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, resId(App.openDetail(1).get().btn_fav));

        // A second tap on the first activity deletes the row again, so the count drops to zero.
        App.click(d.btn_fav);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, resId(d.btn_fav));
        assertEquals(0, favourites(d, 0));
    }

    @Test
    public void saveNeedsThePermissionThenAsksAndWritesThePicture() throws Exception {
        Detail d = App.openDetail(0).get();
        // Without the storage permission, the save click reports failure and requests
        // WRITE_EXTERNAL_STORAGE.
        App.click(d.rl_save);
        assertEquals("Not Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), d.getString(R.string.app_name));
        App.click(d.rl_save);
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Declining the confirmation writes nothing, so the folder named after the app is never
        // created.
        assertFalse(dir.exists());

        App.click(d.rl_save);
        answer(AlertDialog.BUTTON_POSITIVE);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The saved picture is as wide as main_frame, so the whole frame is written rather than
        // the drawing view alone.
        assertEquals(d.main_frame.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        List<Intent> broadcasts = shadowOf(d.getApplication()).getBroadcastIntents();
        // The newest broadcast must be a media scan for the file just written.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());

        // Replaces the folder with a plain file of the same name, so the next save cannot create
        // its directory and must report failure. Each step of the chain must succeed, or the test
        // stops here.
        assertTrue(saved[0].delete() && dir.delete() && dir.createNewFile());
        App.click(d.rl_save);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Not Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() throws Exception {
        Detail d = App.openDetail(0).get();
        App.click(d.rl_share);
        // The share click writes images/image.png into the cache directory before starting the
        // chooser.
        assertTrue(new File(d.getCacheDir(), "images/image.png").isFile());
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The streamed URI is built from the authority string resource plus the cached file's
        // path, as a FileProvider serves it.
        assertEquals(Uri.parse("content://" + d.getString(R.string.authority) + "/images/image.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theWalkthroughGoesThroughToolsAndMenuOnce() throws Exception {
        Detail d = App.openDetail(0).get();
        // Idling lets the first walkthrough hint, which points at the menu, appear.
        App.idle(100);
        assertFollow(d, R.string.menu);
        App.click(d.img_follow);
        assertEquals(View.GONE, d.rl_follow.getVisibility());

        // Opening the tool menu starts a second tour of seven hints, from size to more.
        App.click(d.img_menu);
        assertFollow(d, R.string.size);
        for (int text : new int[]{R.string.eraser, R.string.color, R.string.pencil, R.string.move, R.string.zoom, R.string.more}) {
            App.click(d.img_follow);
            assertFollow(d, text);
        }
        // The "appName" preference is already written while the last tool hint is still showing;
        // the next tap only hides it.
        assertEquals("tattoo", d.sharedpreferences.getString("appName", ""));
        App.click(d.img_follow);
        assertEquals(View.GONE, d.rl_follow.getVisibility());

        // The side menu runs its own tour, of six hints from delete to chnage3, and records "menu"
        // when it is done.
        App.click(d.btn_menu);
        assertFollow(d, R.string.delete);
        for (int text : new int[]{R.string.save, R.string.share, R.string.chnage1, R.string.chnage2, R.string.chnage3}) {
            App.click(d.img_follow);
            assertFollow(d, text);
        }
        assertEquals("menu", d.sharedpreferences.getString("menu", ""));

        // Preferences persist across activities within the test, so a Detail for another tutorial
        // shows neither tour.
        Detail again = App.openDetail(1).get();
        assertEquals(View.GONE, again.rl_follow.getVisibility());
        App.click(again.img_menu);
        App.click(again.btn_menu);
        assertEquals(View.GONE, again.rl_follow.getVisibility());
    }

    @Test
    public void skipEndsEachPartOfTheWalkthrough() throws Exception {
        Detail d = App.openDetail(0).get();
        // The first tap dismisses the opening menu hint, so opening the menu starts the tools
        // tour, which skip then ends.
        App.click(d.img_follow);
        App.click(d.img_menu);
        App.click(d.txt_skip);
        assertEquals(View.GONE, d.rl_follow.getVisibility());
        // Skipping still records the tour as done, just as finishing it would.
        assertEquals("tattoo", d.sharedpreferences.getString("appName", ""));

        App.click(d.btn_menu);
        assertFollow(d, R.string.delete);
        App.click(d.txt_skip);
        assertEquals(View.GONE, d.rl_follow.getVisibility());
        assertEquals("menu", d.sharedpreferences.getString("menu", ""));
    }

    @Test
    public void menusOpenAndClose() throws Exception {
        Detail d = App.openDetail(0).get();
        App.click(d.img_menu);
        assertVisibility(View.VISIBLE, d.ll_menu, d.btn_undo, d.btn_redo);
        App.click(d.img_menu);
        assertVisibility(View.GONE, d.ll_menu, d.btn_undo, d.btn_redo);

        App.click(d.btn_menu);
        assertVisibility(View.VISIBLE, d.ll_sidemenu);
        // The side menu closes either through rl_close or through a second tap on btn_menu.
        App.click(d.rl_close);
        assertVisibility(View.GONE, d.ll_sidemenu);
        App.click(d.btn_menu);
        assertVisibility(View.VISIBLE, d.ll_sidemenu);
        App.click(d.btn_menu);
        assertVisibility(View.GONE, d.ll_sidemenu);

        App.click(d.btn_size);
        assertVisibility(View.VISIBLE, d.rl_slider, d.rl_tap);
        // The size slider closes through the rl_tap area or through img_close, and both hide
        // rl_slider and rl_tap.
        App.click(d.rl_tap);
        assertVisibility(View.GONE, d.rl_slider, d.rl_tap);
        App.click(d.btn_size);
        App.click(d.img_close);
        assertVisibility(View.GONE, d.rl_slider, d.rl_tap);
    }

    @Test
    public void paintColourAndAnOpenPickerSurviveRecreation() throws Exception {
        ActivityController<Detail> controller = App.openDetail(0);
        App.click(controller.get().btn_chooseColor);
        pickColour(2, Color.RED);
        // recreate() destroys the activity and builds a new one, so the paint colour has to
        // survive through saved state.
        controller.recreate();
        App.waitForDetail(controller.get());
        App.stroke(drawing(controller.get()), 50, 100, 250, 100);
        assertEquals(Color.RED, pixel(controller.get(), 150, 100));

        // Here the picker is left open across recreation and answered afterwards, so the new
        // activity has to take over its listener.
        App.click(controller.get().btn_chooseColor);
        controller.recreate();
        App.waitForDetail(controller.get());
        pickColour(4, Color.BLUE);
        App.stroke(drawing(controller.get()), 50, 200, 250, 200);
        assertEquals(Color.BLUE, pixel(controller.get(), 150, 200));
    }

    /**
     * Expected centre colours of tutorial 0's step images, indexed by step 0 to 3.
     */
    private static final int[] ROSE_STEPS = {0xFFF8BBD0, 0xFFF48FB1, 0xFFF06292, 0xFFEC407A};

    /**
     * The counter text is checked at once, while the image is polled because it loads
     * asynchronously. For example, step 2 expects "2/3" and ROSE_STEPS[2].
     */
    private static void assertStep(final Detail d, final int step) throws Exception {
        assertEquals(step + "/3", ((TextView) d.findViewById(R.id.txt_step_count)).getText().toString());
        App.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The null check must come first, because stepPixel casts the drawable.
                return d.loadimage.getDrawable() != null && App.stepPixel(d) == ROSE_STEPS[step];
            }
        });
    }

    private static void assertFollow(Detail d, int text) {
        assertEquals(View.VISIBLE, d.rl_follow.getVisibility());
        assertEquals(d.getString(text), d.txt_select.getText().toString());
    }

    private static void assertVisibility(int visibility, View... views) {
        for (View v : views) {
            assertEquals(visibility, v.getVisibility());
        }
    }

    private static View drawing(Detail d) {
        return d.findViewById(R.id.drawing);
    }

    private static int pixel(Detail d, int x, int y) {
        // Renders the whole drawing view on every call and reads one pixel, so each check sees the
        // current strokes.
        return App.render(drawing(d)).getPixel(x, y);
    }

    private static float[] matrix(Detail d) {
        float[] values = new float[9];
        // Fills the nine matrix values in row-major order, indexed by the Matrix.M* constants.
        d.loadimage.getImageMatrix().getValues(values);
        return values;
    }

    private static int resId(ImageView v) {
        // Reads which resource id the drawable was created from, as Robolectric records it.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Presses a button on the newest dialog, which must be an appcompat AlertDialog, then idles so
     * its handler runs.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        App.idle(100);
    }

    private static void pickColour(int item, int colour) {
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's list items are colour strings that Color.parseColor can read. The expected
        // colour is checked before clicking.
        assertEquals(colour, Color.parseColor(picker.getListView().getItemAtPosition(item).toString()));
        shadowOf(picker).clickOnItem(item);
        App.idle(100);
        // Choosing an item must also close the picker.
        assertFalse(picker.isShowing());
    }

    private static int favourites(Detail d, int position) {
        DBAdapter helper = new DBAdapter(d);
        // Counts the tattoo rows for one position; the position is bound as a string argument.
        Cursor cur = helper.getReadableDatabase().rawQuery("select * from tattoo where position=?", new String[]{"" + position});
        int count = cur.getCount();
        cur.close();
        helper.close();
        return count;
    }
}
