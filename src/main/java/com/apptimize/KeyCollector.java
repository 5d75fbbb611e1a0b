package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the names of the values set by the variants kept by id whose conditions hold.
 */
class KeyCollector extends DefaultVisitor {
    final Set<String> names = new HashSet<String>();
    FlagHolder keyFilter;
    FlagHolder contextFilter;

    @Override
    public boolean visitConfig(Config setting) {
        if (setting instanceof ServerValue && this.keyFilter.get().booleanValue() && this.contextFilter.get().booleanValue()) {
            this.names.add(((ServerValue) setting).getName());
        }
        return true;
    }
}
