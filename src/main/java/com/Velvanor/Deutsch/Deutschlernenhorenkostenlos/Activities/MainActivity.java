/*
 * Sets up the main screen: a drawer of options built from the menu_options string array, an
 * action-bar toggle that opens it, and one content frame whose fragment each option replaces. Each
 * option view comes from MenusAdapter once and is wired to selectOption, which swaps the fragment,
 * marks the option selected and closes the drawer. The category list is added only on a fresh
 * start; after recreation the fragment manager brings back whatever fragment was there.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Adapter.MenusAdapter;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.AboutFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.CategoryListFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Fragments.PrivicyFragment;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;
import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Utils.Constant;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher. It hosts every fragment in R.id.mainFrame and has a drawer with the options
 * Categories, About Us and Privacy Policy, opened from the action bar.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private LinearLayout llOptions;
    private MenusAdapter menusAdapter;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);

        drawerLayout = findViewById(R.id.drawerLayout);
        llOptions = findViewById(R.id.ll_options);
        menusAdapter = new MenusAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menu_options))));
        // The options are laid out once, in a plain LinearLayout: a ListView would rebind them and
        // reset their selected state whenever it lays itself out.
        for (int i = 0; i < menusAdapter.getCount(); i++) {
            // The loop variable is copied into a final local so that the anonymous listener can
            // capture it.
            final int position = i;
            // Passing null as the convert view asks the adapter for a separate view for every
            // position, so each option keeps its own view.
            View option = menusAdapter.getView(position, null, llOptions);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectOption(position);
                }
            });
            llOptions.addView(option);
        }

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        // As a drawer listener, the toggle keeps the action-bar icon in step with the drawer's
        // slide.
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button, which the toggle then handles in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the previous fragment, and adding the
        // category list here again would replace it.
        if (savedInstanceState == null) {
            showFragment(new CategoryListFragment(), Constant.FRAG_CATEGORY);
        }
    }

    // Positions follow R.array.menu_options.
    private void selectOption(int position) {
        // Any position other than 1 and 2, including 0, falls back to the category list.
        if (position == 1) {
            showFragment(new AboutFragment(), Constant.FRAG_ABOUT);
        } else if (position == 2) {
            showFragment(new PrivicyFragment(), Constant.FRAG_POLICY);
        } else {
            showFragment(new CategoryListFragment(), Constant.FRAG_CATEGORY);
        }
        // DrawerTest checks that after this call only the chosen option reads as selected,
        // including when the choice moves back to an earlier option.
        menusAdapter.setViewSelected(position, true);
        drawerLayout.closeDrawer(llOptions);
    }

    /**
     * replace leaves only one fragment in mainFrame, and this transaction adds no back-stack
     * entry.
     */
    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrame, fragment, tag)
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity's state has been restored, so that the toggle's icon matches
        // whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button by opening or closing the drawer; every other item
        // goes to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
