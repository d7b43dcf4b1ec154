/*
 * Singleton utility, reached through getIntance, that keeps theme state in a shared folder on
 * external storage. startApply writes this app's theme path into config.txt there and broadcasts a
 * change, checkApply reads that line back, and startCancel deletes the file. It also checks
 * connectivity and installed packages, opens store or app pages, reads display metrics and builds
 * ItemTheme objects from JSON. Every Android service is reached through App.getSeft(), so that
 * application object must exist before the first getIntance call.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.ultils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrarex.pctheme.messengertheme.themepinklove.App;
import com.zalrarex.pctheme.messengertheme.themepinklove.R;
import com.zalrarex.pctheme.messengertheme.themepinklove.model.ItemTheme;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

import org.json.JSONObject;

public class Helper {
    /**
     * Created lazily on the first getIntance call and reused after that.
     */
    private static Helper Intance;
    private WindowManager windowManager;
    /**
     * Cached listing of the themes folder; once a call finds the folder it is never re-read, while
     * a missing folder leaves it null so the next call tries again.
     */
    public String listFile[];
    public Helper() {
        windowManager = (WindowManager) App.getSeft().getSystemService(Context.WINDOW_SERVICE);
    }
    public static  Helper getIntance() {
        if (Intance == null)
            Intance = new Helper();
        return Intance;
    }

    /**
     * A network that is still connecting counts as online; with no active network the result is
     * false.
     */
    public  boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)  App.getSeft().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    public boolean checkApply() {
        boolean isApply = false;
        File file = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/config.txt");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // Only the first line is checked; a missing file or an empty one (null line) throws,
            // so the result stays false.
            String re = reader.readLine();
            reader.close();
            if (re.contains(App.getSeft().getPackageName())) isApply = true;
        } catch (Exception e) {

        }
        return  isApply;
    }
    public boolean checkThemeInstall(String pkg) {
        if (listFile == null) {
            File file = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/");
            listFile = file.list();
        }
        // the themes folder may not exist yet
        if (listFile == null)
            return false;
        // Exact, case-sensitive comparison of the package against each folder entry name.
        for (int i = 0 ; i < listFile.length; i++) {
            Log.e("list file:",listFile[i]);
            if (pkg.equals(listFile[i]))
                return true;
        }
            return  false;
    }


    /**
     * Returns true at once when the fixed package is installed; otherwise it shows the dialog and
     * returns false without waiting for the user's choice.
     */
    public boolean checkInstallApps(final Activity context) {
        List<PackageInfo> appListInfo = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : appListInfo) {
            if (packageInfo.packageName.equalsIgnoreCase("com.zalrarex.messenger.sms")) return true;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_theme);
        // Back press and outside taps are ignored, so the user must press one of the two buttons.
        dialog.setCancelable(false);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ins = dialog.findViewById(R.id.ins);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the calling activity itself, not only the dialog.
                context.finish();
            }
        });
        ins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for App's appName and leaves the dialog open.
                Helper.this.goToStrore(App.getSeft().appName);
            }
        });
        dialog.show();





        return false;
    }

    public void goToStrore(String pkg) {
        // Tries the market scheme first and falls back to the Play Store web page when no activity
        // handles it.
        Uri uri = Uri.parse("market://details?id="+pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            App.getSeft().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getSeft().startActivity(intent);
        }
    }

    public void goToApps(String pkg) {
        Intent LaunchIntent = App.getSeft()
                .getPackageManager()
                .getLaunchIntentForPackage(pkg);
        LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getSeft().startActivity(LaunchIntent);
    }

    /**
     * Fills a new metrics object from the default display on each call.
     */
    public  DisplayMetrics getDisplayMetric(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return  displayMetrics;
    }


    /**
     * Deletes the file and broadcasts only if it existed, so repeated calls send no extra
     * broadcast.
     */
    public void startCancel() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/config.txt");
        if (file.exists()){
            file.delete();
            App.getSeft().sendBroadcast(new Intent("com.z.action.changetheme"));
        }
    }
    public void startApply() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Messenging_source/config.txt");
        if (!file.exists()) {
            // Creates the shared folder first so the writer can open the file.
            file.getParentFile().mkdirs();
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            // Writes this app's folder path, for example ".../Messenging_source/a.b/" for package
            // a.b; because that path contains the package name, checkApply returns true afterward.
            writer.write(Environment.getExternalStorageDirectory() + "/Messenging_source/" + App.getSeft().getPackageName() + "/");
            writer.close();
            App.getSeft().sendBroadcast(new Intent("com.z.action.changetheme"));
        } catch (Exception e) {
            // On failure the error is only printed and no broadcast is sent.
            e.printStackTrace();
        }

    }
    /**
     * Missing keys leave empty strings, and the icon value gets App's localhost prefixed. Returns
     * null for a null object or when reading a value throws.
     */
    public ItemTheme getItemTheme(JSONObject object) {
        if (object == null)
            return null;
        String name = "";
        String pkg = "";
        String icon = "";
        ItemTheme theme = null;
        try {
            if (object.has("name"))
                name = object.getString("name");
            if (object.has("pkg"))
                pkg = object.getString("pkg");
            if (object.has("icon"))
                icon =  App.getSeft().localhost + object.getString("icon");
            Log.e("ThemeGet:", icon + "/" + pkg);
            theme = new ItemTheme(name,pkg,icon);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  theme;
    }
    public boolean checkInstall() {
        // The pathName and package name are joined with no separator added, so pathName must
        // supply it.
        File file = new File(App.getSeft().pathName + App.getSeft().getPackageName());
        return  file.exists();
    }
}
