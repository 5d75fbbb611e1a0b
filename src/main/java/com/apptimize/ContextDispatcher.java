/*
 * Links this process to ApptimizeService over Messengers. initialize creates the reply Messenger
 * and binds the service; each time the service connects, connected sends a register message
 * carrying this process id. Until the REGISTERED reply arrives, send keeps outgoing messages in
 * pending, and registeredWithService then flushes them in order. Replies run on the LooperThread
 * handler, which routes each message code to the listeners. start and stop keep a nesting count:
 * only the first start sends SYNC_REQUEST, and only the stop that brings the count back to zero
 * sends SYNC_DONE.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Links this process to ApptimizeService: registers with it, reports values, asks for the sync
 * turn, and hands what the service sends on to the listeners. Uses the bundle keys that
 * MessengerSyncHandler reads and writes.
 */
class ContextDispatcher implements Dispatcher {
    // codes of the messages the service sends (MessengerSyncHandler)
    static final int VALUE = 1;
    static final int DATA = 2;
    static final int SYNC_REPLY = 3;
    static final int REGISTERED = 4;
    static final int STOP = 5;

    private final ApptimizeController controller;
    private final Context context;
    private final ErrorReporter reporter;
    private final List<DispatcherListener> listeners = new CopyOnWriteArrayList<DispatcherListener>();
    /**
     * Messages held while there is no service or no registration yet; they are re-sent in their
     * original order once REGISTERED arrives.
     */
    private final List<Message> pending = new ArrayList<Message>();
    private final int pid = android.os.Process.myPid();
    private Messenger service;
    /**
     * Created in initialize before bindService is called, so it already exists when connected and
     * send attach it to messages.
     */
    private Messenger replyTo;
    /**
     * True only from the REGISTERED reply until the next disconnect, failed send or shutdown; send
     * queues messages while it is false.
     */
    private boolean registered;
    private boolean bound;
    /**
     * Nesting depth of start and stop calls; it never drops below zero.
     */
    private int count;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            connected(new Messenger(binder));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            disconnected();
        }
    };

    ContextDispatcher(ApptimizeController controller, Context context, ErrorReporter reporter) {
        this.controller = controller;
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public void initialize() {
        // Built on the LooperThread looper, so onReply runs on that thread, one message at a time,
        // and never on the binder thread.
        replyTo = new Messenger(new Handler(LooperThread.getInstance().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onReply(msg);
            }
        });
        // The bindService result is remembered so that shutdown unbinds only a binding that
        // succeeded.
        bound = context.bindService(new Intent(context, ApptimizeService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private synchronized void connected(Messenger messenger) {
        service = messenger;
        // A new connection must register again, so sends queue until this connection's REGISTERED
        // reply arrives.
        registered = false;
        Bundle data = new Bundle();
        data.putInt(MessengerSyncHandler.STRINGS[13], pid);
        Message message = Message.obtain();
        message.what = ProcessSync.REGISTER;
        message.setData(data);
        message.replyTo = replyTo;
        try {
            service.send(message);
        } catch (RemoteException e) {
            // After a failed register the service is dropped and later sends queue; no register is
            // sent again until onServiceConnected runs again.
            service = null;
        }
    }

    private synchronized void disconnected() {
        service = null;
        registered = false;
    }

    private synchronized void registeredWithService() {
        registered = true;
        // The queue is copied and cleared before sending because send may add a message back to
        // pending when it fails, which would break an iteration over pending itself.
        List<Message> queued = new ArrayList<Message>(pending);
        pending.clear();
        for (Message message : queued) {
            send(message);
        }
    }

    /**
     * Sends a message to the service, or keeps it until this process is registered there.
     */
    private synchronized void send(Message message) {
        // Every message, queued ones included, carries the reply Messenger, so the service can
        // answer this process.
        message.replyTo = replyTo;
        if (service == null || !registered) {
            pending.add(message);
            return;
        }
        try {
            service.send(message);
        } catch (RemoteException e) {
            service = null;
            registered = false;
            // A message that fails to send goes back into the queue, so it is sent after the next
            // registration.
            pending.add(message);
        }
    }

    /**
     * Not synchronized. The listener list is copy-on-write, so an addListener call during a
     * dispatch does not affect the iteration in progress.
     */
    private void onReply(Message msg) {
        switch (msg.what) {
            case VALUE: {
                Bundle data = msg.getData();
                String key = data.getString(MessengerSyncHandler.STRINGS[11]);
                long value = data.getLong(MessengerSyncHandler.STRINGS[12]);
                for (DispatcherListener listener : listeners) {
                    listener.onValue(key, value);
                }
                break;
            }
            case DATA:
                for (DispatcherListener listener : listeners) {
                    listener.onBroadcast(msg.getData());
                }
                break;
            case SYNC_REPLY:
                for (DispatcherListener listener : listeners) {
                    // The sync result is true only when arg1 is 1.
                    listener.onSyncResult(msg.arg1 == 1);
                }
                break;
            case REGISTERED:
                // REGISTERED is the only reply that changes this dispatcher's own state; it
                // releases the queued messages.
                registeredWithService();
                break;
            case STOP:
                for (DispatcherListener listener : listeners) {
                    listener.onStop();
                }
                break;
            // Unknown message codes are ignored.
            default:
                break;
        }
    }

    @Override
    public void reportValue(String key, String name, long value, Object[] parameters) {
        Bundle data = new Bundle();
        // The bundle keys are shared with MessengerSyncHandler, which reads them on the service
        // side.
        data.putInt(MessengerSyncHandler.STRINGS[5], pid);
        data.putLong(MessengerSyncHandler.STRINGS[6], value);
        data.putString(MessengerSyncHandler.STRINGS[7], name);
        data.putString(MessengerSyncHandler.STRINGS[8], key);
        data.putSerializable(MessengerSyncHandler.STRINGS[9], parameters);
        Message message = Message.obtain();
        message.what = ProcessSync.TEST_VALUE;
        message.setData(data);
        send(message);
    }

    @Override
    public void reportValueAsync(final String key, final String name, final long value, final Object[] parameters) {
        // The report is built and sent on Dispatch.executor, so the caller does not wait for this
        // object's lock.
        Dispatch.executor.execute(new Runnable() {
            @Override
            public void run() {
                reportValue(key, name, value, parameters);
            }
        });
    }

    @Override
    public void addListener(DispatcherListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void start() {
        // Example: start, start, stop, stop moves the count 1, 2, 1, 0, so one SYNC_REQUEST is
        // sent at the first call and one SYNC_DONE at the last.
        if (++count == 1) {
            Message message = Message.obtain();
            message.what = ProcessSync.SYNC_REQUEST;
            message.arg1 = pid;
            send(message);
        }
    }

    @Override
    public synchronized void stop() {
        // A stop at a count of zero does nothing, so unmatched stops send no extra SYNC_DONE.
        if (count > 0 && --count == 0) {
            Message message = Message.obtain();
            message.what = ProcessSync.SYNC_DONE;
            message.arg1 = pid;
            send(message);
        }
    }

    @Override
    public synchronized int getCount() {
        return count;
    }

    /**
     * Drops the binding, the queued messages and all listeners, so replies that arrive afterwards
     * reach no one.
     */
    @Override
    public synchronized void shutdown() {
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
        service = null;
        registered = false;
        pending.clear();
        listeners.clear();
    }
}
