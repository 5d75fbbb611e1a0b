package com.apptimize;

/**
 * Identifies a class's reflected description: the class, the kind of target and its index.
 */
final class CacheKey {
    private final Class<?> klass;
    private final String type;
    private final Integer version;

    CacheKey(Class<?> klass, String type, Integer version) {
        this.klass = klass;
        this.type = type;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey that = (CacheKey) o;
        return this.klass == that.klass && this.type.equals(that.type)
                && (this.version == null ? that.version == null : this.version.equals(that.version));
    }

    @Override
    public int hashCode() {
        int hash = this.klass.hashCode() * 31 + this.type.hashCode();
        return hash * 31 + (this.version == null ? 0 : this.version.hashCode());
    }
}
