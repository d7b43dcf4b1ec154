/*
 * Feeds a ViewPager one ImageView per address: instantiateItem creates and adds it, and
 * destroyItem removes it from the container. The view itself is the page key, so isViewFromObject
 * compares by identity.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * One page per image address, each loaded into its own ImageView.
 */
public class ImageAdapter extends PagerAdapter {
    private String[] urls;

    public ImageAdapter(String[] urls) {
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // Picasso fills the view once the image arrives, so the page is added empty and shows the
        // image later.
        Picasso.with(container.getContext()).load(urls[position]).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
