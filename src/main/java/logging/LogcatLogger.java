/*
 * Sends log lines to android.util.Log under a tag prefixed with "MPOSAgent_".
 */
package logging;

import android.util.Log;

public final class LogcatLogger extends LogSink {
    // Writes the message in chunks of 2000 characters; level 1 is logged as level 3.
    @Override
    public final void log(int logLevel, String tag, String msg) {
        // Messages below this sink's own level, or with a null tag or text, are dropped.
        if (msg == null || tag == null || this.level > logLevel) {
            return;
        }
        int chunkCount = msg.length() / 2000;
        for (int i = 0; i < chunkCount; i += 1) {
            int actualLogLevel = logLevel == 1 ? 3 : logLevel;
            Log.println(actualLogLevel, "MPOSAgent_" + tag, msg.substring(i * 2000, (i + 1) * 2000));
        }

        // Writes the text after the full chunks; a 4500-character message gives two 2000-character
        // lines, then this 500-character one.
        Log.println(logLevel == 1 ? 3 : logLevel, "MPOSAgent_" + tag, msg.substring(chunkCount * 2000));
    }
}
