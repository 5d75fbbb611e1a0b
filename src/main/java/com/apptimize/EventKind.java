package com.apptimize;

/**
 * Namespaces of user attributes. Each kind keeps its own keys; in the combined attribute map a key
 * carries the prefix of its kind, and the default kind carries none.
 */
public enum EventKind {
    DEFAULT(""),
    CUSTOM("custom."),
    ID("id."),
    QUALIFIED("qualified.");

    private final String prefix;

    EventKind(String prefix) {
        this.prefix = prefix;
    }

    public String getQualifiedKey(String key) {
        return this.prefix + key;
    }

    /**
     * The key without this kind's prefix, or null when it doesn't carry it; QUALIFIED takes the prefix
     * of any kind but the default one.
     */
    public String getUnqualifiedKey(String key) {
        for (EventKind kind : values()) {
            if (this == QUALIFIED && kind != DEFAULT && kind != QUALIFIED && key != null && key.startsWith(kind.prefix)) {
                return key.substring(kind.prefix.length());
            }
        }
        if (key == null || !key.startsWith(this.prefix)) {
            return null;
        }
        return key.substring(this.prefix.length());
    }
}
