package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the names of the values set by the variants kept by id whose conditions hold.
 */
class KeyCollector extends DefaultVisitor {
    private final Set<String> names = new HashSet<String>();
    private FlagHolder keyFilter;
    private FlagHolder contextFilter;

    @Override
    public boolean visitConfig(Config setting) {
        if (setting instanceof ServerValue && this.keyFilter.get().booleanValue() && this.contextFilter.get().booleanValue()) {
            this.names.add(((ServerValue) setting).getName());
        }
        return true;
    }

    static FlagHolder _access$602(KeyCollector collector, FlagHolder keyFilter) {
        collector.keyFilter = keyFilter;
        return keyFilter;
    }

    static FlagHolder _access$702(KeyCollector collector, FlagHolder contextFilter) {
        collector.contextFilter = contextFilter;
        return contextFilter;
    }

    static Set<String> _access$800(KeyCollector collector) {
        return collector.names;
    }
}
