/*
 * Returns the current thread's frames from the first one matching the given class and method name
 * outward, that frame included, or an empty list if none match.
 */
package org.landanor.framework.util;

import java.util.ArrayList;
import java.util.List;

public final class TracerUtils {

    public static List<StackTraceElement> traceInvokers(Class clazz, String methodName) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        List<StackTraceElement> result = new ArrayList<>();
        boolean found = false;
        // Frames run innermost first, so those after the match are its callers.
        for (StackTraceElement stackTraceElement : stackTrace) {
            if (stackTraceElement.getClassName().equals(clazz.getName()) &&
                    stackTraceElement.getMethodName().equals(methodName)) {
                // The flag never resets, so every frame after the first match is kept.
                found = true;
            }
            if (found) {
                result.add(stackTraceElement);
            }
        }
        return result;
    }
}
