package com.apptimize;

/**
 * A bucketing seed of a kind that can't be hashed.
 */
class RuleException extends Exception {
    RuleException(String message) {
        super(message);
    }
}
