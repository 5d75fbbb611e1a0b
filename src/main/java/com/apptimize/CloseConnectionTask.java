/*
 * Closes the socket held by a SocketConnection and clears the reference once the close succeeds.
 * Any IOException or RuntimeException is logged and passed to the connection's listener.
 */
package com.apptimize;

import java.io.IOException;

class CloseConnectionTask extends BaseTask {

  /**
   * Index 0 is logged for an IOException and index 1 for a RuntimeException.
   */
  private static final String[] logMessages = decode(new String[] { "", "" });

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String[] decode(String[] encoded) {
    int[] key = { 76, 67, 19, 75, 26 };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int index = 0;
      while (index < chars.length) {
        // The key repeats every five characters, so character 6 is XORed with key[1].
        chars[index] = (char) (chars[index] ^ key[index % 5]);
        index++;
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  final SocketConnection connection;

  CloseConnectionTask(SocketConnection connection) {
    this.connection = connection;
  }

  @Override
  public void run() {
    // A null socket means there is nothing to close; after a successful close, a second run stops
    // here.
    if (connection.socket == null) {
      return;
    }
    try {
      connection.socket.close();
      // Cleared only when close returns normally; if close throws, the field keeps the socket.
      connection.socket = null;
    } catch (IOException e) {
      Logger.warn(SocketConnection.TAG, logMessages[0], e);
      connection.listener.onError(e);
    } catch (RuntimeException e) {
      Logger.warn(SocketConnection.TAG, logMessages[1], e);
      connection.listener.onError(e);
    }
  }

}
