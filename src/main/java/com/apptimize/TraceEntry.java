package com.apptimize;

/**
 * An entry of the QA trace log that writes itself as JSON.
 */
interface TraceEntry {
    Object toJson() throws org.json.JSONException;
}
