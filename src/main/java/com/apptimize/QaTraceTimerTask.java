package com.apptimize;

import java.util.TimerTask;

/**
 * The QA trace log's timer task: writes the state of the SDK to the trace each time it runs.
 */
class QaTraceTimerTask extends TimerTask {
    @Override
    public void run() {
        QaTraceLog.writeState();
    }
}
