package androidx.lifecycle;

/**
 * A lifecycle registry: c records the event it is handed.
 */
public class m_2 {
    public f_2 event;

    public void c(f_2 event) {
        this.event = event;
    }
}
