/*
 * Writes one prebuilt byte frame to a SocketConnection's socket and flushes it. Any IOException or
 * RuntimeException is passed to the connection's listener.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends BaseTask {

  final SocketConnection connection;
  final byte[] frame;

  FrameWriteTask(SocketConnection connection, byte[] frame) {
    this.connection = connection;
    this.frame = frame;
  }

  @Override
  public void run() {
    try {
      // The null check, write and flush all happen under connection.lock, so tasks that share the
      // lock cannot interleave their frames. A socket that is null at check time is skipped
      // without any report.
      synchronized (connection.lock) {
        if (connection.socket == null) {
          return;
        }
        OutputStream stream = connection.socket.getOutputStream();
        stream.write(frame);
        stream.flush();
      }
    } catch (IOException e) {
      connection.listener.onError(e);
    } catch (RuntimeException e) {
      connection.listener.onError(e);
    }
  }
}
