/*
 * Captures what Logging writes through its log4j logger by attaching an in-memory appender before
 * each test and removing it afterwards. The static LOG_LEVEL is saved and restored so one test's
 * level does not leak into the next. The tests check the "Class$method(line)message" format, level
 * filtering, and that debug output comes only from methods marked @DebugLog.
 */
package org.landanor.framework.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.landanor.framework.annotation.DebugLog;

public class LoggingTest {

    private final List<String> lines = new ArrayList<>();
    /**
     * No filter and no layout; only the formatted message text is recorded, so the expected
     * strings carry no timestamp or level.
     */
    private final AbstractAppender appender = new AbstractAppender("captured", null, null, true, Property.EMPTY_ARRAY) {
        @Override
        public void append(LogEvent event) {
            lines.add(event.getMessage().getFormattedMessage());
        }
    };
    private Level level;

    @Before
    public void capture() {
        level = Logging.LOG_LEVEL;
        // Started before it is attached so it is ready for the first event.
        appender.start();
        ((Logger) Logging.logger).addAppender(appender);
    }

    @After
    public void release() {
        ((Logger) Logging.logger).removeAppender(appender);
        Logging.LOG_LEVEL = level;
    }

    /**
     * Frame 0 is line() itself, so frame 1 gives the line number of the caller.
     */
    private static int line() {
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    @Test
    public void infoLinesAreTaggedFormattedAndSplit() {
        Logging.LOG_LEVEL = Level.INFO;
        // The log call sits on the same line as line() so the expected number matches the line
        // Logging reports.
        int line = line(); Logging.i("started %s", "job");
        // Each line of a multi-line message becomes its own entry, and both entries carry the same
        // source line, line + 1.
        Logging.i("first\nsecond");
        String tag = "LoggingTest$infoLinesAreTaggedFormattedAndSplit";
        assertEquals(Arrays.asList(tag + "(" + line + ")started job",
                tag + "(" + (line + 1) + ")first", tag + "(" + (line + 1) + ")second"), lines);
    }

    @Test
    public void errorLevelHidesInfoAndSilentHidesErrors() {
        Logging.LOG_LEVEL = Level.ERROR;
        Logging.i("hidden");
        Logging.e("failed %d", 1);
        Logging.e(new IllegalStateException("boom"));
        assertTrue(lines.get(0), lines.get(0).endsWith(")failed 1"));
        assertTrue(lines.get(1), lines.get(1).endsWith(")java.lang.IllegalStateException: boom"));
        // The third entry is a stack frame of the exception, which shows the trace is logged line
        // by line after the exception's message.
        assertTrue(lines.get(2), lines.get(2).contains(" at org.landanor.framework.logger.LoggingTest."));

        lines.clear();
        Logging.LOG_LEVEL = Level.SILENT;
        Logging.e("failed");
        Logging.e(new IllegalStateException("boom"));
        assertEquals(0, lines.size());
    }

    @Test
    public void debugOnlyFromMarkedMethods() {
        // The level is left as restored from the previous test, so only the missing @DebugLog mark
        // keeps this message out.
        Logging.d("unmarked");
        marked();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("LoggingTest\\$marked\\(\\d+\\)marked"));
    }

    @DebugLog
    private void marked() {
        Logging.d("marked");
    }
}
