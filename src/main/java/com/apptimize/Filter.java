package com.apptimize;

/** A filter that item, segment and timed requests carry; the caller of the builders supplies it. */
public interface Filter {
}
