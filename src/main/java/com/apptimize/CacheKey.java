/*
 * Key made of a class, a type string and an optional index. equals and hashCode use the same three
 * parts, so equal keys hash alike in maps.
 */
package com.apptimize;

/**
 * Identifies a class's reflected description: the class, the kind of target and its index.
 */
final class CacheKey {
    private final Class<?> klass;
    private final String type;
    private final Integer index;

    CacheKey(Class<?> klass, String type, Integer index) {
        this.klass = klass;
        this.type = type;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey that = (CacheKey) o;
        // Classes compare by identity, type must be non-null, and a null index matches only
        // another null index.
        return this.klass == that.klass && this.type.equals(that.type)
                && (this.index == null ? that.index == null : this.index.equals(that.index));
    }

    @Override
    public int hashCode() {
        // The three parts are combined with multiplier 31, and a null index contributes 0.
        int hash = this.klass.hashCode() * 31 + this.type.hashCode();
        return hash * 31 + (this.index == null ? 0 : this.index.hashCode());
    }
}
