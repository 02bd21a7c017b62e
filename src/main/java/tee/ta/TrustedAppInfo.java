/*
 * Describes one trusted application. Subclasses supply its type, entry table, uuid and root name,
 * and the base class derives file names from them by appending ".mp3". A static flag is set once
 * from whether the chipset is Qualcomm. That flag chooses the qc or bf path prefix, turns off
 * constructor logging, and selects the form toString prints.
 */
package tee.ta;

import device.hardware.ChipsetInfo;
import logging.LogSink;
import logging.Logger;
import types.TaTypes;

import java.io.File;

public abstract class TrustedAppInfo {
    public static final boolean USE_ROOT;
    public static final String ROOT_PATH;
    public static final String EMPTY = "";
    /**
     * These initializers call the abstract getters before subclass fields are initialized, so
     * overrides must not read subclass state. A null uuid or root name makes the concat calls
     * below throw NullPointerException.
     */
    public final int type = TaTypes.resolve(getType());
    public final EntryTable table = createEntryTable();
    public final String uuid = getUuid();
    public final String rootName = getRootPath();
    public final String uuidFile = uuid.concat(".mp3");
    public final String rootFile = rootName.concat(".mp3");
    // 0 unloaded, 1 loaded
    public int state;

    static {
        String separator = File.separator;
        String qualcommPath = "qc" + separator + ChipsetInfo.describeChipset();
        String otherPath = "bf" + separator + ChipsetInfo.describeChipset();
        USE_ROOT = ChipsetInfo.isQualcomm();
        // With "/" as separator on a Qualcomm chipset this yields "ta/qc/" followed by the chipset
        // description, and otherwise "ta/bf/" followed by it.
        ROOT_PATH = "ta" + separator + (USE_ROOT ? qualcommPath : otherPath);
    }

    public TrustedAppInfo() {
        if (USE_ROOT) {
            return;
        }
        // Logging happens only when the flag is false, and each registered sink gets the message
        // at level 3.
        String message = "Type : " + this.type + " bfTaName : " + this.uuid + " FileName : " + this.uuidFile;
        for (LogSink sink : Logger.sinks) {
            sink.log(3, "TAInfo", message);
        }
    }

    public abstract EntryTable createEntryTable();

    public abstract String getRootPath();

    public abstract int getType();

    public abstract String getUuid();

    @Override
    public final String toString() {
        if (USE_ROOT) {
            return "TA - Technology = tee root = /firmware/image process = " + this.rootName;
        }
        return "TA - Technology = tee uuid = " + this.uuid;
    }
}
