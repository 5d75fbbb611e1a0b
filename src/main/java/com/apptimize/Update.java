package com.apptimize;

import java.util.List;

/**
 * A version of the metadata that a session was processed against.
 */
interface Update {
    int getVersion();

    /**
     * The visual change sets that the metadata holds.
     */
    List<DataItem> getItems();
}
