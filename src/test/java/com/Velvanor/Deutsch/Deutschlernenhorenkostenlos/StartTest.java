package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities.MainActivity;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Drawer_things.views.DuoOptionView;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.CategoryListFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 3: the start, browsing the categories, closing the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private MockWebServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.catalog = Host.catalog();
        server = Host.serve();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecyclerView rows() {
        return activity.findViewById(R.id.recyclerView);
    }

    private String error() {
        View layout = activity.findViewById(R.id.ll_errorLayout);
        return layout.getVisibility() == View.VISIBLE ? ((TextView) activity.findViewById(R.id.tv_errorMessage)).getText().toString() : null;
    }

    @Test
    public void startShowsEveryCategoryAndTheDrawerOptions() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        Host.waitUntil(() -> rows().getChildCount() == 2);

        assertEquals("Deutsch lernen hören", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Constant.FRAG_CATEGORY) instanceof CategoryListFragment);
        assertEquals("Begrüßung", ((TextView) rows().getChildAt(0)).getText().toString());
        assertEquals("Im Café", ((TextView) rows().getChildAt(1)).getText().toString());
        LinearLayout options = activity.findViewById(R.id.ll_options);
        assertEquals(3, options.getChildCount());
        assertEquals("About Us", ((DuoOptionView) options.getChildAt(1)).getText().toString());
    }

    @Test
    public void emptyCatalogThenSwipeDownReloads() throws Exception {
        Host.catalog = "{\"data\":[]}";
        activity = Robolectric.setupActivity(MainActivity.class);
        Host.waitUntil(() -> error() != null);
        assertEquals("No Details Found", error());

        Host.catalog = Host.catalog();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        ((CategoryListFragment) activity.getSupportFragmentManager().findFragmentByTag(Constant.FRAG_CATEGORY)).onRefresh();
        assertTrue(swipe.isRefreshing());
        Host.waitUntil(() -> rows().getChildCount() == 2);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void serverDownThenRetryReloads() throws Exception {
        server.shutdown();
        activity = Robolectric.setupActivity(MainActivity.class);
        Host.waitUntil(() -> error() != null);
        assertEquals("Internet Connectivity Error", error());

        server = Host.serve();
        activity.findViewById(R.id.btn_errorResent).performClick();
        Host.waitUntil(() -> rows().getChildCount() == 2);
        assertEquals(null, error());
    }

    @Test
    public void backAsksBeforeClosingTheApp() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        Host.waitUntil(() -> rows().getChildCount() == 2);

        Host.pressBack(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());

        Host.pressBack(activity);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close App", ((TextView) again.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil(activity::isFinishing);
    }
}
