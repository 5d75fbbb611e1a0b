package com.apptimize;

/**
 * Owner of the handlers that hooked event and attribute calls run: they hand what they take to the
 * engine as tracked events and user attributes.
 */
class EventInterceptor {
    static final String TAG = EventInterceptor.class.getSimpleName();
    final SdkCore engine;

    EventInterceptor(SdkCore engine) {
        this.engine = engine;
    }
}
