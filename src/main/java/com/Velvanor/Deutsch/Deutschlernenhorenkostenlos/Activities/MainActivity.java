package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
    private ListView lvOptions;
    private MenusAdapter menusAdapter;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.app_name);

        drawerLayout = findViewById(R.id.drawerLayout);
        lvOptions = findViewById(R.id.lv_options);
        menusAdapter = new MenusAdapter(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menu_options))));
        lvOptions.setAdapter(menusAdapter);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectOption(position);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            showFragment(new CategoryListFragment(), Constant.FRAG_CATEGORY);
        }
    }

    // Positions follow R.array.menu_options.
    private void selectOption(int position) {
        if (position == 1) {
            showFragment(new AboutFragment(), Constant.FRAG_ABOUT);
        } else if (position == 2) {
            showFragment(new PrivicyFragment(), Constant.FRAG_POLICY);
        } else {
            showFragment(new CategoryListFragment(), Constant.FRAG_CATEGORY);
        }
        menusAdapter.setViewSelected(position, true);
        drawerLayout.closeDrawer(lvOptions);
    }

    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrame, fragment, tag)
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
