/*
 * Tests the coverage metadata file, the journal logger and the diagnostic log. Each test gets a
 * fresh temp directory as java.io.tmpdir, so temp properties written in one test do not reach the
 * next, and System.out and System.err are captured in console. Behaviour that is fixed once per
 * JVM, such as the journal setup and the debug switch read from the environment, is tested in
 * child JVMs that rerun this class's main.
 */
package wm.bci.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.ps.serviceMock.ServiceMockMessages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingTest {
	/**
	 * The child JVMs always get this set to "true". The in-process diagnostic test is skipped when
	 * the running JVM has it, because debug lines would then appear.
	 */
	private static final String DEBUG_VAR = "SAG_IS_CONFIG_SERVICEMOCK_DEBUG";

	@TempDir
	Path dir;

	private final String tmpdir = System.getProperty("java.io.tmpdir");
	private final PrintStream out = System.out;
	private final PrintStream err = System.err;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();

	@BeforeEach
	void tempDirAndConsole() {
		System.setProperty("java.io.tmpdir", dir.toString());
		System.setOut(new PrintStream(console, true));
		System.setErr(new PrintStream(console, true));
	}

	@AfterEach
	void restore() {
		System.setProperty("java.io.tmpdir", tmpdir);
		System.setOut(out);
		System.setErr(err);
	}

	/** The part a child JVM plays: Jurno is one per JVM and the debug switch comes from its environment. */
	public static void main(String[] args) {
		// In debug mode, with the environment switch that child sets, a debug line is expected to
		// reach WmServiceMockDiag.log in the given directory.
		if (args[0].equals("debug")) {
			ServerJurno.init(new File(args[1]), new String[0]);
			ServerJurno.logDebug("debug {0}", "line");
			return;
		}
		// Attaches two handlers to stderr: one with the default line format, and one whose
		// formatter prints "custom " followed by the message.
		Jurno.attachStreamHandler(System.err);
		Jurno.attachStreamHandler(System.err, new Formatter() {
			@Override
			public String format(LogRecord record) {
				return "custom " + record.getMessage() + "\n";
			}
		});
		Logger logger = Jurno.logger();
		logger.info("info line");
		logger.warning("warning line");
		// The handlers are flushed before main returns so buffered lines reach the output file
		// before the JVM exits.
		for (Handler handler : logger.getHandlers()) {
			handler.flush();
		}
	}

	private String child(String... args) throws IOException, InterruptedException {
		File output = dir.resolve("child.out").toFile();
		// Uses the same java binary and class path as this JVM. -Djava.io.tmpdir points the child
		// at the temp properties this test wrote.
		ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.io.tmpdir=" + dir, "-cp", System.getProperty("java.class.path"), LoggingTest.class.getName());
		builder.command().addAll(Arrays.asList(args));
		builder.environment().put(DEBUG_VAR, "true");
		// stderr is merged into stdout and both go to child.out; a nonzero exit code fails the
		// test.
		builder.redirectErrorStream(true).redirectOutput(output);
		assertEquals(0, builder.start().waitFor());
		return read(output.toPath());
	}

	private static String read(Path file) throws IOException {
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(file));
	}

	@Test
	void metadataFileKeepsEarlierKeys() {
		Properties given = new Properties();
		given.setProperty("a", "given");
		given.setProperty("b", "given");
		// With no temp file written yet, loadMetadata is expected to give back the given keys. A
		// copy is passed so that given stays unchanged for the second half.
		assertEquals(given, NSSvcCoverage.loadMetadata((Properties) given.clone()));

		NSSvcCoverage.appendTempProperties("a", "1");
		NSSvcCoverage.appendTempProperties("c", "3");
		assertEquals(dir.resolve("tempBCIProperties").toFile(), NSSvcCoverage.tempPropFile());
		// Keys from the temp file win over the given ones: a becomes 1, b stays "given" and c is
		// added.
		Properties loaded = NSSvcCoverage.loadMetadata(given);
		assertEquals("1", loaded.getProperty("a"));
		assertEquals("given", loaded.getProperty("b"));
		assertEquals("3", loaded.getProperty("c"));
	}

	@Test
	void jurnoRunsAtTheStoredLevelIntoItsLogFile() throws Exception {
		IData pipeline = IDataFactory.create();
		IDataUtil.put(pipeline.getCursor(), "Level", "WARNING");
		ServerJurno.setLogerLevel(pipeline.getCursor());
		assertEquals("Success", IDataUtil.getString(pipeline.getCursor(), "Status"));
		// The level given in the pipeline is stored in the metadata, so the child JVM starts at
		// WARNING.
		assertEquals("WARNING", NSSvcCoverage.loadMetadata(null).getProperty("Level"));
		NSSvcCoverage.appendTempProperties(NSSvcCoverage._keyServerLogDir, dir.toString());

		NSSvcCoverage.appendTempProperties(NSSvcCoverage._keyAddSystemStreamHandler, "true");
		String console = child("jurno");
		// A journal line is a number, the class, the method, a date and the message, joined by
		// "::".
		String line = "\\d+::wm\\.bci\\.internal\\.LoggingTest::main::\\w{3} \\w{3} .+ \\d{4}::warning line";
		String file;
		try (Stream<Path> logs = Files.list(dir)) {
			file = read(logs.filter(p -> p.getFileName().toString().matches("wmservicemock\\.0\\.0\\.log"))
					.findFirst().get());
		}
		// The file holds only the warning line, because the info line is below the WARNING level.
		assertTrue(file.matches(line + "\n"), file);
		// Two matching console lines are expected: one from the system stream handler that the
		// "true" flag adds, and one from the default-format handler that main attaches.
		assertEquals(2, Stream.of(console.split("\n")).filter(l -> l.matches(line)).count(), console);
		assertTrue(console.contains("custom warning line\n"), console);
		assertFalse(console.contains("info line"), console);

		// With "TRUE", only one line is expected, so only the exact lowercase value adds the
		// system stream handler.
		NSSvcCoverage.appendTempProperties(NSSvcCoverage._keyAddSystemStreamHandler, "TRUE");
		console = child("jurno");
		assertEquals(1, Stream.of(console.split("\n")).filter(l -> l.matches(line)).count(), console);
	}

	@Test
	void diagnosticLogGoesToFileConsoleOrBoth() throws IOException {
		assumeFalse("true".equalsIgnoreCase(System.getenv(DEBUG_VAR)));
		Path log = dir.resolve("WmServiceMockDiag.log");
		// An unknown flag and a -log with no value are expected to send the log to the file only,
		// with nothing on the console.
		ServerJurno.init(dir.toFile(), new String[] { "-x", "-log" });
		ServerJurno.logCritical("critical {0}", "c");
		ServerJurno.logError("error {0}", "e");
		ServerJurno.logWarning("warning {0}", "w");
		ServerJurno.logInfo("info {0}", "i");
		ServerJurno.logDebug("debug {0}", "d");
		ServerJurno.logError(new IllegalStateException("broken"));
		// Braces in an exception message are printed as they are, not read as a MessageFormat
		// placeholder.
		ServerJurno.logError(new IllegalStateException("can't {parse}"));
		String file = read(log);
		assertTrue(file.matches("(?s).*\\[ISS\\.0090\\.0001\\] critical c\n.*error e\n.*warning w\n.*info i\n.*"), file);
		assertFalse(file.contains("debug"), file);
		assertTrue(file.contains("broken\n java.lang.IllegalStateException: broken\n\tat wm.bci.internal.LoggingTest"), file);
		assertTrue(file.contains("] can't {parse}\n java.lang.IllegalStateException: can't {parse}\n"), file);
		assertEquals("", console.toString());

		// Both argument sets are expected to log to the console only. The set that starts with
		// "-log -" also writes no file, even though it is followed by "-log both".
		for (String[] args : new String[][] { { "-log", "none" }, { "-log", "-", "-log", "both" } }) {
			// The file is deleted before each init to show it is not created, and recreated
			// afterwards so the next delete succeeds.
			Files.delete(log);
			ServerJurno.init(dir.toFile(), args);
			ServerJurno.logInfo("console {0}", args[1]);
			assertFalse(Files.exists(log));
			assertTrue(console.toString().contains("] console " + args[1] + "\n"), console.toString());
			Files.createFile(log);
		}

		ServerJurno.init(dir.toFile(), new String[] { "-log", "both" });
		ServerJurno.logInfo("both");
		assertTrue(read(log).endsWith("] both\n"));
		assertTrue(console.toString().endsWith("] both\n"));

		// A log directory that does not exist is expected to print "Unable to write to logs" and
		// fall back to the console.
		ServerJurno.init(dir.resolve("missing").toFile(), new String[0]);
		ServerJurno.logInfo("fallback");
		assertTrue(console.toString().contains("Unable to write to logs"));
		assertTrue(console.toString().endsWith("] fallback\n"));
	}

	@Test
	void debugLinesNeedTheDebugSwitch() throws Exception {
		// The child has the debug variable set, so the debug line is expected in the file, unlike
		// in the in-process run.
		child("debug", dir.toString());
		assertTrue(read(dir.resolve("WmServiceMockDiag.log")).endsWith("] debug line\n"));
	}

	@Test
	void flowServiceMessagesReachTheJournalWithThePrefix() {
		ServerJurno.logCriticalFlowSvc("m1");
		ServerJurno.logErrorFlowSvc("m2");
		ServerJurno.logInfoFlowSvc("m3");
		ServerJurno.logDebugFlowSvc("m4");
		ServerJurno.logTraceFlowSvc("m5");
		ServerJurno.logDebugPlusFlowSvc(2, "m6");
		// All six levels, including debug, trace and the numbered debug-plus level, are expected
		// on the console with the prefix.
		assertEquals(6, Stream.of(console.toString().split("\n"))
				.filter(l -> l.contains(ServiceMockMessages.logMessagePrefix + " m")).count(), console.toString());
	}
}
