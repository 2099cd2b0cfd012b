package wm.bci.internal;

import com.softwareag.util.DebugLogger;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.ps.serviceMock.ServiceMockMessages;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import wm.bci.stats.IDataToken;
import wm.bci.stats.InstWrap;

/**
 * Handles logging to the diagnostic log file or console and to the server journal
 */
public class ServerJurno
{
    private static final String SERVICE_MOCK_FAC = "ISS.0090";
    private static final String LOG_FILENAME = "WmServiceMockDiag.log";
    private static final String LOG_DEBUG_VAR = "SAG_IS_CONFIG_SERVICEMOCK_DEBUG";
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss z";

    private static final String[] LEVELSUFFIX = {"C", "E", "W", "I", "D", "V"};

    private static LoggingDestination logDestination;
    private static DebugLogger fileLogger;    

    /* CHECKSTYLE:OFF */
    private static int logDebug = -1;
    /* CHECKSTYLE:ON */
    

    /**
     * Define logging destinations
     */
    private enum LoggingDestination {
        FILE_ONLY, CONSOLE_ONLY, FILE_AND_CONSOLE
    }

    // Initialize the logging facility
    public static void init(File logDir, String[] args) {
        logDestination = getLoggingDestination(args);
        if (logDestination == LoggingDestination.FILE_ONLY
                || logDestination == LoggingDestination.FILE_AND_CONSOLE) {
            File logFile = new File(logDir, LOG_FILENAME);

            try {
                logFile.createNewFile();
                fileLogger = new DebugLogger(logFile);
                // Thread and timestamp prefixes are turned off because log already writes its own
                // date at the start of each line.
                fileLogger.setUseThread(false);
                fileLogger.setUseTimestamp(false);

                // If logging to both file and console, echo the log entries as
                // they are output
                if (logDestination == LoggingDestination.FILE_AND_CONSOLE) {
                    fileLogger.setEcho(System.out);
                }
            } catch (Exception e) {
                // If the log file cannot be created or opened, logging falls back to standard
                // output for the rest of the run, so later calls never touch the null file logger.
                fileLogger = null;
                logDestination = LoggingDestination.CONSOLE_ONLY;
                String msg = "Unable to write to logs/WmServiceMock.log. " +
                            "WmServiceMock log messages will be written to the standard output stream.";
                System.out.println(msg);
                e.printStackTrace();
            }
        }
    }

    // Stop the logging facility
    public static void stop() {
        fileLogger = null;
    }

    /*
     * Examines the arguments for a "-log" option followed by its value as the next argument. Defaults to FILE_ONLY.
     * "none" or "-" write log messages to the console (standard output stream) only, "both" writes log messages to
     * both the file and the console. Any other value keeps the default.
     */
    private static LoggingDestination getLoggingDestination(String[] args) {
        LoggingDestination option = LoggingDestination.FILE_ONLY;
        int max = args.length;
        for (int i = 0; i < max; i++) {
            if (args[i].equals("-log")) {
                int j = i + 1;
                if (j < max) {
                    if (args[j].equals("none") || args[j].equals("-")) {
                        option = LoggingDestination.CONSOLE_ONLY;
                    } else if (args[j].equals("both")) {
                        option = LoggingDestination.FILE_AND_CONSOLE;
                    }
                }
                // Only the first "-log" is honoured; a "-log" as the last argument with no value
                // keeps FILE_ONLY.
                break;
            }
        }
        return option;
    }

    public static void logCritical(String code) {
        log(code, 0, null);// "C" Critical
    }

    public static void logCritical(String code, Object[] args) {
        log(code, 0, args);// "C" Critical
    }

    public static void logCritical(String code, Object arg1) {
        log(code, 0, new Object[]{arg1});// "C" Critical
    }

    public static void logError(Throwable t) {
        // The message and the stack trace go in as format arguments rather than being appended, so
        // braces or quotes inside them are not parsed as pattern syntax.
        log("{0}\n {1}", 1, new Object[]{t.getMessage(), stacktrace(t)});// "E" Error
    }

    public static void logError(String code) {
        log(code, 1, null);// "E" Error
    }

    public static void logError(String code, Object[] args) {
        log(code, 1, args);// "E" Error
    }

    public static void logError(String code, Object arg1) {
        log(code, 1, new Object[]{arg1});// "E" Error
    }

    public static void logWarning(String code) {
        log(code, 2, null);// "W" Warning
    }

    public static void logWarning(String code, Object[] args) {
        log(code, 2, args);// "W" Warning
    }

    public static void logWarning(String code, Object arg1) {
        log(code, 2, new Object[]{arg1});// "W" Warning
    }

    public static void logInfo(String code) {
        log(code, 3, null);// "I" Information
    }

    public static void logInfo(String code, Object[] args) {
        log(code, 3, args);// "I" Information
    }

    public static void logInfo(String code, Object arg1) {
        log(code, 3, new Object[]{arg1});// "I" Information
    }

    public static void logDebug(String code, Object arg1) {
        log(code, 4, new Object[]{arg1});// "D" Debug
    }

    public static void logDebug(String code, Object[] args) {
        log(code, 4, args);// "D" Debug
    }

    public static void log(String code, int severity, Object[] args) {
        // Severities 0 to 3 are always written; 4 and above only when the debug environment
        // variable is "true", for example logDebug calls with severity 4.
        if (severity > 3 && !logDebugMessages()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // A new SimpleDateFormat per call because SimpleDateFormat is not thread-safe and log may
        // be called from several threads.
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        builder.append(dateFormat.format(new Date()));
        builder.append(" [").append(SERVICE_MOCK_FAC).append('.');
        builder.append("0001] ");

        // With null args the pattern is formatted as is, but a literal single quote or brace in
        // the code string is still treated as MessageFormat syntax.
        String message = MessageFormat.format(code, args);
        builder.append(message);

        // Without a file logger, as before init or after stop, entries go to standard output.
        if (logDestination == LoggingDestination.CONSOLE_ONLY || fileLogger == null) {
            System.out.println(builder.toString());
        } else {
            // Reached for both FILE_ONLY and FILE_AND_CONSOLE; with the second, the file logger
            // echoes each entry to standard output itself.
            fileLogger.log(builder.toString());
        }
    }

    public static String stacktrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    private static boolean logDebugMessages() {
        // The environment variable is read once; -1 means not yet checked, then the result stays
        // cached as 1 or 0 until the class is reloaded.
        if (logDebug == -1) {
            if ("true".equalsIgnoreCase(System.getenv(LOG_DEBUG_VAR))) {
                logDebug = 1;
            } else {
                logDebug = 0;
            }
        }

        return logDebug == 1;
    }

    public static String getSeverity(int severity) {
        // Index follows the severity numbers passed to log: 0 gives "C", 5 gives "V"; any value
        // outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return LEVELSUFFIX[severity];
    }

    public static void logCriticalFlowSvc(String errorMsg) {
        JournalLogger.logCritical(0, 90, ServiceMockMessages.logMessagePrefix, errorMsg);
    }

    public static void logErrorFlowSvc(String errorMsg) {
        JournalLogger.logError(1, 90, ServiceMockMessages.logMessagePrefix, errorMsg);
    }

    public static void logInfoFlowSvc(String info) {
        JournalLogger.log(4, 90, 3, ServiceMockMessages.logMessagePrefix, info);
    }

    public static void logDebugFlowSvc(String message) {
        JournalLogger.log(4, 90, 5, ServiceMockMessages.logMessagePrefix, message);
    }

    public static void logTraceFlowSvc(String message) {
        JournalLogger.logDebugPlus(4, 4, 90, ServiceMockMessages.logMessagePrefix, message);
    }

    public static void logDebugPlusFlowSvc(int plus, String message) {
        JournalLogger.logDebugPlus(plus, 4, 90, ServiceMockMessages.logMessagePrefix, message);
    }

    /**
     * Set parameter to set the logger level
     * 
     * @param cursor
     */
    public static void setLogerLevel(IDataCursor cursor) {
        String level = (String) IDataUtil.get(cursor, "Level");
        IDataUtil.put(cursor, "Level", level);
        NSSvcCoverage.appendTempProperties("Level", level);
        IDataUtil.put(cursor, InstWrap.ename(IDataToken.Status), InstWrap.ename(IDataToken.Success));
    }

}
