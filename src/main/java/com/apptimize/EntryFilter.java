/*
 * A predicate over string-keyed map entries; accept tells whether an entry passes.
 */
package com.apptimize;

import java.util.Map;

interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
