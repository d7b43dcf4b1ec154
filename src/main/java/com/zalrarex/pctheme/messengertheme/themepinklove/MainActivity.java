/*
 * Shows a two-page pager: the theme list first, then the apply page, with titles from a string
 * array resource. The list fragment is kept in a field so the back key can close that fragment's
 * detail view before it leaves the activity. Each creation also calls Helper's installed-app
 * check.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zalrarex.pctheme.messengertheme.themepinklove.fragment.ApplyFragment;
import com.zalrarex.pctheme.messengertheme.themepinklove.fragment.ThemeFragment;
import com.zalrarex.pctheme.messengertheme.themepinklove.ultils.Helper;

/**
 * Two tabs, the theme list and the apply screen. Back closes the theme's detail page first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Kept as a field so that onBackPressed reads isShowShub and calls onBack on the same instance
     * that the pager shows.
     */
    ThemeFragment themeFragment = new ThemeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The pages are built once, and getItem hands back these instances. The titles array needs
        // at least two entries, or getPageTitle(1) throws.
        final Fragment[] pages = {themeFragment, new ApplyFragment()};
        final String[] titles = getResources().getStringArray(R.array.tabs);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Runs on every creation. MainActivityTest expects a dialog from this call when the
        // messenger package is not installed.
        Helper.getIntance().checkInstallApps(this);
    }

    @Override
    public void onBackPressed() {
        // While the detail view is up, back only closes it and the activity stays open.
        if (themeFragment.isShowShub)
            themeFragment.onBack();
        else super.onBackPressed();
    }
}
