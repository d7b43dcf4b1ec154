/*
 * Runs MainActivity against a MockWebServer that serves files from stubs/server, with App's
 * localhost and linkStore pointed at that server. Two theme folders are created first, so Forest
 * in the list counts as installed. The tests check that paging stops after the last page, that a
 * 404 or a stopped server shows the refresh view, and that a tap opens the details or launches an
 * installed theme. ApplyFragmentTest also uses idleUntil.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrarex.pctheme.messengertheme.themepinklove.App;
import com.zalrarex.pctheme.messengertheme.themepinklove.MainActivity;
import com.zalrarex.pctheme.messengertheme.themepinklove.R;
import com.zalrarex.pctheme.messengertheme.themepinklove.model.ItemTheme;
import com.zalrarex.pctheme.messengertheme.themepinklove.ultils.Helper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The theme list on the stand-in server's own files (stubs/server), served by MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {
    /**
     * The installed theme's package: the name of its folder under pathName, and of the launcher
     * activity registered in the tap test.
     */
    static final String FOREST = "com.zalrarex.pctheme.messengertheme.themeforest";
    MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the dispatcher adds from server threads while the test reads on the
     * main thread.
     */
    List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Filled by the adapter observer on the main thread.
     */
    List<String> rowChanges = new ArrayList<>();
    ActivityController<MainActivity> controller;
    ThemeFragment fragment;

    /**
     * Each round moves the main looper on 100 ms and sleeps 50 ms real time, for at most 200
     * rounds. The final assert fails the test if the condition never held.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // The request path maps straight to a file under stubs/server, relative to the
                // working directory. A missing file makes the read throw, which gives a 404.
                File file = new File("stubs/server" + request.getPath());
                try {
                    // Icons come late, as from a slow host, so they lay nothing out between pages.
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                            .setBodyDelay(request.getPath().startsWith("/icon/") ? 1 : 0, TimeUnit.SECONDS);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // Set after App's onCreate but before any activity is built, so the fragments read the
        // server's address. The url ends in a slash.
        App.getSeft().localhost = server.url("/").toString();
        App.getSeft().linkStore = server.url("/store/").toString();
        // Installed: one published theme and this app's own theme.
        new File(App.getSeft().pathName + FOREST).mkdirs();
        new File(App.getSeft().pathName + App.getSeft().getPackageName()).mkdirs();
        // Cleared after the folders are made, so no value set by an earlier test stays in
        // listFile.
        Helper.getIntance().listFile = null;
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.shutdown();
    }

    void start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Index 0 is the theme list, the pager's first page.
        fragment = (ThemeFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // Registered after setup, so it records each insert and remove by start position from this
        // point on.
        fragment.themeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rowChanges.add("+" + positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rowChanges.add("-" + positionStart);
            }
        });
        // The first page fits on the screen, so its last row in view asks for page 2.
        idleUntil(() -> fragment.arrayList.size() == 5 && !fragment.arrayList.contains(null));
        // One more looper step, so that any layout or scroll callback after page 2 runs before the
        // checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (ItemTheme item : fragment.arrayList)
            names.add(item.name + (item.iSInstall ? "*" : ""));
        return names;
    }

    @Test
    public void pagesFillGridUntilLastPage() throws Exception {
        start();
        assertEquals("[Rose, Ocean, Forest*, Sunset, Night]", names().toString());
        // Page 2's rows are laid out too, not only kept in the list.
        assertEquals(5, fragment.rList.getChildCount());
        // An installed theme's store page is never requested.
        assertFalse(paths.contains("/store/" + FOREST));
        // Page 1 shows three themes, so the loading row for page 2 is inserted and removed at 3.
        assertEquals("[+3, -3]", rowChanges.toString());

        // Three themes on page 1 and two on page 2 make five; asking again after the last page
        // adds nothing and fetches no third page.
        fragment.loadMore();
        shadowOf(getMainLooper()).idle();
        assertEquals(5, fragment.arrayList.size());
        assertFalse(paths.contains("/theme3.json"));
    }

    @Test
    public void errorPageOrServerDownShowsRefresh() throws Exception {
        // No page.txt there: the server answers 404.
        App.getSeft().localhost = server.url("/none/").toString();
        // Nothing sits under /none/, so the first page request answers 404.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final View refresh = controller.get().findViewById(R.id.frRefresh);
        idleUntil(() -> refresh.getVisibility() == View.VISIBLE);
        controller.destroy();

        // With the server stopped, the request fails to connect and the same refresh view must
        // show.
        server.shutdown();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final View refreshDown = controller.get().findViewById(R.id.frRefresh);
        idleUntil(() -> refreshDown.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tapOpensDetailsOrLaunchesInstalledTheme() throws Exception {
        start();
        MainActivity activity = controller.get();
        RecyclerView rList = activity.findViewById(R.id.rList);
        // Rose, at position 0, is not installed, so a tap opens the details.
        rList.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frSub).getVisibility());
        assertEquals("Rose", ((TextView) activity.findViewById(R.id.tv_theme_name)).getText().toString());
        // Rose has two preview images.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpagerImg)).getAdapter().getCount());
        activity.findViewById(R.id.btn_install).performClick();
        Intent store = shadowOf(App.getSeft()).getNextStartedActivity();
        assertEquals("market://details?id=com.zalrarex.pctheme.messengertheme.themerose", store.getDataString());

        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.frSub).getVisibility());
        assertFalse(activity.isFinishing());

        // Registers a launcher activity for Forest, so a launch intent for it resolves. The tap on
        // Forest at position 2 then starts that activity.
        ComponentName main = new ComponentName(FOREST, FOREST + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        rList.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(main, shadowOf(App.getSeft()).getNextStartedActivity().getComponent());
    }
}
