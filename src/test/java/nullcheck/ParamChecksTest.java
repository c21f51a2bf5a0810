/*
 * Tests the null-check helpers: each thrown exception's trace is expected to start at the code
 * that called the check, not inside ParamChecks, and trimStackTrace is tested directly on traces
 * built by hand. The message of throwParamNull is expected to name the method that called the
 * method making the check, as save and checkName show.
 */
package nullcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import runtime.NullParamException;

public class ParamChecksTest {

    @Test
    public void checksThrowWithTracesStartingAtTheCaller() {
        // The trace's first frame is this test class, so the ParamChecks frames have been cut off.
        NullParamException npe = assertThrows(NullParamException.class, () -> ParamChecks.throwNpe());
        assertEquals(getClass().getName(), npe.getStackTrace()[0].getClassName());

        ParamChecks.checkNotNull("set", "name");
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> ParamChecks.checkNotNull(null, "name"));
        assertEquals("name must not be null", missing.getMessage());
        assertEquals(getClass().getName(), missing.getStackTrace()[0].getClassName());

        // save calls checkName, which makes the check, so the message is expected to name save,
        // not checkName.
        IllegalArgumentException param = assertThrows(IllegalArgumentException.class, this::save);
        assertEquals("Parameter specified as non-null is null: method nullcheck.ParamChecksTest.save, parameter name", param.getMessage());
    }

    @Test
    public void trimmingCutsThroughTheLastParamChecksFrameOnly() {
        StackTraceElement check = new StackTraceElement(ParamChecks.class.getName(), "throwNpe", null, 1);
        StackTraceElement caller = new StackTraceElement("app.Caller", "run", null, 2);
        StackTraceElement outer = new StackTraceElement("app.Outer", "main", null, 3);

        Throwable plain = new Throwable();
        plain.setStackTrace(new StackTraceElement[]{caller, outer});
        // A trace with no ParamChecks frame comes back unchanged.
        assertArrayEquals(new StackTraceElement[]{caller, outer}, ParamChecks.trimStackTrace(plain).getStackTrace());

        Throwable checked = new Throwable();
        // Both leading ParamChecks frames are cut, so the trace starts at the caller.
        checked.setStackTrace(new StackTraceElement[]{check, check, caller, outer});
        assertArrayEquals(new StackTraceElement[]{caller, outer}, ParamChecks.trimStackTrace(checked).getStackTrace());
    }

    private void save() {
        checkName();
    }

    /** A null check as generated code makes it: the message names the method that called this one. */
    private void checkName() {
        ParamChecks.throwParamNull("name");
    }
}
