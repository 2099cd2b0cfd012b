package wm.bci.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/*** 
 * 
 * Instead of complicated logging framework in place, keeping it more simple.
 * I am constructing just a singleton that would have to give a logger instance.
 *
 */
public class Jurno {
	/**
	 * Set once, by the first call to _jurno(). Later calls return the same instance.
	 */
	private static Jurno jurno;
	private Properties metadata;
	
	private Jurno(){
		try {
			metadata = new Properties();
			// Metadata must be loaded before any handler is attached, because the file handler
			// reads the log directory from it and the stream flag is read right after.
			NSSvcCoverage.loadMetadata(metadata);
			attachFileHandler();
			// Only the exact string "true" adds a System.out handler. Anything else, or a missing
			// key, leaves it off.
			if ( Boolean.TRUE.toString().equals( metadata.getProperty(NSSvcCoverage._keyAddSystemStreamHandler, "false")) ){
				attachStreamHandler( System.out );
			}
		}catch(SecurityException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized Jurno _jurno() {
		if (jurno == null) {
			jurno = new Jurno();
			// The level is applied after construction, so handlers may already be attached. An
			// unknown level name makes Level.parse throw IllegalArgumentException. The default is
			// INFO.
			LOGGER.setLevel(Level.parse(jurno.metadata.getProperty( NSSvcCoverage.IKEY_LEVEL, Level.INFO.getName() )));
		}
		return jurno;
	}
	
	private final static Logger LOGGER = Logger.getLogger(Jurno.class.getName());
	/**
	 * Calling _jurno() first ensures the handlers are attached before the logger is handed out.
	 */
	public static Logger logger() { _jurno(); return LOGGER; } //return same 
	
	
	public void attachConsoleHandler() {
		Handler handlerObj = new ConsoleHandler();
		handlerObj.setFormatter(new LogFormatter());
		LOGGER.addHandler(handlerObj);
		// Turning off parent handlers stops records from also reaching the root logger's console
		// output.
		LOGGER.setUseParentHandlers(false);
	}
	
	
	/***
	 * Let callers externalize attaching Stream handlers.
	 */
	public static Logger attachStreamHandler(final OutputStream os) {
		return attachStreamHandler(os, new LogFormatter());
	}
	
	/***
	 * Let callers externalize Stream handlers with both OutputStream and Formatter.
	 */
	public static Logger attachStreamHandler(final OutputStream os, final Formatter formatter) {
		// Each record is flushed at once, as StreamHandler itself only flushes on close.
		Handler handlerObj = new StreamHandler(os, formatter) {
			@Override
			public synchronized void publish(LogRecord record) {
				super.publish(record);
				flush();
			}
		};
		LOGGER.addHandler(handlerObj);
		LOGGER.setUseParentHandlers(false);
		return LOGGER;
	}
	
	private void attachFileHandler() {
		// If the key is absent, logDir is empty, and the file pattern below resolves against the
		// filesystem root.
		File logDir = new File(metadata.getProperty(NSSvcCoverage._keyServerLogDir, ""));
		
		Handler fileHandler;
		try {
			/*** log-size of 2MB rolling over 5 files, appending to existing logs.*/
			fileHandler = new FileHandler(logDir + File.separator + "wmservicemock.%u.%g.log", 2000000 , 5, true);
			fileHandler.setFormatter( new LogFormatter() );
			LOGGER.addHandler(fileHandler);
			LOGGER.setUseParentHandlers(false);
		} catch (SecurityException | IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	//inner class formatter: thread id, class, method, date and message in one line, separated by "::".
	static class LogFormatter extends Formatter {
		@Override
		public String format(LogRecord record) {
			StringBuilder line = new StringBuilder();
			
			// Produces one line such as "12::a.B::run::<date>::text". The raw message is used, so
			// {0} parameters are not substituted.
			line.append(record.getThreadID()).append(NSSvcCoverage.SEPARATOR_COLONS)
			.append(record.getSourceClassName()).append(NSSvcCoverage.SEPARATOR_COLONS)
			.append(record.getSourceMethodName()).append(NSSvcCoverage.SEPARATOR_COLONS)
			.append(new Date(record.getMillis())).append(NSSvcCoverage.SEPARATOR_COLONS)
			.append(record.getMessage())
			.append("\n");
			
			return line.toString();
		}
	}
	
	
}
