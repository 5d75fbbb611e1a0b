/*
 * Callbacks for a page's view being attached together with its root view, and for that page being
 * detached.
 */
package com.apptimize;

import android.view.View;

public interface PageViewListener {
    void onPageViewAttached(PageKey pageKey, View root);

    void onPageDetached(PageKey pageKey);
}
