/*
 * Checked exception carrying an integer code next to its message; the factory sets the code, while
 * the plain constructor leaves it at 0.
 */
package device.hardware;

public final class DeviceException extends Exception {
    public int errorCode;

    public static DeviceException withErrorCode(String msg, int code) {
        DeviceException exceptionInst = new DeviceException(msg);
        exceptionInst.errorCode = code;
        return exceptionInst;
    }

    public DeviceException(String msg) {
        super(msg);
    }
}
