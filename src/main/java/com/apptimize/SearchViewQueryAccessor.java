package com.apptimize;

/**
 * Converts between a JSON string and a search view's query text.
 */
class SearchViewQueryAccessor implements Binding<String, CharSequence> {
    @Override
    public String toValue(CharSequence value) {
        return value == null ? null : value.toString();
    }

    @Override
    public CharSequence fromValue(String value) {
        return value;
    }

    @Override
    public Class<String> getSourceType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getTargetType() {
        return CharSequence.class;
    }
}
