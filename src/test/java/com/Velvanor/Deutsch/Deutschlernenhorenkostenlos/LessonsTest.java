/*
 * Exercises the lesson flow end to end under Robolectric. The category list opens an
 * AudioListingFragment, and a lesson row starts MainAudioActivity, which plays through a shadowed
 * MediaPlayer. That screen downloads the audio into app storage and records it in DbHelper.
 * Robolectric only records started activities, so the tests build the lesson screen themselves
 * from the intent the main activity started. Cache state is read both through DbHelper and through
 * the visibility of each row's cloud and remove views. Error screens are reached by shutting the
 * server down.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities.MainActivity;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities.MainAudioActivity;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.DBUtils.DbHelper;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.AudioListingFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.CategoryListFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.AudioModel;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 4 to 9 and 12: a category's lessons, playing, caching and removing them. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    /**
     * The tests use the same application as the activities, so rows added through db here are the
     * ones the screens read, as the first test relies on.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(app);
    private MockWebServer server;
    private MainActivity main;
    private ShadowMediaPlayer player;
    /**
     * The answer play gives to the storage permission request; a test sets it before calling play.
     */
    private int permissionAnswer = PackageManager.PERMISSION_GRANTED;

    @Before
    public void setUp() throws Exception {
        Host.catalog = Host.catalog();
        server = Host.serve();
        // The host's part: the MediaPlayer shadow plays any data source for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Keeps the shadow of the most recently created MediaPlayer, so that play can wait for the
        // player the lesson screen creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Starts a fresh MainActivity, waits for the two categories and taps the one at row. It then
     * waits until the lesson ListView exists and shows both lessons. The ListView is looked up
     * only after the transaction has run, because it belongs to the new fragment.
     */
    private ListView openCategory(int row) throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.recyclerView);
        Host.waitUntil(() -> categories.getChildCount() == 2);
        categories.getChildAt(row).performClick();
        Host.waitUntil(() -> main.findViewById(R.id.listView) != null);
        ListView lessons = main.findViewById(R.id.listView);
        Host.waitUntil(() -> lessons.getChildCount() == 2);
        return lessons;
    }

    /**
     * Rows are the ListView's children, so only positions that are laid out can be reached this
     * way.
     */
    private static View row(ListView lessons, int row, int id) {
        return lessons.getChildAt(row).findViewById(id);
    }

    /** Taps a lesson and lets the screen it opens play it, answering the storage permission's request as permissionAnswer. */
    private ActivityController<MainAudioActivity> play(ListView lessons, int row) throws Exception {
        // Tapping a row only records the started intent; the lesson screen is built from it below.
        row(lessons, row, R.id.card_view).performClick();
        // Cleared so that the wait below sees only a player created by this screen.
        player = null;
        ActivityController<MainAudioActivity> controller =
                Robolectric.buildActivity(MainAudioActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MainAudioActivity screen = controller.get();
        // Waits until the lesson's text has loaded, then looks for a permission request.
        Host.waitUntil(() -> text(screen.getWindow().getDecorView(), R.id.tv_text).length() > 0);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // A null request means the screen asked for no permission, and nothing is answered.
        if (request != null) {
            if (permissionAnswer == PackageManager.PERMISSION_GRANTED) {
                // Granting through the shadow application makes later permission checks pass, as a
                // real grant would.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{permissionAnswer});
        }
        // STARTED means the screen prepared the player and started playback.
        Host.waitUntil(() -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
        return controller;
    }

    /**
     * Returns null when the file is missing or unreadable, so a wait that compares its bytes
     * simply keeps polling.
     */
    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static String text(View view, int id) {
        // Trims surrounding whitespace, because the tests compare bare words.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void categoryListsItsLessonsWithTheirCacheStateAndBackReturns() throws Exception {
        // Lesson 2 is recorded before the list opens, with a path that does not exist, which shows
        // that the list goes by the table alone.
        db.addAudioInTable(Host.audioLink(2), "/cached/2.wav", 1, 2);
        ListView lessons = openCategory(0);

        assertEquals("Begrüßung", main.getTitle().toString());
        assertEquals("Hallo", text(lessons.getChildAt(0), R.id.tv_text));
        // The lesson's HTML text appears with its tags removed.
        assertEquals("Hallo text", text(lessons.getChildAt(0), R.id.tv_textDetail));
        // Uncached lesson 1 shows the cloud view and hides remove; cached lesson 2 shows the
        // reverse.
        assertEquals(View.VISIBLE, row(lessons, 0, R.id.ll_cloud).getVisibility());
        assertEquals(View.GONE, row(lessons, 0, R.id.ll_remove).getVisibility());
        assertEquals(View.VISIBLE, row(lessons, 1, R.id.ll_remove).getVisibility());
        assertEquals(View.GONE, row(lessons, 1, R.id.ll_cloud).getVisibility());
        // The ad container must stay empty.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());

        // Back from the lesson list must return to the category list.
        Host.pressBack(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(Constant.FRAG_CATEGORY) instanceof CategoryListFragment);
    }

    @Test
    public void unknownCategoryShowsNoDetails() throws Exception {
        openCategory(0);
        // Category id 99 is not in the catalog, so the fragment must show the "No Details Found"
        // error instead of a list.
        Bundle arguments = new Bundle();
        arguments.putInt(Constant.PREF_CATEGORY_ID, 99);
        AudioListingFragment fragment = new AudioListingFragment();
        fragment.setArguments(arguments);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, fragment, Constant.FRAG_AUDIO_LISTING).commit();
        // Waits on the error layout inside the new fragment's own view.
        Host.waitUntil(() -> fragment.getView() != null && fragment.getView().findViewById(R.id.ll_errorLayout).getVisibility() == View.VISIBLE);
        assertEquals("No Details Found", text(fragment.getView(), R.id.tv_errorMessage));
    }

    @Test
    public void serverDownOnTheLessonScreensShowsTheErrorAndRetryReloads() throws Exception {
        ListView lessons = openCategory(0);
        // The tap records the lesson screen's intent while the server is still up; the screen
        // itself is built only after the shutdown.
        row(lessons, 0, R.id.card_view).performClick();
        // With the server down, both the refresh below and the lesson screen's load fail.
        server.shutdown();
        ((AudioListingFragment) main.getSupportFragmentManager().findFragmentByTag(Constant.FRAG_AUDIO_LISTING)).onRefresh();
        // The refresh asks the server again and must now end in the connectivity error.
        Host.waitUntil(() -> main.findViewById(R.id.ll_errorLayout).getVisibility() == View.VISIBLE);
        assertEquals("Internet Connectivity Error", text(main.getWindow().getDecorView(), R.id.tv_errorMessage));
        MainAudioActivity screen = Robolectric.buildActivity(MainAudioActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.waitUntil(() -> screen.findViewById(R.id.ll_errorLayout).getVisibility() == View.VISIBLE);
        assertEquals("Internet Connectivity Error", text(screen.getWindow().getDecorView(), R.id.tv_errorMessage));

        // A new server on the same port lets the retries succeed.
        server = Host.serve();
        // Retry on the list must reload both lessons and show the list again; retry on the lesson
        // screen must load its lesson, seen in the title.
        main.findViewById(R.id.btn_errorResent).performClick();
        Host.waitUntil(() -> lessons.getChildCount() == 2 && lessons.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_errorResent).performClick();
        Host.waitUntil(() -> screen.getTitle().toString().equals("Hallo"));
    }

    @Test
    public void playStreamsThenCachesTheLessonAndPlaysTheStoredFile() throws Exception {
        ListView lessons = openCategory(0);
        MainAudioActivity screen = play(lessons, 0).get();
        assertEquals("Hallo", screen.getTitle().toString());
        assertEquals("Hallo text", text(screen.getWindow().getDecorView(), R.id.tv_text));
        // Nothing is cached yet, so the first play streams from the remote link.
        assertEquals(DataSource.toDataSource(Host.audioLink(1)), player.getDataSource());

        // The download finishes in the background, so the record and the file's content are each
        // waited for.
        Host.waitUntil(() -> db.checkAudioExists(Host.audioLink(1), 1, 1));
        String stored = db.getLocalUrl(Host.audioLink(1), 1, 1);
        // The stored path lies in the app's internal files directory.
        assertTrue(stored.startsWith(app.getFilesDir().getPath()));
        Host.waitUntil(() -> Arrays.equals(Host.AUDIO, read(stored)));

        // Back finishes the lesson screen.
        Host.pressBack(screen);
        assertTrue(screen.isFinishing());
        ((AudioListingFragment) main.getSupportFragmentManager().findFragmentByTag(Constant.FRAG_AUDIO_LISTING)).onRefresh();
        // After the refresh, the lesson's row shows the remove view, meaning it is now cached.
        Host.waitUntil(() -> lessons.getChildCount() == 2 && row(lessons, 0, R.id.ll_remove).getVisibility() == View.VISIBLE);

        play(lessons, 0);
        // The second play uses the stored file instead of the remote link.
        assertEquals(DataSource.toDataSource(stored), player.getDataSource());
    }

    @Test
    public void aDeniedStoragePermissionStillPlaysAndCachesTheLesson() throws Exception {
        // Playback and caching must go on after a denial; the stored file lies in internal
        // storage, which needs no such permission.
        permissionAnswer = PackageManager.PERMISSION_DENIED;
        play(openCategory(0), 0);
        assertEquals(DataSource.toDataSource(Host.audioLink(1)), player.getDataSource());
        Host.waitUntil(() -> db.checkAudioExists(Host.audioLink(1), 1, 1));
    }

    @Test
    public void nextAndPreviousSwitchTheLessonAndCacheIt() throws Exception {
        MainAudioActivity screen = play(openCategory(0), 0).get();
        // The controls are addressed by index: the test taps child 2 to move to the next lesson
        // and child 0 to go back.
        ViewGroup controls = screen.findViewById(R.id.jcplayer);

        controls.getChildAt(2).performClick();
        Host.waitUntil(() -> screen.getTitle().toString().equals("Guten Morgen"));
        assertEquals("Guten Morgen text", text(screen.getWindow().getDecorView(), R.id.tv_text));
        // Switching lesson starts caching the new lesson as well.
        Host.waitUntil(() -> db.checkAudioExists(Host.audioLink(2), 1, 2));
        // Lesson 1's download, begun before Next, is recorded under lesson 1.
        Host.waitUntil(() -> db.checkAudioExists(Host.audioLink(1), 1, 1));

        controls.getChildAt(0).performClick();
        Host.waitUntil(() -> screen.getTitle().toString().equals("Hallo"));
    }

    @Test
    public void failedDownloadRecordsNothing() throws Exception {
        // The second category row is "Im Café", and its row 1 is lesson 4, "Bezahlen", whose audio
        // link the server answers with 404.
        MainAudioActivity screen = play(openCategory(1), 1).get();
        assertEquals("Bezahlen", screen.getTitle().toString());
        ((ViewGroup) screen.findViewById(R.id.jcplayer)).getChildAt(0).performClick();
        // Downloads run one after another, so lesson 4's failed one has ended once lesson 3's is in.
        Host.waitUntil(() -> db.checkAudioExists(Host.audioLink(3), 2, 3));
        // Lesson 4's failed download must leave no record.
        assertFalse(db.checkAudioExists(Host.audioLink(4), 2, 4));
    }

    @Test
    public void zoomChangesTheTextBy1spWhateverTheFontScale() throws Exception {
        // At a font scale of 0.85, one sp is 0.85 of its pixel size at scale 1, so a zoom step
        // that ignored the font scale would miss the expected size.
        RuntimeEnvironment.setFontScale(0.85f);
        ActivityController<MainAudioActivity> controller = play(openCategory(0), 0);
        TextView textView = controller.get().findViewById(R.id.tv_text);
        float size = textView.getTextSize();
        // One sp in pixels under the screen's current display metrics, font scale included.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, controller.get().getResources().getDisplayMetrics());

        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.nav_zoom));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_increase).performClick();
        // One increase adds exactly one sp; two decreases then take the size one sp below where it
        // started.
        assertEquals(size + sp, textView.getTextSize(), 0.01);
        dialog.findViewById(R.id.btn_decrease).performClick();
        dialog.findViewById(R.id.btn_decrease).performClick();
        assertEquals(size - sp, textView.getTextSize(), 0.01);
    }

    @Test
    public void notificationWhilePausedBackClearsDataDestroyReleases() throws Exception {
        ActivityController<MainAudioActivity> controller = play(openCategory(0), 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Pausing during playback posts a notification titled with the lesson's name.
        controller.pause();
        assertEquals("Hallo", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

        AudioModel lesson = new AudioModel(1, "Hallo", null, Host.audioLink(1), "/cached/1.wav", 1, 1);
        // A notification row is stored so that the test can see Back clear it.
        db.addDataInTable(lesson, 1);
        controller.resume();
        // Back from the lesson screen must empty the notification table.
        Host.pressBack(controller.get());
        assertNull(db.getNotificationData());

        // Destroying the screen must release the player, which the shadow reports as END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void lessonScreenWithoutExtrasClosesAndForAnUnknownLessonShowsNoDetails() throws Exception {
        // Without the cate_id and audio_id extras, the screen finishes at once.
        MainAudioActivity screen = Robolectric.buildActivity(MainAudioActivity.class, new Intent(app, MainAudioActivity.class)).setup().get();
        assertTrue(screen.isFinishing());

        // Audio id 99 is not in category 1, so the screen must show "No Details Found".
        Intent unknown = new Intent(app, MainAudioActivity.class).putExtra("cate_id", 1).putExtra("audio_id", 99);
        MainAudioActivity error = Robolectric.buildActivity(MainAudioActivity.class, unknown).setup().get();
        Host.waitUntil(() -> error.findViewById(R.id.ll_errorLayout).getVisibility() == View.VISIBLE);
        assertEquals("No Details Found", text(error.getWindow().getDecorView(), R.id.tv_errorMessage));
    }

    @Test
    public void removeDeletesTheFileAndRecordOrReportsAMissingFile() throws Exception {
        // Lesson 1 gets a real file; lesson 2 gets a record whose file does not exist.
        File file = new File(app.getFilesDir(), "1.wav");
        Files.write(file.toPath(), Host.AUDIO);
        db.addAudioInTable(Host.audioLink(1), file.getPath(), 1, 1);
        db.addAudioInTable(Host.audioLink(2), new File(app.getFilesDir(), "gone.wav").getPath(), 1, 2);
        ListView lessons = openCategory(0);

        // Remove first asks for confirmation, which confirm answers with the positive button.
        row(lessons, 0, R.id.ll_remove).performClick();
        confirm();
        // Both the file and its record are deleted, and the row switches back to the cloud view.
        assertEquals("Remove Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertFalse(db.checkAudioExists(Host.audioLink(1), 1, 1));
        assertEquals(View.GONE, row(lessons, 0, R.id.ll_remove).getVisibility());
        assertEquals(View.VISIBLE, row(lessons, 0, R.id.ll_cloud).getVisibility());

        row(lessons, 1, R.id.ll_remove).performClick();
        confirm();
        // With the file missing, the app reports "File Not Found" but still deletes the record.
        assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(db.checkAudioExists(Host.audioLink(2), 1, 2));
    }

    /**
     * Checks the dialog's message, presses its positive button and waits until the dialog is
     * dismissed.
     */
    private static void confirm() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> !dialog.isShowing());
    }
}
