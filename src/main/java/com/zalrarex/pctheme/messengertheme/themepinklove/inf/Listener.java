/*
 * Callbacks for an item tap at a position, for loading more, and for a more action.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove.inf;

import android.view.View;

public interface Listener {
    void onClick(View view, int pos);
    void loadMore();
    void onClickMore();
}
