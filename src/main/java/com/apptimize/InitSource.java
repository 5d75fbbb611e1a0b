package com.apptimize;

/**
 * The kind of public call that made the library start up.
 */
enum InitSource {
    TEST_RUN,
    VARIABLE,
    INFO
}
