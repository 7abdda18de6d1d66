/*
 * Checks that traceInvokers returns stack frames starting at the named method of the given class,
 * followed by its callers.
 */
package org.landanor.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TracerUtilsTest {

    private static List<StackTraceElement> traced() {
        // Kept as a separate method so the first frame is traced and the next is the calling test.
        return TracerUtils.traceInvokers(TracerUtilsTest.class, "traced");
    }

    @Test
    public void traceStartsAtTheMethodThenItsCallers() {
        List<StackTraceElement> trace = traced();
        assertEquals(TracerUtilsTest.class.getName() + ".traced", trace.get(0).getClassName() + "." + trace.get(0).getMethodName());
        assertEquals("traceStartsAtTheMethodThenItsCallers", trace.get(1).getMethodName());
    }
}
