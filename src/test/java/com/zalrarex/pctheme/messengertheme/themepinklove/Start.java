/*
 * Grants both storage permissions and installs the messenger package first, so MainActivity opens
 * straight to its list with no dialog and no permission request. It then polls until the theme
 * list shows a row and prints each visible non-empty text, depth first.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, run by its host Robolectric (not a test; see README): the storage permissions
 * granted, the messenger installed, MainActivity launched until its first page of themes shows,
 * then the texts on the screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so no permission request is pending when the
        // screen opens.
        shadowOf(app).grantPermissions(PermissionManger.perList);
        PackageInfo messenger = new PackageInfo();
        // Uses appName itself, so the installed name is exactly the one MainActivity checks.
        messenger.packageName = App.getSeft().appName;
        shadowOf(app.getPackageManager()).installPackage(messenger);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rList);
        // Up to 200 rounds of 100 ms of looper time plus 100 ms of real sleep, which gives the
        // network threads time to answer, or about 20 seconds in all. It stops at the first child
        // row. Nothing fails if no row ever appears; the screen is printed anyway.
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("Screen of " + App.getSeft().localhost + ":");
        print(activity.getWindow().getDecorView());
    }

    private void print(View view) {
        // A hidden or off-screen view returns here, so none of its children are visited either.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
