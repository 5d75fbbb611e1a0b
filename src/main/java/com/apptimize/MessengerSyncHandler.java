package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessengerSyncHandler extends ProcessSync {
    static final String TAG;
    private final ErrorReporter sink;
    private final ApptimizeController resolver;
    private final Context appContext;

    private Set<Integer> activePids = new HashSet<Integer>();
    private Map<Integer, Messenger> messengersByPid = new HashMap<Integer, Messenger>();
    private Map<String, Bundle> pendingBundles = new HashMap<String, Bundle>();
    private final int pid;
    private Messenger messenger = null;
    private LooperThread sharedState;
    private boolean sendingInProgress = false;
    private Map<String, Set<Integer>> testIdsByName = new HashMap<String, Set<Integer>>();
    private int lastSyncedPid = 0;

    public MessengerSyncHandler(ApptimizeController resolver, Context appContext, ErrorReporter sink) {
        this.resolver = resolver;
        this.appContext = appContext;
        this.sink = sink;
        this.pid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        if (this.messenger == null) {
            this.sharedState = LooperThread.getInstance();
            this.messenger = new Messenger(new IncomingHandler(this, this.sharedState.getLooper()));
        }
        return this.messenger;
    }

    private Set<Integer> testIdsFor(String testId) {
        if (!this.testIdsByName.containsKey(testId)) {
            this.testIdsByName.put(testId, new HashSet<Integer>());
        }
        return this.testIdsByName.get(testId);
    }

    // Retries up to three times while the transaction is too large.
    private void sendSafely(Messenger messenger, Message message) {
        boolean z = ApptimizeController.debugEnabled;
        boolean retry = true;
        int retries = 0;
        while (retry && retries < 3) {
            retry = false;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                boolean logError = true;
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30L);
                        logError = retries == 2;
                    } catch (InterruptedException e2) {
                        logError = z;
                    }
                }
                if (logError) {
                    Logger.logException(TAG, STRINGS[10], e);
                }
            }
            retries++;
            if (z) {
                break;
            }
        }
    }

    public void handleRegister(Message msg) {
        boolean z = ApptimizeController.debugEnabled;
        Bundle data = msg.getData();
        int pid = data.getInt(STRINGS[13]);
        this.activePids.add(pid);
        this.messengersByPid.put(pid, msg.replyTo);
        Message message = Message.obtain();
        message.what = 4;
        sendSafely(msg.replyTo, message);
        if (this.sendingInProgress) {
            message = Message.obtain();
            message.what = 5;
            sendSafely(msg.replyTo, message);
            if (!z) {
                return;
            }
        }
        for (Map.Entry<String, Bundle> entry : this.pendingBundles.entrySet()) {
            Message message1 = Message.obtain();
            message1.what = 2;
            message1.setData((Bundle) entry.getValue());
            sendSafely(msg.replyTo, message1);
            if (z) {
                return;
            }
        }
    }

    @Override
    public void handleTestValue(Message msg) {
        Bundle data = msg.getData();
        String testId = data.getString(STRINGS[8]);
        String name = data.getString(STRINGS[7]);
        long value = data.getLong(STRINGS[6]);
        Object[] parameters = (Object[]) data.getSerializable(STRINGS[9]);
        DataTracker handler = resolver.getHandler(testId);
        int fromPid = data.getInt(STRINGS[5]);
        testIdsFor(testId).add(Integer.valueOf(fromPid));
        if (fromPid != pid) {
            long controlValue = handler.applyChange(name, parameters);
            if (testIdsFor(testId).size() == 1) {
                if (value != controlValue) {
                    testIdsFor(testId).add(pid);
                    Logger.warn(TAG, String.format(STRINGS[4], name, testId, Arrays.toString(parameters), value, controlValue));
                    sink.post(Events.VALUE_MISMATCH, new ValueMismatchTask(this, testId, name, parameters, value, controlValue));
                }
            }
        }
        handler.getState().markSynced();
    }

    @Override
    public void handleBroadcast(Message msg) {
        boolean z = ApptimizeController.debugEnabled;
        Message message = Message.obtain(msg);
        message.what = 2;
        pruneDeadProcesses();
        for (Map.Entry<Integer, Messenger> entry : this.messengersByPid.entrySet()) {
            sendSafely((Messenger) entry.getValue(), message);
            if (z) {
                break;
            }
        }
        Bundle data = msg.getData();
        String suffix = data.getString(STRINGS[1]);
        this.pendingBundles.put(data.getString(STRINGS[0]) + "" + suffix, data);
    }

    final void handleSyncRequest(Message message) {
        Message sync_message = Message.obtain();
        sync_message.what = 3;
        sync_message.arg1 = 0;
        if (this.lastSyncedPid == message.arg1 || this.lastSyncedPid == 0) {
            this.lastSyncedPid = message.arg1;
            sync_message.arg1 = 1;
        }
        sendSafely(message.replyTo, sync_message);
    }

    final void handleSyncDone(Message message) {
        if (this.lastSyncedPid == message.arg1) {
            this.lastSyncedPid = 0;
        }
    }

    final void broadcastStop() {
        boolean z = ApptimizeController.debugEnabled;
        if (!this.sendingInProgress) {
            this.sendingInProgress = true;
            Message message = Message.obtain();
            message.what = 5;
            for (Map.Entry<Integer, Messenger> entry : this.messengersByPid.entrySet()) {
                sendSafely((Messenger) entry.getValue(), message);
                if (z) {
                    return;
                }
            }
        }
    }

    private void pruneDeadProcesses() {
        boolean z = ApptimizeController.debugEnabled;
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) this.appContext.getSystemService(STRINGS[3])).getRunningAppProcesses();
        if (processes == null) {
            Logger.warn(TAG, STRINGS[2]);
            return;
        }
        Set<Integer> pids = new HashSet<Integer>();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            pids.add(Integer.valueOf(processInfo.pid));
            if (z) {
                break;
            }
        }
        Iterator<Integer> iter = this.activePids.iterator();
        while (iter.hasNext()) {
            Integer currentPid = iter.next();
            if (!pids.contains(currentPid)) {
                iter.remove();
                this.messengersByPid.remove(currentPid);
            }
            if (z) {
                return;
            }
        }
    }

    private boolean isOnlyProcess(int processId, String testId) {
        return testIdsFor(testId).size() == 1 && testIdsFor(testId).contains(Integer.valueOf(processId));
    }

    @Override
    public void broadcastValue(String testId, long value) {
        boolean z = ApptimizeController.debugEnabled;
        pruneDeadProcesses();
        Bundle bundle = new Bundle();
        bundle.putString(STRINGS[11], testId);
        bundle.putLong(STRINGS[12], value);
        Message message = Message.obtain();
        message.what = 1;
        message.setData(bundle);

        for (Map.Entry<Integer, Messenger> entry : this.messengersByPid.entrySet()) {
            if (((Integer) entry.getKey()).equals(Integer.valueOf(this.pid)) && !z
                    || isOnlyProcess(((Integer) entry.getKey()).intValue(), testId) && !z) {
                continue;
            }
            sendSafely((Messenger) entry.getValue(), message);
            if (z) {
                break;
            }
        }
        testIdsFor(testId).clear();
    }

    static final String[] STRINGS;

    // Decodes the XOR-encoded string table.
    static {
        String[] tmp_strings = new String[14];
        int string_id = 0;
        String current_string = "";
        int xor_key_switch = -1;

        decode:
        while (true) {
            int xor_key = xor_key_switch;
            char[] chars = current_string.toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 44;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            String processed_string = new String(chars).intern();
            switch (xor_key) {
                case 0:
                    tmp_strings[string_id] = processed_string;
                    string_id = 2;
                    current_string = "";
                    xor_key_switch = 1;
                    break;
                case 1:
                    tmp_strings[string_id] = processed_string;
                    string_id = 3;
                    current_string = "";
                    xor_key_switch = 2;
                    break;
                case 2:
                    tmp_strings[string_id] = processed_string;
                    string_id = 4;
                    current_string = "";
                    xor_key_switch = 3;
                    break;
                case 3:
                    tmp_strings[string_id] = processed_string;
                    string_id = 5;
                    current_string = "";
                    xor_key_switch = 4;
                    break;
                case 4:
                    tmp_strings[string_id] = processed_string;
                    string_id = 6;
                    current_string = "";
                    xor_key_switch = 5;
                    break;
                case 5:
                    tmp_strings[string_id] = processed_string;
                    string_id = 7;
                    current_string = "";
                    xor_key_switch = 6;
                    break;
                case 6:
                    tmp_strings[string_id] = processed_string;
                    string_id = 8;
                    current_string = "";
                    xor_key_switch = 7;
                    break;
                case 7:
                    tmp_strings[string_id] = processed_string;
                    string_id = 9;
                    current_string = "";
                    xor_key_switch = 8;
                    break;
                case 8:
                    tmp_strings[string_id] = processed_string;
                    string_id = 10;
                    current_string = "";
                    xor_key_switch = 9;
                    break;
                case 9:
                    tmp_strings[string_id] = processed_string;
                    string_id = 11;
                    current_string = "";
                    xor_key_switch = 10;
                    break;
                case 10:
                    tmp_strings[string_id] = processed_string;
                    string_id = 12;
                    current_string = "";
                    xor_key_switch = 11;
                    break;
                case 11:
                    tmp_strings[string_id] = processed_string;
                    string_id = 13;
                    current_string = "";
                    xor_key_switch = 12;
                    break;
                case 12:
                    tmp_strings[string_id] = processed_string;
                    STRINGS = tmp_strings;
                    TAG = MessengerSyncHandler.class.getSimpleName();
                    break decode;
                default:
                    tmp_strings[string_id] = processed_string;
                    string_id = 1;
                    current_string = "";
                    xor_key_switch = 0;
                    break;
            }
        }
    }
}
