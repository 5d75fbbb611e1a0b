/*
 * Fluent builder that holds a list of ReflectedClass properties for a PropertiesRequest; its
 * setter returns self().
 */
package com.apptimize;

import java.util.List;

public abstract class PropertiesBuilder<T extends PropertiesBuilder<T>> extends RequestBuilder<T, PropertiesRequest> {
    private List<ReflectedClass> propertyList;

    public PropertiesBuilder(BuilderContext args) {
        super(args);
    }

    public T withProperties(List<ReflectedClass> propertyList) {
        // Keeps the caller's list itself; the field stays null until this is called.
        this.propertyList = propertyList;
        return self();
    }

    @Override
    public PropertiesRequest build() {
        return new PropertiesRequest(this);
    }

    List<ReflectedClass> getPropertyList() {
        return propertyList;
    }
}
