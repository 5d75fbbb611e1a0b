/*
 * Coordinates Apptimize state across the app's processes from one hub that holds each registered
 * process's Messenger by pid. The handle methods process incoming Messages for registration,
 * broadcasts, test-value reports and sync turns. Broadcasts are forwarded as DATA to every
 * registered process and kept in pendingBundles, so processes that register later get them
 * replayed. Test values reported by other processes are checked against the local result, and
 * mismatches are reported. syncTurnPid lets one requester at a time hold a sync turn, stopSent
 * makes a STOP stick for later registrants, and every send goes through sendSafely.
 */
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
    /**
     * Receives the VALUE_MISMATCH task posted by handleTestValue.
     */
    private final ErrorReporter sink;
    private final ApptimizeController resolver;
    private final Context appContext;

    /**
     * Pids that registered and are still running; pruneDeadProcesses removes dead ones from here
     * and from messengersByPid together.
     */
    private Set<Integer> activePids = new HashSet<Integer>();
    /**
     * Reply Messenger per registered pid, taken from msg.replyTo; a re-registration replaces the
     * old one. Every broadcast, value and stop message goes to the Messengers in this map.
     */
    private Map<Integer, Messenger> messengersByPid = new HashMap<Integer, Messenger>();
    /**
     * Last broadcast bundle per key built from two of its strings, replayed as DATA to each new
     * registrant; a later broadcast with the same key replaces the earlier one.
     */
    private Map<String, Bundle> pendingBundles = new HashMap<String, Bundle>();
    /**
     * This process's own pid, used to skip itself when values are broadcast and to tell local
     * test-value reports from remote ones.
     */
    private final int pid;
    private Messenger messenger = null;
    private LooperThread looperThread;
    /**
     * Set once by broadcastStop and never reset, so every later registrant is told to stop right
     * after REGISTERED.
     */
    private boolean stopSent = false;
    /**
     * Pids that reported a value for each test since the last broadcastValue for that test;
     * handleTestValue fills it and broadcastValue clears it.
     */
    private Map<String, Set<Integer>> pidsByTestId = new HashMap<String, Set<Integer>>();
    /**
     * Id from message.arg1 of the requester holding the sync turn; 0 means the turn is free.
     */
    private int syncTurnPid = 0;

    public MessengerSyncHandler(ApptimizeController resolver, Context appContext, ErrorReporter sink) {
        this.resolver = resolver;
        this.appContext = appContext;
        this.sink = sink;
        this.pid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger() {
        // Built on the first call on the shared LooperThread's looper and reused afterwards, so
        // incoming Messages are handled on that looper's thread.
        if (this.messenger == null) {
            this.looperThread = LooperThread.getInstance();
            this.messenger = new Messenger(new IncomingHandler(this, this.looperThread.getLooper()));
        }
        return this.messenger;
    }

    private Set<Integer> pidsFor(String testId) {
        // Creates the set on first use, so callers can add to it or clear it without a null check;
        // merely reading a test leaves an empty entry behind.
        if (!this.pidsByTestId.containsKey(testId)) {
            this.pidsByTestId.put(testId, new HashSet<Integer>());
        }
        return this.pidsByTestId.get(testId);
    }

    // Retries up to three times while the transaction is too large.
    private void sendSafely(Messenger messenger, Message message) {
        boolean debug = ApptimizeController.debugEnabled;
        boolean retry = true;
        int retries = 0;
        // At most three attempts. Only a TransactionTooLargeException sets retry, so any other
        // RemoteException is logged and ends the loop after one try.
        while (retry && retries < 3) {
            retry = false;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                boolean logError = true;
                // For an oversized transaction, wait 30 ms and try again. The error is logged only
                // when the third attempt (retries 2) fails, so failures on attempts 1 and 2 stay
                // silent.
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30L);
                        logError = retries == 2;
                    } catch (InterruptedException interrupted) {
                        logError = debug;
                    }
                }
                if (logError) {
                    Logger.logException(TAG, STRINGS[10], e);
                }
            }
            retries++;
            if (debug) {
                break;
            }
        }
    }

    /**
     * Registers the sender under the pid in its data bundle, with msg.replyTo as its Messenger,
     * then replies REGISTERED. Outside debug mode, a newcomer that arrives after a stop gets STOP
     * and no replay. Otherwise every cached broadcast bundle is sent to it as DATA, so it catches
     * up on broadcasts it missed.
     */
    public void handleRegister(Message msg) {
        boolean debug = ApptimizeController.debugEnabled;
        Bundle data = msg.getData();
        int pid = data.getInt(STRINGS[13]);
        this.activePids.add(pid);
        this.messengersByPid.put(pid, msg.replyTo);
        Message message = Message.obtain();
        message.what = ContextDispatcher.REGISTERED;
        sendSafely(msg.replyTo, message);
        if (this.stopSent) {
            message = Message.obtain();
            message.what = ContextDispatcher.STOP;
            sendSafely(msg.replyTo, message);
            if (!debug) {
                return;
            }
        }
        for (Map.Entry<String, Bundle> entry : this.pendingBundles.entrySet()) {
            Message dataMessage = Message.obtain();
            dataMessage.what = ContextDispatcher.DATA;
            dataMessage.setData(entry.getValue());
            sendSafely(msg.replyTo, dataMessage);
            if (debug) {
                return;
            }
        }
    }

    /**
     * Records which pid reported the test's value. For a report from another process, the local
     * value comes from applyChange on this test's DataTracker. If that sender is the only reporter
     * so far and the values differ, this pid is added, a warning is logged and a VALUE_MISMATCH
     * task is posted. For example, pid 200 reports 3 while the local value is 5; the set {200}
     * gives a mismatch and becomes {200, own pid}, so later reports skip the check until
     * broadcastValue clears the set.
     */
    @Override
    public void handleTestValue(Message msg) {
        Bundle data = msg.getData();
        String testId = data.getString(STRINGS[8]);
        String name = data.getString(STRINGS[7]);
        long value = data.getLong(STRINGS[6]);
        Object[] parameters = (Object[]) data.getSerializable(STRINGS[9]);
        DataTracker handler = resolver.getHandler(testId);
        int fromPid = data.getInt(STRINGS[5]);
        pidsFor(testId).add(Integer.valueOf(fromPid));
        if (fromPid != pid) {
            long controlValue = handler.applyChange(name, parameters);
            if (pidsFor(testId).size() == 1) {
                if (value != controlValue) {
                    pidsFor(testId).add(pid);
                    Logger.warn(TAG, String.format(STRINGS[4], name, testId, Arrays.toString(parameters), value, controlValue));
                    sink.post(Events.VALUE_MISMATCH, new ValueMismatchTask(this, testId, name, parameters, value, controlValue));
                }
            }
        }
        // Marks the test synced for every report, local or remote, whether or not the values
        // matched.
        handler.getState().markSynced();
    }

    /**
     * Forwards a copy of msg, retagged as DATA, to each registered process still running after
     * pruning. It then caches the original bundle in pendingBundles, under the concatenation of
     * two of its strings, for replay to later registrants.
     */
    @Override
    public void handleBroadcast(Message msg) {
        boolean debug = ApptimizeController.debugEnabled;
        Message message = Message.obtain(msg);
        message.what = ContextDispatcher.DATA;
        pruneDeadProcesses();
        for (Map.Entry<Integer, Messenger> entry : this.messengersByPid.entrySet()) {
            sendSafely(entry.getValue(), message);
            if (debug) {
                break;
            }
        }
        Bundle data = msg.getData();
        String suffix = data.getString(STRINGS[1]);
        this.pendingBundles.put(data.getString(STRINGS[0]) + "" + suffix, data);
    }

    /**
     * Grants the turn (reply arg1 1) when it is free or already held by the same requester id in
     * arg1; otherwise replies with arg1 0. For example, while 100 holds the turn, a request from
     * 200 gets 0 until 100 sends a done message; after that, 200's next request succeeds.
     */
    final void handleSyncRequest(Message message) {
        Message reply = Message.obtain();
        reply.what = ContextDispatcher.SYNC_REPLY;
        reply.arg1 = 0;
        if (this.syncTurnPid == message.arg1 || this.syncTurnPid == 0) {
            this.syncTurnPid = message.arg1;
            reply.arg1 = 1;
        }
        sendSafely(message.replyTo, reply);
    }

    /**
     * Frees the turn only when the sender holds it, so a done message from a refused requester
     * leaves the current holder in place.
     */
    final void handleSyncDone(Message message) {
        if (this.syncTurnPid == message.arg1) {
            this.syncTurnPid = 0;
        }
    }

    /**
     * Only the first call sends STOP to the registered processes; stopSent then makes
     * handleRegister send STOP to any process that registers afterwards.
     */
    final void broadcastStop() {
        boolean debug = ApptimizeController.debugEnabled;
        if (!this.stopSent) {
            this.stopSent = true;
            Message message = Message.obtain();
            message.what = ContextDispatcher.STOP;
            for (Map.Entry<Integer, Messenger> entry : this.messengersByPid.entrySet()) {
                sendSafely(entry.getValue(), message);
                if (debug) {
                    return;
                }
            }
        }
    }

    /**
     * Asks ActivityManager for the running processes and drops each registered pid not among them
     * from both activePids and messengersByPid. If the system returns null, a warning is logged
     * and nothing is pruned, so every registration is kept.
     */
    private void pruneDeadProcesses() {
        boolean debug = ApptimizeController.debugEnabled;
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) this.appContext.getSystemService(STRINGS[3])).getRunningAppProcesses();
        if (processes == null) {
            Logger.warn(TAG, STRINGS[2]);
            return;
        }
        Set<Integer> pids = new HashSet<Integer>();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            pids.add(Integer.valueOf(processInfo.pid));
            if (debug) {
                break;
            }
        }
        // Removes through the iterator, so the set can shrink while it is being walked.
        Iterator<Integer> iter = this.activePids.iterator();
        while (iter.hasNext()) {
            Integer currentPid = iter.next();
            if (!pids.contains(currentPid)) {
                iter.remove();
                this.messengersByPid.remove(currentPid);
            }
            if (debug) {
                return;
            }
        }
    }

    /**
     * True only when processId is the sole pid recorded for the test since its last broadcast.
     */
    private boolean isOnlyProcess(int processId, String testId) {
        return pidsFor(testId).size() == 1 && pidsFor(testId).contains(Integer.valueOf(processId));
    }

    /**
     * Sends a VALUE message with the test id and value to every registered process still running,
     * except this one and a process that alone reported this test, then clears the test's reporter
     * set. For example, with registered pids 100 (own), 300 and 400 and reporters {300}, only 400
     * receives the message and the reporters become empty.
     */
    @Override
    public void broadcastValue(String testId, long value) {
        boolean debug = ApptimizeController.debugEnabled;
        pruneDeadProcesses();
        Bundle bundle = new Bundle();
        bundle.putString(STRINGS[11], testId);
        bundle.putLong(STRINGS[12], value);
        Message message = Message.obtain();
        message.what = ContextDispatcher.VALUE;
        message.setData(bundle);

        for (Map.Entry<Integer, Messenger> entry : this.messengersByPid.entrySet()) {
            if (entry.getKey().equals(Integer.valueOf(this.pid)) && !debug
                    || isOnlyProcess(entry.getKey().intValue(), testId) && !debug) {
                continue;
            }
            sendSafely(entry.getValue(), message);
            if (debug) {
                break;
            }
        }
        // Clearing starts a fresh round of reports, which re-arms the mismatch check in
        // handleTestValue.
        pidsFor(testId).clear();
    }

    /**
     * Bundle keys and other text used by the methods above, filled in order by the static block
     * below.
     */
    static final String[] STRINGS;

    // Decodes the XOR-encoded string table.
    static {
        // Each pass XORs the current characters with a key chosen by position modulo 5, then the
        // switch stores the result. The default branch (first pass, -1) fills slot 0, case 0 fills
        // slot 1, and so on until case 12 fills slot 13, publishes the table and sets TAG before
        // leaving the loop.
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
