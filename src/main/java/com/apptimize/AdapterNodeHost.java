package com.apptimize;

import android.database.DataSetObserver;

/**
 * Watches the adapter of an adapter view's node and refreshes the node when its data change.
 */
class AdapterNodeHost extends DataSetObserver {
    private final AdapterViewNode node;

    AdapterNodeHost(AdapterViewNode node) {
        this.node = node;
    }

    @Override
    public void onChanged() {
        this.node.postRefresh(new AdapterNodeRunTask(this, this.node));
    }

    @Override
    public void onInvalidated() {
        this.node.postRefresh(new AdapterNodeExecuteTask(this, this.node));
    }
}
