package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the state of a stored session whose metadata was not processed in this process: the
 * session is kept, and nothing is assigned from it.
 */
final class StateFactory {
    private StateFactory() {
    }

    static LocalState create(JSONObject stored, LifecycleController lifecycle) {
        if (stored == null) {
            return null;
        }
        try {
            return new LocalState(SessionInfo.fromJson(stored, lifecycle), new HashMap<String, ServerValue>(), new HashMap<String, ServerValue>(),
                    new HashMap<String, Long>(), new HashSet<Long>(), new HashSet<String>(), new ArrayList<DataItem>());
        } catch (JSONException e) {
            lifecycle.errorReporter().report(Events.PARSE_FAILURE, e);
            return null;
        }
    }
}
