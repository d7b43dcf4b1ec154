/*
 * Checks MainActivity's start-up test for the messenger package under Robolectric. Without the
 * package, a dialog shows: its ins button starts a VIEW intent for the messenger's market page,
 * and its cancel button finishes the activity. With the package installed, no dialog appears. Each
 * test creates its own controller, and tearDown destroys it.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void withoutMessengerDialogOffersStoreOrLeaves() {
        // setup drives the activity to resumed, so the check in onCreate has already run and its
        // dialog is the latest one.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ins).performClick();
        // Read from the application's shadow, which is where this test finds the store intent.
        Intent intent = shadowOf(App.getSeft()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.zalrarex.messenger.sms", intent.getDataString());

        // The same dialog is reused after the store click, so its cancel button is still
        // reachable.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withMessengerNoDialog() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.zalrarex.messenger.sms";
        // A PackageInfo with only a package name is enough for the check. It must be installed
        // before the activity is built, because the check runs in onCreate.
        shadowOf(App.getSeft().getPackageManager()).installPackage(messenger);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
