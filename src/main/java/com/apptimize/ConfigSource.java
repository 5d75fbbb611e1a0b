package com.apptimize;

import java.util.List;

/**
 * A node with targeting conditions: all of its rules must hold, and all of its secondary rules.
 */
interface ConfigSource {
    List<Condition> getRules();

    List<Condition> getSecondaryRules();
}
