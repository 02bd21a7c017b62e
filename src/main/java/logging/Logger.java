/*
 * Holds the global list of log sinks, seeded with one LogcatLogger, and sends each call to every
 * sink in turn at a fixed level. Verbose uses 2, info uses 4 and both error methods use 6,
 * matching the android.util.Log priorities. The list is public, and other code such as ChipsetInfo
 * iterates it directly.
 */
package logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;

public abstract class Logger {
    public static final ArrayList<LogSink> sinks = new ArrayList<>();

    static {
        sinks.add(new LogcatLogger());
    }

    public static void verbose(String tag, String msg) {
        for (LogSink sink : sinks) {
            sink.log(2, tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        for (LogSink sink : sinks) {
            sink.log(6, tag, msg);
        }
    }

    // The stack trace is left out when an UnknownHostException is in the cause chain.
    public static void errorWithTrace(String tag, String msg, Throwable t) {
        for (LogSink sink : sinks) {
            // The message and trace are rebuilt for each sink.
            StringBuilder messageBuilder = new StringBuilder().append(msg).append('\n');
            String trace = null;
            // Walks the whole cause chain, so an UnknownHostException wrapped several levels deep
            // still counts.
            for (Throwable throwable = t; throwable != null; throwable = throwable.getCause()) {
                if (throwable instanceof UnknownHostException) {
                    trace = "";
                    break;
                }
            }

            if (trace == null) {
                StringWriter stringWriter = new StringWriter();
                t.printStackTrace(new PrintWriter(stringWriter));
                trace = stringWriter.toString();
            }
            sink.log(6, tag, messageBuilder.append(trace).toString());
        }
    }

    public static void info(String tag, String msg) {
        for (LogSink sink : sinks) {
            sink.log(4, tag, msg);
        }

    }
}
