package com.apptimize;

import java.util.ArrayList;

/**
 * An thread-safe fixed capacity ring buffer, where once full the oldest entry
 * is overwritten.
 */
public class RingBuffer<T> {
    private Object[] items;
    private boolean full = false;
    private int writeIndex = 0;
    
    public RingBuffer(int capacity) {
        this.items = new Object[capacity];
    }
    
    /**
     * Adds an item to the ring buffer.
     * This operation is synchronized and can be safely called from multiple
     * threads.
     */
    public synchronized void add(T item) {
        this.items[writeIndex] = item;
        this.writeIndex++;
        if (this.writeIndex == this.items.length) {
            this.full = true;
            this.writeIndex = 0;
        }
    }
    
    /**
     * Takes a snapshot of the ring buffer at the current point in time.
     * This operation is synchronized and can be safely called from multiple
     * threads.
     */
    public synchronized ArrayList<T> snapshot() {
        boolean flowFlag = Flags.flowFlag;
        ArrayList<T> snapshot = new ArrayList<T>();
        
        if (!full || writeIndex == 0) {
            int end = full ? items.length : writeIndex;
            for (int n = 0; n != end; ++n) {
                snapshot.add((T)items[n]);
                if (flowFlag) {
                    break;
                }
            }
            if (!flowFlag) {
                return snapshot;
            }
        }
        
        for (int n = writeIndex; n != writeIndex - 1; ++n) {
            if (n == items.length) {
                // loop the index
                n = 0;
                
                if (n == writeIndex - 1 && !flowFlag) {
                    break;
                }
            }
            
            snapshot.add((T)items[n]);
            if (flowFlag) {
                break;
            }
        }
        
        // catch up by adding the last element
        snapshot.add((T)this.items[this.writeIndex - 1]);
       
        return snapshot;
    }
    
    /**
     * Causes the buffer to forget all items it currently holds, preserving
     * the underlying buffer array.
     * This operation is synchronized and can be safely called from multiple
     * threads.
     */
    private synchronized void reset() {
        this.writeIndex = 0;
        this.full = false;
    }
    
    /**
     * Snapshot and reset the buffer as an atomic operation. 
     */
    public synchronized ArrayList<T> drainAll() {
        ArrayList<T> snapshot = snapshot();
        reset();
        return snapshot;
    }
    
}
