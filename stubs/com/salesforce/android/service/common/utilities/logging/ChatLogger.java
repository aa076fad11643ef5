// Stand-in for the Salesforce SDK's logger (the SDK is not served): writes to android.util.Log,
// with {} in the message replaced by the arguments in turn.
package com.salesforce.android.service.common.utilities.logging;

import android.util.Log;

public class ChatLogger {
    private final String tag;

    ChatLogger(String tag) {
        this.tag = tag;
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    private static String format(String message, Object... args) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            out.append(message, from, at).append(arg);
            from = at + 2;
        }
        return out.append(message.substring(from)).toString();
    }
}
