// Stand-in for ViseLog (com.vise.log), a logging library that no registry serves: a global config
// and the printers planted into it.
package com.vise.log;

import android.util.Log;

import com.vise.log.inner.LogcatTree;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ViseLog {

    private static final LogConfig CONFIG = new LogConfig();
    private static final List<LogcatTree> PRINTERS = new ArrayList<>();

    private ViseLog() {
    }

    public static LogConfig getLogConfig() {
        return CONFIG;
    }

    /** Adds a printer that receives every message the config lets through. */
    public static void plant(LogcatTree printer) {
        synchronized (PRINTERS) {
            PRINTERS.add(printer);
        }
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    private static void log(int priority, String message) {
        if (!CONFIG.allowLog || priority < CONFIG.level) {
            return;
        }
        String tag = CONFIG.buildTag();
        String text = CONFIG.showBorders ? withBorders(message) : message;
        synchronized (PRINTERS) {
            for (LogcatTree printer : PRINTERS) {
                printer.println(priority, tag, text);
            }
        }
    }

    private static String withBorders(String message) {
        StringBuilder sb = new StringBuilder("╔════════════════════════════════\n");
        for (String line : String.valueOf(message).split("\n")) {
            sb.append("║ ").append(line).append('\n');
        }
        return sb.append("╚════════════════════════════════").toString();
    }

    /** Chainable settings; nothing is printed while allowLog is false. */
    public static final class LogConfig {

        private static final Pattern TAG_TOKEN = Pattern.compile("%d\\{([^}]*)\\}|%t|%c(\\{[^}]*\\})?");

        private boolean allowLog = true;
        private boolean showBorders;
        private String tagPrefix = "";
        private String formatTag;
        private int level = Log.VERBOSE;

        public LogConfig configAllowLog(boolean allowLog) {
            this.allowLog = allowLog;
            return this;
        }

        public LogConfig configShowBorders(boolean showBorders) {
            this.showBorders = showBorders;
            return this;
        }

        public LogConfig configTagPrefix(String tagPrefix) {
            this.tagPrefix = tagPrefix;
            return this;
        }

        /**
         * The tag after the prefix: %d{pattern} is the time in that SimpleDateFormat pattern, %t the
         * thread name and %c the calling class's simple name (a {...} after %c is ignored).
         */
        public LogConfig configFormatTag(String formatTag) {
            this.formatTag = formatTag;
            return this;
        }

        /** Lowest android.util.Log priority that is printed. */
        public LogConfig configLevel(int level) {
            this.level = level;
            return this;
        }

        private String buildTag() {
            if (formatTag == null) {
                return tagPrefix;
            }
            Matcher m = TAG_TOKEN.matcher(formatTag);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String value;
                if (m.group().startsWith("%d")) {
                    value = new SimpleDateFormat(m.group(1), Locale.US).format(new Date());
                } else if (m.group().equals("%t")) {
                    value = Thread.currentThread().getName();
                } else {
                    value = callerClass();
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            m.appendTail(sb);
            return tagPrefix + " " + sb;
        }

        private static String callerClass() {
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                String name = element.getClassName();
                if (!name.startsWith(ViseLog.class.getName())) {
                    return name.substring(name.lastIndexOf('.') + 1);
                }
            }
            return "";
        }
    }
}
