package com.apptimize;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock used before the controller knows its files: it excludes the threads of this process.
 */
class DefaultLock extends Lock {
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void acquire() {
        lock.lock();
    }

    @Override
    public void release() {
        lock.unlock();
    }
}
