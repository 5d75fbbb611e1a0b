package com.apptimize;

import java.util.List;

/** The request a {@link PropertiesBuilder} builds; it carries what was set on the builder. */
public class PropertiesRequest extends DebugFlags {
    private final List<ReflectedClass> propertyList;

    PropertiesRequest(PropertiesBuilder<?> builder) {
        super(builder);
        this.propertyList = builder.getPropertyList();
    }

    public List<ReflectedClass> getPropertyList() {
        return propertyList;
    }
}
