package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class EventQueue {
    /** Pending events. */
    List<ChangeEntry> pending;
    /** The last applied version. */
    int version;
    /** The configuration map of this queue. */
    private ReflectedClass config;
    /** The child assigner. */
    Assigner child;
    /** Log messages, decoded once when the class loads. */
    private static final String[] STRINGS = { decode(""), decode("") };
    
    /**
     * The public constructor creates an initial queue.  
     */
    public EventQueue(ReflectedClass config) {
        this.config = config;
        this.pending = new ArrayList<ChangeEntry>();
        this.child = Assigner.newInstance();
    }
    
    /**
     * Creates a fresh queue given the provided change entries and config.
     */
    public static EventQueue create(List<ReflectedClass> path, List<ChangeEntry> changes, ReflectedClass config, int version) {
        EventQueue next = new EventQueue(config);
        next.appendFrom(path, changes, 0, version);
        return next;
    }
    
    /**
     * Enqueues new changes.  If the version provided is greater than this
     * queue's current version, the pending events will be overridden by
     * then new changes.
     */
    private void enqueue(List<ChangeEntry> changes, int version) {
        boolean flowFlag = Assigner.flowFlag;
        AppLog.logTraced(STRINGS[0], version);
        for (ChangeEntry e : changes) {
            AppLog.logTraced(STRINGS[1], e.describe());
            if (flowFlag) {
                break;
            }
        }
        if (this.version < version) {
            this.pending = new ArrayList<ChangeEntry>(changes);
            if (!flowFlag) {
                return;
            }
        }
        this.pending.addAll(changes);
    }
    
    /**
     * Appends the changes to this queue once the index has reached the end
     * of the path of config maps; otherwise hands them on to the child
     * assigner.
     */
    public void appendFrom(List<ReflectedClass> path, List<ChangeEntry> changes, int index, int version) {
        if (index == path.size()) {
            this.enqueue(changes, version);
            this.version = version;
            if (!Assigner.flowFlag) {
                return;
            }
        }
        
        this.child.appendFrom(path, changes, index, version);
    }
    
    /**
     * Sets the version of this queue when it equals the current version or
     * the child assigner reports a change.
     * Returns true if the version was set.
     */
    public boolean updateVersion(int version) {
        boolean flowFlag = Assigner.flowFlag;
        boolean needsTransformApply = (version == this.version);
        if (needsTransformApply && flowFlag) {
            ++BaseTask.count;
        }
        if (!needsTransformApply || flowFlag) {
            if (!this.pending.isEmpty()) {
                this.pending = new ArrayList<ChangeEntry>();
            }
        }
        
        needsTransformApply = Assigner.updateVersion(this.child, version) || needsTransformApply;
        if (needsTransformApply) {
            this.version = version;
        }
        return needsTransformApply;
    }
    
    /** Decodes a string by XOR with a repeating five-value mask. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 5) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 79;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[n] = (char) (chars[n] ^ mask);
        }
        return new String(chars).intern();
    }
}
