package types;

/**
 * The TA type numbers in use.
 */
public final class TaTypes {
    public static final int TUI = 1;
    public static final int AUTH = 2;
    public static final int FDK = 5;
    public static final int KOVAN = 6;
    public static final int MASTERCARD = 7;
    public static final int ELVIREN = 8;

    // The number when it is a known type, else -1.
    public static int resolve(int type) {
        switch (type) {
            case TUI:
            case AUTH:
            case FDK:
            case KOVAN:
            case MASTERCARD:
            case ELVIREN:
                return type;
            default:
                return -1;
        }
    }
}
