package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON file in the app's files folder that keeps a part of the SDK's state, with the queue of
 * writes pending for it.
 */
public class DataSource implements StoreProvider {
    private final File file;
    private final ReentrantLock lock = new ReentrantLock();
    private final PendingEventQueue eventQueue;

    public DataSource(Context context, String fileName, LifecycleController manager, ScheduledExecutorService executor) {
        this.file = FileUtils.getFile(context, fileName);
        this.eventQueue = PendingEventQueue.create(this, manager, executor);
    }

    @Override
    public DataSource getDataSource() {
        return this;
    }

    /**
     * The queue of events waiting to be written to this file.
     */
    public PendingEventQueue getEventQueue() {
        return this.eventQueue;
    }

    /**
     * Opens a write on this file; it holds the file until it is closed.
     */
    public EventStore openStore() {
        this.lock.lock();
        return new EventStore(this, read());
    }

    void release() {
        this.lock.unlock();
    }

    /**
     * The file's content, or null if there is none or it can't be read.
     */
    public JSONObject read() {
        this.lock.lock();
        try {
            if (!this.file.exists()) {
                return null;
            }
            byte[] bytes;
            FileInputStream in = new FileInputStream(this.file);
            try {
                bytes = HashUtil.readBytes(in);
            } finally {
                in.close();
            }
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.debug(FileUtils.TAG, this.file.getName(), e);
            return null;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Replaces the file's content; a reader sees either the old or the new content.
     */
    public boolean write(JSONObject content) {
        this.lock.lock();
        try {
            File temp = new File(this.file.getPath() + ".tmp");
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(content.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } finally {
                out.close();
            }
            return temp.renameTo(this.file);
        } catch (IOException e) {
            Logger.debug(FileUtils.TAG, this.file.getName(), e);
            return false;
        } finally {
            this.lock.unlock();
        }
    }
}
