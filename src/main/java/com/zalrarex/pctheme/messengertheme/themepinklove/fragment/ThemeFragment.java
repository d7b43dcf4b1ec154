/*
 * Shows a 3-column grid of themes fetched page by page from the App's localhost base URL. loadPage
 * reads the page count from page.txt and posts Loaded through EventBus. onStartLoad then calls
 * onLoad, which fetches theme<page>.json, filters the items and posts them as an Event, and
 * onEvent appends them on the main thread. loadMore advances page, adds a null loading row and
 * loads the next page. A tapped item either opens through Helper.goToApps or shows its
 * ShowSubThemeFragment in frSub until onBack hides it.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalrarex.pctheme.messengertheme.themepinklove.App;
import com.zalrarex.pctheme.messengertheme.themepinklove.R;
import com.zalrarex.pctheme.messengertheme.themepinklove.adapter.ThemeAdapter;
import com.zalrarex.pctheme.messengertheme.themepinklove.inf.Listener;
import com.zalrarex.pctheme.messengertheme.themepinklove.model.Event;
import com.zalrarex.pctheme.messengertheme.themepinklove.model.ItemTheme;
import com.zalrarex.pctheme.messengertheme.themepinklove.ultils.Helper;
import com.zalrarex.pctheme.messengertheme.themepinklove.view.CustomText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ThemeFragment extends Fragment implements View.OnClickListener, Listener {
    CustomText tv_refresh;

    View root;
    FrameLayout frSub, frRefresh, frLoad;
    RecyclerView rList;
    ThemeAdapter themeAdapter;
    ArrayList<ItemTheme> arrayList = new ArrayList<>();
    /**
     * page is the next page to fetch, starting at 1. totalPage keeps 99 until page.txt is parsed,
     * and onClick tests for 99 to choose between fetching the count and retrying the page.
     */
    int page = 1, totalPage = 99;
    private Call call;
    public boolean isShowShub;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_theme, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard is needed because the view can be created again while the fragment and its
        // registration remain; the registration lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        frSub = root.findViewById(R.id.frSub);
        rList = root.findViewById(R.id.rList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rList.setLayoutManager(gridLayoutManager);
        frRefresh = root.findViewById(R.id.frRefresh);
        frLoad = root.findViewById(R.id.frLoad);
        tv_refresh = root.findViewById(R.id.tv_refresh);

        // The adapter is given this same arrayList, so changes made here followed by notify calls
        // update the grid. This fragment is its Listener for clicks and loadMore.
        themeAdapter = new ThemeAdapter(arrayList, this, rList, R.layout.item_theme);
        rList.setAdapter(themeAdapter);

        tv_refresh.setOnClickListener(this);
        if (Helper.getIntance().isOnline()) {
            frLoad.setVisibility(View.VISIBLE);
            frRefresh.setVisibility(View.GONE);
            loadPage();
        } else {
            frLoad.setVisibility(View.GONE);
            frRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refresh:
                if (Helper.getIntance().isOnline()) {
                    // Once the page count is known, refresh retries the current page; otherwise it
                    // fetches the count first.
                    if (totalPage != 99) {
                        onLoad();
                    } else loadPage();
                } else Toast.makeText(getContext(), "You are is Offline!", Toast.LENGTH_SHORT).show();

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if (event != null) {
            // Drops the last entry, which is meant to be the null loading row added by loadMore.
            // Before the first page the list is empty and nothing is removed.
            if (arrayList.size() > 0) {
                arrayList.remove(arrayList.size() - 1);

                // The position passed is the count after removal. With 10 rows counted from
                // arrayList, that is 9, the old position of the removed row.
                themeAdapter.notifyItemRemoved(themeAdapter.getItemCount());

            }
            arrayList.addAll(event.arrayList);
            themeAdapter.notifyDataSetChanged();
            themeAdapter.setLoaded();
            frRefresh.setVisibility(View.GONE);
            frLoad.setVisibility(View.GONE);
            Log.e("aaaaaaaaa", "size of list" + arrayList.size());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartLoad(Loaded loaded) {
        onLoad();
    }

    private void onLoad() {
        frRefresh.setVisibility(View.GONE);
        frLoad.setVisibility(View.VISIBLE);
        Log.e("aaaaa", "run: " + page + "?" + totalPage);
        final ArrayList<ItemTheme> arr = new ArrayList<>();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(App.getSeft().localhost + "theme" + page + ".json")
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so view changes are posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        frRefresh.setVisibility(View.VISIBLE);
                        frLoad.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // An AtomicBoolean lets the nested callback change the flag, because captured
                // locals must be effectively final, and the waiting thread sees each change.
                final AtomicBoolean isLock = new AtomicBoolean(false);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final ItemTheme themeModel = Helper.getIntance().getItemTheme(jsonArray.getJSONObject(i));
                        // Installed themes are kept unless they are this app itself. Themes that
                        // are not installed are kept only if their store link answers with 200.
                        themeModel.iSInstall = Helper.getIntance().checkThemeInstall(themeModel.pkg);//check is install
                        if (themeModel.iSInstall) {
                            if (!App.getSeft().getPackageName().equals(themeModel.pkg))
                                arr.add(themeModel);
                        } else {//Neu khong cai
                            String linkStore = App.getSeft().linkStore + themeModel.pkg;
                            OkHttpClient okHttpClient = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .get()
                                    .url(linkStore)
                                    .build();
                            Call call1 = okHttpClient.newCall(request);
                            // Lock before enqueueing so a fast reply cannot be missed by the wait below
                            isLock.set(true);
                            call1.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("rrrrrrrrr", "error: " + e.toString());
                                    isLock.set(false);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.code() == 200)//Neu tim thay store
                                        if (!App.getSeft().getPackageName().equals(themeModel.pkg))
                                            arr.add(themeModel);
                                    response.close();
                                    isLock.set(false);
                                }
                            });
                            // Spins this OkHttp thread until the store check ends, so items enter
                            // arr in JSON order and the Event is posted only after every check.
                            while (isLock.get()) {

                            }
                        }
                    }
                    // The list is posted from the background, and onEvent's MAIN mode delivers it
                    // on the main thread.
                    EventBus.getDefault().post(new Event(arr));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A page that does not parse is shown like a failed request, with refresh.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    private void loadPage() {
        // When offline nothing is sent and the panels stay as they are; both callers test isOnline
        // before calling.
        if (Helper.getIntance().isOnline()) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .get()
                    .url(App.getSeft().localhost + "page.txt")
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            frLoad.setVisibility(View.GONE);
                            frRefresh.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String s = response.body().string().trim();
                    // The body must be an integer such as "5", with or without a line end. Any other
                    // text, such as an error page, is shown like a failed request, with refresh.
                    try {
                        totalPage = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        onFailure(call, new IOException(e));
                        return;
                    }
                    Log.e("aaaaa", "" + totalPage);
                    // Loaded makes onStartLoad fetch the current page on the main thread.
                    EventBus.getDefault().post(new Loaded());
                }
            });
        }
    }

    @Override
    public void onClick(View view, int position) {
        // position indexes arrayList directly. An installed theme opens through Helper; any other
        // theme shows its detail panel.
        if (arrayList.get(position).iSInstall) {//Neu da cai
            Helper.getIntance().goToApps(arrayList.get(position).pkg);
        } else {//neu chua cai
            showSub(arrayList.get(position));
        }
    }

    private void showSub(ItemTheme data) {
        if (data != null) {
            isShowShub = true;
            frSub.setVisibility(View.VISIBLE);
            ShowSubThemeFragment showSubThemeFragment = ShowSubThemeFragment.newIntance(data);
            // replace keeps only one detail fragment in frSub; reopening puts the new item in
            // place of the old one.
            getChildFragmentManager().beginTransaction().replace(R.id.frSub, showSubThemeFragment).commit();
        }
    }

    @Override
    public void onClickMore() {

    }

    @Override
    public void loadMore() {

        // page rises before the check, so past the end each call raises it again without loading.
        // With totalPage 3, page goes from 3 to 4 and nothing happens.
        page = page + 1;
        if (page <= totalPage) {
            onLoad();
            // The null row shows loading at the end of the grid until onEvent removes it when the
            // page arrives.
            arrayList.add(null);
            themeAdapter.notifyItemInserted(arrayList.size() - 1);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onBack() {
        // Only the panel is hidden; the detail fragment stays until the next showSub replaces it.
        frSub.setVisibility(View.GONE);
        isShowShub = false;
    }

    /**
     * An empty marker event: loadPage posts it and onStartLoad receives it.
     */
    class Loaded {

    }
}
