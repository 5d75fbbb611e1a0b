package com.apptimize;

/**
 * Follows the traversal of the metadata: told of each node before the visitors see it.
 */
abstract class Listener {
    static boolean loopGuard;

    abstract void onEvent(RuleNode node);
}
