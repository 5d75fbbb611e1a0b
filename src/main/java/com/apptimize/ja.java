package com.apptimize;

/**
 * An entry of the QA trace log that writes itself as JSON.
 */
interface ja {
    Object a() throws org.json.JSONException;
}
