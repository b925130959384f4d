/*
 * Drives MainActivity's drawer as a user would, with the catalog served by Host. The home button
 * opens the drawer, an option is tapped, and the test checks which fragment is shown and which
 * option reads as selected. It also plays the WebView's side of the About and Privacy pages
 * through ShadowWebView, checking the progress, content and error layouts, retry and Back. setUp
 * waits for both categories, so every test starts on a loaded screen. tearDown shuts the server
 * down so that the next test can bind the same port.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities.MainActivity;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Adapter.MenusAdapter;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.AboutFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.CategoryListFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.PrivicyFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Job 1's drawer, jobs 10 and 11: About Us and Privacy Policy. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private MockWebServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Host.catalog is static and survives between tests, so it is reset to the default body
        // first.
        Host.catalog = Host.catalog();
        server = Host.serve();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        RecyclerView categories = main.findViewById(R.id.recyclerView);
        // Host's catalog has two categories, so two rows mean the reply has been parsed and bound.
        Host.waitUntil(() -> categories.getChildCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        // Frees base_url's port for the next test's server.
        server.shutdown();
    }

    /**
     * Opens the drawer with the home button and waits until it has slid fully open, then taps the
     * option at position. It waits until the fragment with tag is attached and the drawer has slid
     * shut. Afterwards exactly the tapped option must read as selected, which catches a selection
     * that was lost or left on an earlier option.
     */
    private Fragment choose(int position, String tag) throws Exception {
        LinearLayout options = main.findViewById(R.id.ll_options);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // clickMenuItem returns true only when the item was handled, here by the drawer toggle.
        assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
        Host.waitUntil(() -> drawn(drawer.isDrawerOpen(options)));
        options.getChildAt(position).performClick();
        // Both conditions are needed: the fragment commit runs later on the looper, and the drawer
        // closes over several drawn frames.
        Host.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null && drawn(!drawer.isDrawerOpen(options)));
        for (int i = 0; i < options.getChildCount(); i++) {
            assertEquals("option " + i, i == position, options.getChildAt(i).isSelected());
        }
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Draws the screen, as the host does each frame, so that the drawer's slide goes on. */
    private boolean drawn(boolean condition) {
        // A 1x1 bitmap is enough, since only the act of drawing matters here, not the pixels.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return condition;
    }

    /**
     * Robolectric's WebView loads nothing; its shadow records the loaded URLs and the client set
     * on it, which the tests then call by hand.
     */
    private ShadowWebView page() {
        return shadowOf((WebView) main.findViewById(R.id.webview));
    }

    /** The page's side, as the host plays it: the load starts, then finishes. */
    private void loadPage(String url) {
        WebView webView = main.findViewById(R.id.webview);
        // onPageStarted must show the progress bar and hide the content, and onPageFinished must
        // swap them back.
        page().getWebViewClient().onPageStarted(webView, url, null);
        assertTrue(shown(main.findViewById(R.id.progressBar)) && !shown(main.findViewById(R.id.main)));
        page().getWebViewClient().onPageFinished(webView, url);
        assertTrue(shown(main.findViewById(R.id.main)) && !shown(main.findViewById(R.id.progressBar)));
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachChosenOptionIsTheOneShownSelected() throws Exception {
        // Choosing 2 again after 0 makes the selection move both backwards and forwards, not only
        // forwards.
        assertTrue(choose(1, Constant.FRAG_ABOUT) instanceof AboutFragment);
        assertTrue(choose(2, Constant.FRAG_POLICY) instanceof PrivicyFragment);
        assertTrue(choose(0, Constant.FRAG_CATEGORY) instanceof CategoryListFragment);
        assertTrue(choose(2, Constant.FRAG_POLICY) instanceof PrivicyFragment);
    }

    /**
     * Binds three views twice, passing each back as the convert view on the second pass as a
     * recycling list would, then selects position 0; only the first view may read as selected
     * after the rebinding.
     */
    @Test
    public void optionsBoundAgainStillMarkTheChosenOne() {
        MenusAdapter adapter = new MenusAdapter(new ArrayList<>(Arrays.asList("A", "B", "C")));
        View[] views = new View[3];
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < views.length; i++) {
                views[i] = adapter.getView(i, views[i], main.findViewById(R.id.ll_options));
            }
        }
        adapter.setViewSelected(0, true);
        assertTrue(views[0].isSelected() && !views[1].isSelected() && !views[2].isSelected());
    }

    @Test
    public void aboutLoadsItsPageAndRetryReloadsTheCurrentOneAfterAnError() throws Exception {
        choose(1, Constant.FRAG_ABOUT);
        String url = main.getString(R.string.aboutUrl);
        assertEquals("About Us!!", main.getTitle().toString());
        assertEquals(url, page().getLastLoadedUrl());

        loadPage(url);
        // Pausing and resuming the activity must be passed on to the WebView's onPause and
        // onResume.
        controller.pause().resume();
        assertTrue(page().wasOnPauseCalled() && page().wasOnResumeCalled());

        // A second history entry makes the current URL differ from the one first loaded, so the
        // retry below has to reload this entry.
        page().pushEntryToHistory(url + "#team");
        // The failing URL is the current entry; the error must show the error layout in place of
        // the content, with the app's own message.
        page().getWebViewClient().onReceivedError(main.findViewById(R.id.webview), -2, "offline", url + "#team");
        assertTrue(shown(main.findViewById(R.id.ll_errorLayout)) && !shown(main.findViewById(R.id.main)));
        assertEquals("Internet Connectivity Failed", ((TextView) main.findViewById(R.id.tv_errorMessage)).getText().toString());
        // btn_errorResent is the retry button, and it must reload the current entry rather than
        // the first URL.
        main.findViewById(R.id.btn_errorResent).performClick();
        assertEquals(url + "#team", page().getLastLoadedUrl());
    }

    @Test
    public void privacyLoadsItsPageAndBackShowsTheCategories() throws Exception {
        choose(2, Constant.FRAG_POLICY);
        assertEquals("Privacy Policies", main.getTitle().toString());
        assertEquals(main.getString(R.string.privicyUrl), page().getLastLoadedUrl());
        loadPage(page().getLastLoadedUrl());

        // Back from the Privacy page must land on the category list and restore the app's title.
        Host.pressBack(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(Constant.FRAG_CATEGORY) instanceof CategoryListFragment);
        assertEquals("Deutsch lernen hören", main.getTitle().toString());
    }
}
