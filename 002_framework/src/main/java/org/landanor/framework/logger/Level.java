/*
 * Ordered log levels, where value is compared against Logging.LOG_LEVEL and method names the
 * Logging entry point used to find the caller.
 */
package org.landanor.framework.logger;

public enum Level {

    DEBUG(0, "d"),

    INFO(1, "i"),

    ERROR(2, "e"),

    /**
     * With value 3 it is above every level that is checked, so setting it suppresses all output.
     */
    SILENT(3, "s"),
    ;

    public final int value;
    public final String method;

    Level(int value, String method) {
        this.value = value;
        this.method = method;
    }
}
