package com.apptimize;

import java.util.List;
import java.util.Set;

/** The request an {@link ItemsBuilder} builds; it carries what was set on the builder. */
public class ItemsRequest extends DebugFlags {
    private final int count;
    private final Set<Long> ids;
    private final List<Filter> items;

    ItemsRequest(ItemsBuilder<?> builder) {
        super(builder);
        this.count = builder.getCount();
        this.ids = builder.getIds();
        this.items = builder.getItems();
    }

    public int getCount() {
        return count;
    }

    public Set<Long> getIds() {
        return ids;
    }

    public List<Filter> getItems() {
        return items;
    }
}
