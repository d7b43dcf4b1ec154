/*
 * Copies the asset files under "data" into a folder named after the package below App's pathName,
 * and lets the user switch the theme between applied and not applied through Helper. onViewCreated
 * reads the applied state once storage permission is held; otherwise it requests permission with
 * code 1. onResume starts the copy while Helper reports the theme as not installed and shows the
 * complete panel once it is; without permission it requests with code 0.
 * onRequestPermissionsResult continues whichever path the code names after a full grant.
 * AsyInitTheme does the copy off the main thread and swaps the install and complete panels around
 * it.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.fragment;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrarex.pctheme.messengertheme.themepinklove.App;
import com.zalrarex.pctheme.messengertheme.themepinklove.PermissionManger;
import com.zalrarex.pctheme.messengertheme.themepinklove.R;
import com.zalrarex.pctheme.messengertheme.themepinklove.ultils.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ApplyFragment extends Fragment {
    View root;

    Button btn_apply;
    LinearLayout ll_ins, ll_complete;
    TextView tvStatus;
    /**
     * Mirrors the apply button's label: true means "Cancel Apply" is shown. It is read from Helper
     * when permission is held and flipped on each click.
     */
    boolean isApply = false;
    /**
     * Set once the user denies the storage permissions, so that coming back from the permission
     * dialog does not ask again. A new screen asks again.
     */
    boolean isDenied = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in root because findView and listenerView look up its children later.
        root = inflater.inflate(R.layout.fragment_apply, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        // Without permission, the applied state is not read here; request code 1 makes
        // onRequestPermissionsResult read it after a grant.
        if (PermissionManger.checkExternal(getContext())) {
            isApply = Helper.getIntance().checkApply();//Check è app da apply hay chu
            if (isApply) {
                btn_apply.setText("Cancel Apply");
            } else {
                btn_apply.setText("Apply");
            }
        } else {
            requestPer(1);
        }
        // Listeners are set in both branches, so the buttons work before permission is granted.
        listenerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a first display without permission, this runs after onViewCreated's code 1 request
        // and asks again with code 0.
        if (PermissionManger.checkExternal(getContext())) {
            // The copy starts again on every resume until Helper reports the theme as installed.
            if (!Helper.getIntance().checkInstall())
                new AsyInitTheme().execute();
            else {
                ll_complete.setVisibility(View.VISIBLE);
                ll_ins.setVisibility(View.GONE);
            }
        } else {
            // Once the user denies, onResume runs again when the dialog closes and would otherwise
            // ask again in a loop.
            if (!isDenied) requestPer(0);
        }
    }

    private void findView() {
        tvStatus = root.findViewById(R.id.st);
        ll_ins = root.findViewById(R.id.ll_ins);
        ll_complete = root.findViewById(R.id.ll_complete);
        btn_apply = root.findViewById(R.id.btn_apply);
    }

    private void listenerView() {
        // The retry button reruns the copy. Without permission it asks with code 0, so the copy
        // starts after a grant.
        root.findViewById(R.id.btn_re).setOnClickListener(new View.OnClickListener() {
            @Override            //Khong co thi cho yeu cau cap
            public void onClick(View view) {
                if (PermissionManger.checkExternal(getContext()))//Neu co quyen
                    new AsyInitTheme().execute();
                else requestPer(0);
            }
        });
        root.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, and the new value picks the label and the Helper
                // call. For example, false becomes true, which shows "Cancel Apply" and calls
                // startApply.
                isApply = !isApply;
                if (isApply) {
                    btn_apply.setText("Cancel Apply");
                    Helper.getIntance().startApply();
                } else {
                    btn_apply.setText("Apply");
                    Helper.getIntance().startCancel();
                }
            }
        });
    }

    /**
     * Below API 23 nothing is requested, because permissions are granted at install. Otherwise the
     * whole perList is requested as soon as any one entry is missing.
     */
    private void requestPer(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String s : PermissionManger.perList) {
                int result = getActivity().checkSelfPermission(s);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(PermissionManger.perList, requestCode);
                    return;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied entry, or the empty result of a cancelled request (a second request made while
        // one is pending), aborts the handler, so neither request code's follow-up runs unless
        // every permission was granted.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isDenied = true;
                Toast.makeText(getContext(), "Error Permission denail!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Code 0 came from onResume or the retry button and starts the copy; code 1 came from
        // onViewCreated and reads the applied state it skipped.
        switch (requestCode) {
            case 0:
                new AsyInitTheme().execute();
                break;
            case 1:
                isApply = Helper.getIntance().checkApply();
                if (isApply) {
                    btn_apply.setText("Cancel Apply");
                } else btn_apply.setText("Apply");
                break;
        }
    }

    /**
     * As a non-static inner class, the task reaches the fragment's views from its main-thread
     * callbacks. isError is written in the background and read in onPostExecute.
     */
    class AsyInitTheme extends AsyncTask<Void, Integer, Void> {
        boolean isError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ll_ins.setVisibility(View.VISIBLE);//Show view ins
            ll_complete.setVisibility(View.GONE);//Hide viewcomplete
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The target folder is pathName followed by the package name and a slash; each asset
            // keeps its own name inside it.
            String path = App.getSeft().pathName + App.getSeft().getPackageName() + "/";
            File file = new File(path);
            // delete only removes a file or an empty folder, so a folder that still holds files
            // stays and its files are overwritten. mkdirs then creates any missing parents.
            file.delete();
            file.mkdirs();
            try {
                AssetManager mgr = App.getSeft().getAssets();
                String[] list = mgr.list("data");
                for (int i = 0; i < list.length; i++) {
                    // Progress is reported before file i is copied, so with 5 files the status
                    // runs from "0 / 5" to "4 / 5".
                    publishProgress(i, list.length);
                    Log.e("start copy", list[i]);
                    InputStream in = mgr.open("data/" + list[i]);
                    OutputStream out = new FileOutputStream(path + list[i]);
                    // Only the count returned by read is written, so a short last chunk does not
                    // add stale buffer bytes.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    in = null;

                    // write the output file (You have now copied the file)
                    out.flush();
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                // The copied files and the folder are removed again, so checkInstall does not take
                // a failed copy for an installed theme on the next resume.
                File[] files = file.listFiles();
                // listFiles returns null when the path is not a readable folder, hence the check.
                // The folder is deleted after its files so that it is empty.
                if (files != null) for (File f : files) f.delete();
                file.delete();
                isError = true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the file index and values[1] the total, as in "Install.......2 / 5".
            tvStatus.setText("Install......." + values[0] + " / " + values[1]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // After a failed copy the install view stays and tells so.
            if (isError) {
                tvStatus.setText("Install failed!");
                return;
            }
            // On success the install panel gives way to the complete panel, as onResume does when
            // the theme is already installed.
            ll_ins.setVisibility(View.GONE);
            ll_complete.setVisibility(View.VISIBLE);
        }
    }
}
