package com.apptimize;

/**
 * Gives the store whose file pending events are written to.
 */
interface StoreProvider {
    DataSource getDataSource();
}
