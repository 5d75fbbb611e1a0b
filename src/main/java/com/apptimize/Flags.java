package com.apptimize;

/** The obfuscator's static flags read by RingBuffer and AndroidUtils; they keep their defaults. */
class Flags {
    static boolean flowFlag;
    static int packageInfoCallsLeft;
}
