/*
 * Checks the function factories that turn a name into an operation. A known name yields the
 * expected operation class, which runs when executed. An unknown name still yields an operation,
 * and running it answers -13 with a fixed message. That holds for each of the three factories.
 * Every test starts from SecureWorld.reset().
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.beldafen.BeldaFenFunctionFactory;
import app.dukpt.DukptFunctionFactory;
import app.dukpt2.DukptOperation;
import app.mc.McFunctionFactory;
import app.operation.OperationResult;
import app.pelbelia.BeldaFenOperation;
import support.SecureWorld;

@RunWith(RobolectricTestRunner.class)
public class FunctionFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SecureWorld.reset();
    }

    @Test
    public void factoryHandsOutTheOperationForANameAndRunsIt() throws Exception {
        OperationResult operation = BeldaFenFunctionFactory.INSTANCE.createFunction(context, "beldaFenCheckKey");
        assertTrue(operation instanceof BeldaFenOperation);
        Bundle input = new Bundle();
        input.putInt("keyType", 7);
        // No answer is preset, so the TA echoes the request and the key type in its first bytes
        // comes back as the status. That gives a result code of 7, which shows the operation
        // actually ran.
        assertEquals(7, operation.execute(input).getInt("RESULT_CODE"));
        // Only the class is checked here; this operation is never executed.
        assertTrue(DukptFunctionFactory.INSTANCE.createFunction(context, "m_dukpt_encrypt") instanceof DukptOperation);
    }

    @Test
    public void unknownNameAnswersNotSupportedInEveryFactory() throws Exception {
        for (app.api.FunctionFactory factory : new app.api.FunctionFactory[]{BeldaFenFunctionFactory.INSTANCE,
                DukptFunctionFactory.INSTANCE, McFunctionFactory.INSTANCE}) {
            // Creating an operation for an unknown name does not fail; the error appears only when
            // the operation runs.
            Bundle result = factory.createFunction(context, "noSuchFunction").execute(new Bundle());
            // The same code and message are expected from each factory in the array.
            assertEquals(-13, result.getInt("RESULT_CODE"));
            assertEquals("not supported function: noSuchFunction", result.getString("RESULT_MESSAGE"));
        }
    }
}
