/*
 * Supplies the core's Messenger: get() asks Apptimize.getCore() each time, logs an error under
 * ApptimizeService.TAG when the messenger is null, and returns it anyway, so callers must handle
 * null. The error text is decoded once at class load.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerVariable extends CachedSupplier<Messenger> {
    final ApptimizeService service;
    private static final String missingMessengerMessage;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR-decode each character with a five-value rotating key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        missingMessengerMessage = new String(chars).intern();
    }

    MessengerVariable(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public Messenger get() {
        // Fetched fresh on each call rather than held in a field, so a messenger that becomes
        // available later is picked up.
        Messenger messenger = Apptimize.getCore().getMessenger();
        if (messenger == null) {
            Logger.error(ApptimizeService.TAG, missingMessengerMessage);
        }

        return messenger;
    }
}
