package com.apptimize;

/** The obfuscator's static flags read by RingBuffer and ApptimizeUtils2; they keep their defaults. */
class Flags {
    static boolean flowFlag;
    static int packageInfoCallsLeft;
}
