package com.apptimize;

/** Static flags read by RingBuffer and AndroidUtils; nothing sets them, so they keep their defaults. */
class Flags {
    static boolean flowFlag;
    static int packageInfoCallsLeft;
}
