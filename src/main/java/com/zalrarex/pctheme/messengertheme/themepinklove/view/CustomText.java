/*
 * Text view that applies the font.ttf asset in each of its constructors. It loads the typeface
 * once into a static field shared by all instances.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomText extends AppCompatTextView {
    private static Typeface font;

    public CustomText(Context context) {
        super(context);
        changeFont();
    }

    public CustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeFont();
    }

    public CustomText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeFont();
    }

    private void changeFont() {
        // Loaded from assets on first use only; every later view reuses the same Typeface.
        if (font == null) {
            font = Typeface.createFromAsset(getContext()
                    .getAssets(), "font.ttf");
        }
        setTypeface(font);
    }
}
