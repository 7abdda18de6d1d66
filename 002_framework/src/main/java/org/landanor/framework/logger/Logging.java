/*
 * Static log4j front end whose d, i and e methods turn a message or object into lines and prefix
 * each line with a tag naming the calling class, method and line. Strings are formatted and split
 * on newlines, exceptions become their text plus one line per stack frame, and other objects are
 * pretty-printed as JSON. i and e filter by the global LOG_LEVEL, while d prints only when a
 * DebugLog annotation is found on the calling chain. The tag is found by locating the stack frame
 * of the Logging method named by the level's method letter, so output must enter through d, i or
 * e.
 */
package org.landanor.framework.logger;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.landanor.framework.annotation.DebugLog;
import org.landanor.framework.util.TracerUtils;

/**
 * 定义日志器，基于log4j，支持日志级别控制
 */

public final class Logging {

    /**
     * Every message goes through this single logger, so log4j configuration sees all output under
     * Logging's name.
     */
    public static Logger logger = LogManager.getLogger(Logging.class);

    /**
     * 全局日志级别常量，请在程序启动时定义
     */
    public static Level LOG_LEVEL = Level.INFO;

    /**
     * 打印调试日志
     *
     * @param message 日志内容，支持格式化或是不含格式化参数
     * @param params  对应的格式化参数
     */
    public synchronized static void d(String message, Object... params) {
        // LOG_LEVEL is not consulted here; only a DebugLog annotation somewhere in the calling
        // chain decides.
        if (isDebugMode()) {
            getLogs(Level.DEBUG, message, params).stream().forEach(logger::debug);
        }
    }

    /**
     * 打印调试日志
     */
    public synchronized static void d(Object object) {
        if (isDebugMode()) {
            getLogs(Level.DEBUG, object).stream().forEach(logger::debug);
        }
    }

    /**
     * 打印信息日志
     *
     * @param message 日志内容，支持格式化或是不含格式化参数
     * @param params  对应的格式化参数
     */
    public synchronized static void i(String message, Object... params) {
        // Passes for DEBUG (0) and INFO (1); ERROR (2) and SILENT (3) drop the message.
        if (LOG_LEVEL.value <= Level.INFO.value) {
            getLogs(Level.INFO, message, params).stream().forEach(logger::info);
        }
    }

    /**
     * 打印信息日志
     */
    public synchronized static void i(Object object) {
        if (LOG_LEVEL.value <= Level.INFO.value) {
            getLogs(Level.INFO, object).stream().forEach(logger::info);
        }
    }

    /**
     * 打印错误日志
     *
     * @param message 日志内容，支持格式化或是不含格式化参数
     * @param params  对应的格式化参数
     */
    public synchronized static void e(String message, Object... params) {
        // The lines are built before the level check, so formatting and stack walking still run,
        // and format errors still surface, when SILENT discards the output.
        List<String> logs = getLogs(Level.ERROR, message, params);
        // 只要是日志级别小于等于ERROR，就无论在调试或是在运行都是打印错误日志的
        if (LOG_LEVEL.value <= Level.ERROR.value) {
            logs.stream().forEach(logger::error);
        }
    }

    /**
     * 打印错误日志
     */
    public synchronized static void e(Object object) {
        if (LOG_LEVEL.value <= Level.ERROR.value) {
            getLogs(Level.ERROR, object).stream().forEach(logger::error);
        }
    }

    public static String TAG = "<ClassSimpleName>$<Method>(<Line>)";

    private static String getTag(Level level) {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // Starting at 1 keeps stacks[i - 1] in range; the frame just after the Logging frame named
        // level.method is the user's call site.
        for (int i = 1; i < stacks.length; i++) {
            if (stacks[i - 1].getClassName().equals(Logging.class.getName())
                    && stacks[i - 1].getMethodName().equals(level.method)) {
                StackTraceElement element = stacks[i];
                String clazz = element.getClassName();
                // lastIndexOf gives -1 for a class without a package, so +1 keeps the whole name.
                String clazzSimpleName = clazz.substring(clazz.lastIndexOf(".") + 1);
                String method = element.getMethodName();
                String line = String.valueOf(element.getLineNumber());
                return TAG.replace("<Class>", clazz)
                        .replace("<ClassSimpleName>", clazzSimpleName)
                        .replace("<Method>", method)
                        .replace("<Line>", line);
            }
        }
        // Reached when no frame matches, for example if getLogs is entered other than through d, i
        // or e.
        throw new RuntimeException("Error backtrack code while log");
    }

    private static List<String> getLogs(Level level, String message, Object... params) {
        if (message == null) return new ArrayList<>();
        // Without params the message is never passed to String.format, so a literal % is safe.
        // Each line split on newline gets its own tag, and the stack is walked once per line.
        return Stream.of((params.length == 0 ? message : String.format(message, params)).split("\\n"))
                .map(origin -> getTag(level) + origin)
                .collect(Collectors.toList());
    }

    private static List<String> getLogs(Level level, Object object) {
        if (object == null) return new ArrayList<>();
        // A lone string binds to the Object overloads: log it as a message, not as JSON.
        if (object instanceof String) return getLogs(level, (String) object, new Object[0]);
        // Only the exception's toString and its own frames are logged; each frame line reads
        // "<tag> at <frame>".
        if (object instanceof Exception) {
            List<String> logs = Stream.of(object.toString())
                    .map(origin -> getTag(level) + origin)
                    .collect(Collectors.toList());
            Stream.of(((Exception) object).getStackTrace())
                    .map(origin -> String.format("%s at %s", getTag(level), origin))
                    .forEach(logs::add);
            return logs;
        } else {
            try {
                // The pretty-printed JSON is one string with embedded newlines, so only its first
                // line carries the tag.
                return Stream.of(new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(object))
                        .map(origin -> getTag(level) + origin)
                        .collect(Collectors.toList());
            } catch (JsonProcessingException ignore) {
                // If serialization fails, nothing is logged.
                return new ArrayList<>();
            }
        }
    }

    private static boolean isDebugMode() {
        // The frames run from the first Logging.d frame outward, so every outer caller is checked,
        // not just the direct one.
        List<StackTraceElement> elements = TracerUtils.traceInvokers(Logging.class, "d");
        for (StackTraceElement stack : elements) {
            try {
                Class clazz = Class.forName(stack.getClassName());
                if (clazz ==  null) {
                    continue;
                }
                if (clazz.isAnnotationPresent(DebugLog.class)) {
                    return true;
                }
                // Matches on name alone, so any overload may be picked. Frames such as
                // constructors with no declared method of that name make get() throw, which the
                // catch turns into skipping the frame.
                Method method = Stream.of(clazz.getDeclaredMethods())
                        .map((m) -> {
                            m.setAccessible(true);
                            return m;
                        })
                        .filter((m) -> m.getName().equals(stack.getMethodName()))
                        .findAny().get();
                if (method.isAnnotationPresent(DebugLog.class)) {
                    return true;
                }
            } catch (Exception ignore) {}
        }
        return false;
    }
}
