/*
 * Shows one ItemTheme in detail. newIntance stores the item in the arguments under "data" and
 * onCreateView looks up the views. onViewCreated then reads the item back to show its name, a
 * swipeable image pager with a dot indicator, and an install button that passes the item's package
 * to Helper.goToStrore.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrarex.pctheme.messengertheme.themepinklove.R;
import com.zalrarex.pctheme.messengertheme.themepinklove.adapter.ImageAdapter;
import com.zalrarex.pctheme.messengertheme.themepinklove.model.ItemTheme;
import com.zalrarex.pctheme.messengertheme.themepinklove.ultils.Helper;

import me.relex.circleindicator.CircleIndicator;

public class ShowSubThemeFragment extends Fragment {
    View root;
    TextView tvThemeName;
    ViewPager viewpagerImage;
    CircleIndicator indicator;
    ImageAdapter imageAdapter;
    Button btnInstall;

    /**
     * The item travels as a Serializable argument rather than a field, so the framework restores
     * it if the fragment is recreated.
     */
    public static ShowSubThemeFragment newIntance(ItemTheme data) {
        ShowSubThemeFragment showSubThemeFragment = new ShowSubThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        showSubThemeFragment.setArguments(bundle);
        return showSubThemeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_show_sub_theme, container, false);
        tvThemeName = root.findViewById(R.id.tv_theme_name);
        viewpagerImage = root.findViewById(R.id.viewpagerImg);
        indicator = root.findViewById(R.id.indicator);
        btnInstall = root.findViewById(R.id.btn_install);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty listener makes the root consume taps, so that taps on this panel, shown in
        // ThemeFragment's frSub above the grid, do not reach the views beneath.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The fragment must be created through newIntance: without arguments, getArguments() is
        // null and this line throws.
        final ItemTheme data = (ItemTheme) getArguments().getSerializable("data");
        if (data != null) {
            tvThemeName.setText(data.name);
            Log.e("immmmmmmmmm", data.icon);
            imageAdapter = new ImageAdapter(data.getArrImg());
            viewpagerImage.setAdapter(imageAdapter);
            // The indicator is bound after the adapter is set, so its dots follow the adapter's
            // page count.
            indicator.setViewPager(viewpagerImage);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // data is final so that this listener can capture it; the click sends only the
                    // package name on.
                    Helper.getIntance().goToStrore(data.pkg);
                }
            });
        }
    }
}
