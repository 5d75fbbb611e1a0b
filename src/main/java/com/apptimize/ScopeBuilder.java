/*
 * Concrete query builder whose self() returns this, so inherited setters keep the ScopeBuilder
 * type.
 */
package com.apptimize;

class ScopeBuilder extends QueryBuilder<ScopeBuilder> {
    protected ScopeBuilder(BuilderContext args) {
        super(args);
    }

    @Override
    protected ScopeBuilder self() {
        return this;
    }
}
