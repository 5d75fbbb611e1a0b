package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/**
 * The image downloader of the visual changes: it fetches each image on its executor, keeps its bytes
 * in the memory cache and in a disk cache in the app's cache folder, and hands the bitmap to its
 * callback with the generation it was asked for in.
 */
final class ContextInfo {
    private static final String TAG = ContextInfo.class.getSimpleName();
    private static final String FOLDER = "images";
    private static final String PARTIAL = ".part";

    private final DownloadCallback callback;
    private final ExecutorService executors;
    private final NetworkMonitor networkMonitor;
    private final MemoryCache cache;
    final File folder;

    ContextInfo(DownloadCallback callback, Context context, ExecutorService executors, NetworkMonitor networkMonitor, MemoryCache cache) {
        this.callback = callback;
        this.executors = executors;
        this.networkMonitor = networkMonitor;
        this.cache = cache;
        this.folder = new File(context.getCacheDir(), FOLDER);
    }

    /** The disk cache of the context's images, without a downloader. */
    static ContextInfo from(Context context) {
        return new ContextInfo(null, context, null, null, null);
    }

    void download(final URI uri, final int generation) {
        if (networkMonitor != null && networkMonitor.isDisabled()) {
            Logger.warn(TAG, uri.toString());
            return;
        }
        executors.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = uri.toURL().openStream()) {
                    byte[] bytes = HashUtil.readBytes(in);
                    store(uri, bytes);
                    cache.put(uri, bytes);
                    callback.onDownloaded(uri, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), generation);
                } catch (IOException | RuntimeException e) {
                    Logger.error(TAG, uri.toString(), e);
                }
            }
        });
    }

    /** The image as the disk cache holds it, or null. */
    Bitmap getCachedBitmap(URI uri) {
        File file = fileOf(uri);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Deletes what interrupted downloads left in the disk cache. */
    void deletePartial() {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(PARTIAL)) {
                file.delete();
            }
        }
    }

    // Written to a partial file first, so that an interrupted write leaves no broken image.
    private void store(URI uri, byte[] bytes) throws IOException {
        folder.mkdirs();
        File file = fileOf(uri);
        File partial = new File(folder, file.getName() + PARTIAL);
        try (OutputStream out = new FileOutputStream(partial)) {
            out.write(bytes);
        }
        partial.renameTo(file);
    }

    private File fileOf(URI uri) {
        return new File(folder, Integer.toHexString(uri.toString().hashCode()));
    }
}
