/*
 * Drives the apply tab through full MainActivity launches. With permissions granted, each asset
 * under data is copied into pathName plus the package name. Apply writes that folder into
 * config.txt and broadcasts the change action, and a later opening reads the file back so the next
 * tap cancels. Denied permissions copy nothing, and a file blocking the themes folder ends in a
 * failure status. A list of controllers lets one test open several activities and destroy them
 * all.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.fragment;

import static android.os.Looper.getMainLooper;
import static com.zalrarex.pctheme.messengertheme.themepinklove.fragment.ThemeFragmentTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrarex.pctheme.messengertheme.themepinklove.App;
import com.zalrarex.pctheme.messengertheme.themepinklove.MainActivity;
import com.zalrarex.pctheme.messengertheme.themepinklove.PermissionManger;
import com.zalrarex.pctheme.messengertheme.themepinklove.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyFragmentTest {
    /**
     * open appends to this list, so the second activity in the install test is destroyed in
     * tearDown too.
     */
    List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : controllers)
            controller.destroy();
    }

    MainActivity open() {
        controllers.add(Robolectric.buildActivity(MainActivity.class).setup());
        return controllers.get(controllers.size() - 1).get();
    }

    /**
     * The broadcast list builds up over the test and is not cleared, so the count is 1 after apply
     * and 2 after the later cancel.
     */
    int changeBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(App.getSeft()).getBroadcastIntents())
            if ("com.z.action.changetheme".equals(intent.getAction())) count++;
        return count;
    }

    @Test
    public void installCopiesAssetsThenApplyAndCancel() throws Exception {
        shadowOf(App.getSeft()).grantPermissions(PermissionManger.perList);
        MainActivity activity = open();
        final View complete = activity.findViewById(R.id.ll_complete);
        // The copy finishes asynchronously; the complete panel turning visible marks its end.
        idleUntil(() -> complete.getVisibility() == View.VISIBLE);
        String folder = App.getSeft().pathName + App.getSeft().getPackageName() + "/";
        String[] assets = App.getSeft().getAssets().list("data");
        assertTrue(assets.length > 0);
        for (String name : assets) {
            try (InputStream in = App.getSeft().getAssets().open("data/" + name)) {
                // The stream's available() is taken as the asset's full length, and read must
                // return exactly that many bytes. The copied file is then compared byte for byte.
                byte[] expected = new byte[in.available()];
                assertEquals(expected.length, in.read(expected));
                assertArrayEquals(expected, Files.readAllBytes(new File(folder + name).toPath()));
            }
        }

        // Built from the storage root directly; it equals pathName plus config.txt, since App sets
        // pathName that way.
        File config = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/config.txt");
        Button apply = activity.findViewById(R.id.btn_apply);
        apply.performClick();
        // The file holds exactly the folder path with its trailing slash and nothing more.
        assertEquals(folder, new String(Files.readAllBytes(config.toPath())));
        assertEquals("Cancel Apply", apply.getText().toString());
        assertEquals(1, changeBroadcasts());

        // The next opening reads the applied state back from config.txt.
        Button applyAgain = open().findViewById(R.id.btn_apply);
        assertEquals("Cancel Apply", applyAgain.getText().toString());
        applyAgain.performClick();
        assertFalse(config.exists());
        assertEquals("Apply", applyAgain.getText().toString());
        assertEquals(2, changeBroadcasts());
    }

    @Test
    public void deniedPermissionCopiesNothingAndAsksOnce() {
        MainActivity activity = open();
        // The user answers the request that is pending; the screen's second request was cancelled.
        ShadowActivity.IntentForResult pending = shadowOf(activity).getNextStartedActivityForResult();
        // Two results, one for each of the two names in perList, in the same order.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Robolectric records the permission request as an activity started for result. Answering
        // it with the names and results extras delivers them back as the permission result.
        shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PermissionManger.perList)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
        // Runs the queued result handling so that the toast exists before it is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("Error Permission denail!", ShadowToast.getTextOfLatestToast());
        // The package folder was never created.
        assertFalse(new File(App.getSeft().pathName + App.getSeft().getPackageName()).exists());
        // The screen comes back from the permission dialog and does not ask again by itself.
        controllers.get(0).pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void failedCopyIsNotShownComplete() throws Exception {
        shadowOf(App.getSeft()).grantPermissions(PermissionManger.perList);
        // A file stands where the themes folder goes, so no theme file can be written.
        File folder = new File(App.getSeft().pathName);
        // The storage root must exist for createNewFile. It returns true only if nothing stood
        // there, so a folder left from elsewhere would fail the test early.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        MainActivity activity = open();
        final TextView status = activity.findViewById(R.id.st);
        idleUntil(() -> "Install failed!".equals(status.getText().toString()));
        // The complete panel stays gone when the copy fails.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_complete).getVisibility());
    }
}
