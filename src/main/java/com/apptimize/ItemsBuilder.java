/*
 * Fluent builder that collects a count, an id set and a filter list for an ItemsRequest. Each
 * setter returns self(), so chains keep the concrete subtype.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class ItemsBuilder<T extends ItemsBuilder<T>> extends RequestBuilder<T, ItemsRequest> {
    /**
     * Defaults to 0, and ids and items default to null, when their setters are not called.
     */
    private int count;
    private Set<Long> ids;
    private List<Filter> items;

    public ItemsBuilder(BuilderContext args) {
        super(args);
    }

    public T withCount(int count) {
        this.count = count;
        return self();
    }

    /**
     * Stores the given set itself, so later changes to that set are seen by build.
     */
    public T withIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T withItems(List<Filter> items) {
        this.items = items;
        return self();
    }

    @Override
    public ItemsRequest build() {
        return new ItemsRequest(this);
    }

    int getCount() {
        return count;
    }

    Set<Long> getIds() {
        return ids;
    }

    List<Filter> getItems() {
        return items;
    }
}
