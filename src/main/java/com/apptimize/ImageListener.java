package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the dashboard what the app shows while paired: the view hierarchy of the current
 * activity with a screenshot when the views change, a screenshot when the dashboard asks, and
 * requests for the images the dashboard is to supply.
 */
class ImageListener {
    static final String TAG = ImageListener.class.getSimpleName();

    final TaskRunner runner;
    final MessageHandler messageHandler;
    final LifecycleController lifecycle;
    final UiDispatcher scheduler;
    private final BitmapEncoder encoder = new BitmapEncoder();
    volatile String sessionId;
    volatile JSONArray lastHierarchy;

    ImageListener(TaskRunner runner, MessageHandler messageHandler, LifecycleController lifecycle, UiDispatcher scheduler) {
        this.runner = runner;
        this.messageHandler = messageHandler;
        this.lifecycle = lifecycle;
        this.scheduler = scheduler;
    }

    private boolean isPaired() {
        return this.messageHandler != null && this.messageHandler.isConnected();
    }

    void setIdentifier(String identifier) {
        this.sessionId = identifier;
    }

    // The views changed: while paired, the dashboard gets the hierarchy and a screenshot.
    void update() {
        if (isPaired()) {
            Dispatch.main.execute(new ScheduleHierarchyTask(this, this.scheduler));
        }
    }

    // A command of the dashboard: keeps its session id and answers with a screenshot.
    void applyConfig(JSONObject config) {
        if (config.has(TaskRunner.messages[1])) {
            setIdentifier(config.optString(TaskRunner.messages[1]));
        }
        if (isPaired()) {
            Dispatch.main.execute(new ScheduleCaptureTask(this, this.scheduler));
        }
    }

    // Asks the dashboard for the data of an image; it comes back through ImageLoader.handleImageJson.
    void requestImage(URI uri) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", "imageRequest");
            payload.put("uri", uri.toString());
            payload.put("session", this.sessionId);
            sendPayload(this, payload);
        } catch (JSONException e) {
            Logger.error(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    // Draws the activity's window; null while it has no size yet.
    static Bitmap capture(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void sendPayload(ImageListener listener, JSONObject payload) {
        if (listener.messageHandler != null) {
            listener.messageHandler.send(payload);
        }
    }

    // Encodes and sends a screenshot; one taken with a hierarchy is dropped once a newer hierarchy was sent.
    static void handleScreenshot(ImageListener listener, Activity activity, Bitmap shot, JSONArray hierarchy, boolean full) {
        if (shot == null || (hierarchy != null && hierarchy != listener.lastHierarchy)) {
            return;
        }
        EncodedBitmap encoded = listener.encoder.encode(shot, !full);
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", "screenshot");
            payload.put("session", listener.sessionId);
            payload.put("activity", activity.getClass().getName());
            payload.put("image", Base64.encodeToString(encoded.stream.toByteArray(), Base64.NO_WRAP));
            payload.put("scale", encoded.scale);
            payload.put("crop", new JSONArray().put(encoded.cropRect.left).put(encoded.cropRect.top).put(encoded.cropRect.right).put(encoded.cropRect.bottom));
            payload.put("fullFrame", encoded.fullFrame);
            sendPayload(listener, payload);
        } catch (JSONException e) {
            Logger.error(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
