package com.apptimize;

import org.json.JSONObject;

/**
 * The JSON form of an entity reference, under the keys it is read from.
 */
class EntityRefJson extends JSONObject {
    EntityRefJson(EntityRef ref) {
        put(EntityRef.keyNames[0], ref.key);
        put(EntityRef.keyNames[1], ref.label);
        put(EntityRef.keyNames[2], ref.source.toJson());
    }
}
