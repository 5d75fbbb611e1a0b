/*
 * Cross-process lock that holds an exclusive lock on a file's channel and writes the current
 * process id into the file. acquire must come before release. Closing the stream in release also
 * releases the lock, and a release with no held stream only logs a warning.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PidFileLock extends Lock {
    private File file;
    private FileOutputStream stream;
    /**
     * Warning text that release logs when no stream is held.
     */
    private static final String message = decode("");

    public PidFileLock(File file) {
        this.file = file;
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void acquire() {
        try {
            // Opening the stream truncates the file, so only the newest pid remains.
            stream = new FileOutputStream(file);
            // Blocks until no other process holds a lock on the file.
            stream.getChannel().lock();
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(String.valueOf(android.os.Process.myPid()));
            writer.flush();
        } catch (Throwable ex) {
            // Any failure, checked exceptions included, leaves acquire unwrapped, even though
            // acquire declares no checked exceptions.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public void release() throws IOException {
        if (stream == null) {
            Logger.warn(Lock.TAG, PidFileLock.message);
            return;
        }
        stream.close();
        stream = null;
    }

    // Rethrows any exception, checked ones included, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased and unchecked, so the original object is thrown. The RuntimeException
        // return type lets callers write throw to end the code path.
        throw (T) thrown;
    }
}
