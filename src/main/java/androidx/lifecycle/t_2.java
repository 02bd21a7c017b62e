package androidx.lifecycle;

import android.app.Activity;

/**
 * An activity with its lifecycle registry in f.
 */
public class t_2 extends Activity {
    public m_2 f = new m_2();
}
