/*
 * A JSONObject that fills itself in its constructor from one variant: the id as a long, the
 * variant name, and the variant's own JSON. Its three keys come from a table built at class load
 * by XOR with a five-character mask repeated across each string.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object describing a variant for a given state.
 */
class VariantJson extends JSONObject {

    final MessageHandler handler;
    final Long variantId;
    final ReportRecord variant;
    final EvaluationContext state;
    private static final String[] keys;

    static {
        // Each key is XOR-encoded with a repeating five-character mask
        String[] encoded = {"", "", ""};
        char[] mask = {8, 17, 16, 33, 18};
        keys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ mask[k % 5]);
            }
            keys[n] = new String(chars).intern();
        }
    }

    VariantJson(final MessageHandler handler, final Long variantId, final ReportRecord variant, final EvaluationContext state) throws JSONException {
        this.handler = handler;
        this.variantId = variantId;
        this.variant = variant;
        this.state = state;
        // variantId is unboxed here, so a null id throws NullPointerException before the name and
        // the nested JSON are added.
        put(keys[0], variantId.longValue());
        put(keys[1], variant.getVariantName());
        put(keys[2], variant.toJson());
    }

}
