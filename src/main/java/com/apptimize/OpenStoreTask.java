/*
 * Run once, the task resolves the name through FileUtils.getFile and, for an existing file, sets
 * the shared reference to a CacheRecord with the file's modification time and its whole content
 * decoded as UTF-8. The caller reads the result from the reference. The reference stays untouched
 * when the file is absent or reading fails, and the IOException is logged at debug level.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a store file of the app's files folder into a record, if it exists; a writable open then
 * creates the file or marks it written now.
 */
class OpenStoreTask extends BaseTask {
    private final Context context;
    private final String name;
    private final AtomicReference<CacheRecord> record;
    private final boolean writeable;

    OpenStoreTask(Context context, String name, AtomicReference<CacheRecord> record, boolean writeable) {
        this.context = context;
        this.name = name;
        this.record = record;
        this.writeable = writeable;
    }

    @Override
    public void run() {
        File file = FileUtils.getFile(this.context, this.name);
        try {
            if (file.isFile()) {
                // The record keeps the modification time from before the touch below, since the
                // time is read before setLastModified runs.
                this.record.set(new CacheRecord(new Date(file.lastModified()), read(file)));
                if (this.writeable) {
                    file.setLastModified(System.currentTimeMillis());
                }
            } else if (this.writeable) {
                // A newly created file leaves the record unset, so the caller still sees no
                // earlier content.
                file.createNewFile();
            }
        } catch (IOException e) {
            Logger.debug(FileUtils.TAG, this.name, e);
        }
    }

    private static String read(File file) throws IOException {
        byte[] bytes;
        FileInputStream in = new FileInputStream(file);
        try {
            bytes = HashUtil.readBytes(in);
        } finally {
            in.close();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
