package logging;

/**
 * Where log lines go; a sink drops levels below its own.
 */
public abstract class LogSink {
    public int level;

    public abstract void log(int level, String tag, String msg);
}
