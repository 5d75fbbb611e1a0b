/*
 * Forwards each event node to the listeners held in a shared registry, calling them in the
 * registry's iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerDispatcher extends BaseListener {
    final ListenerRegistry registry;

    ListenerDispatcher(final ListenerRegistry registry) {
        this.registry = registry;
    }


    @Override
    public void dispatchEvent(final RuleNode node) {
        // The flag is read once per dispatch; when it is set, only the first listener gets the
        // node. An empty registry returns without calling anyone.
        boolean loopGuard = Listener.loopGuard;
        Iterator<Listener> iterator = this.registry.listeners.iterator();
        if(!(iterator.hasNext())) {
            return;
        }

        do {
            iterator.next().onEvent(node);
            if(loopGuard) {
                break;
            }

            if(!(iterator.hasNext())) {
                return;
            }
        }
        while(true);

        return;
    }
}
