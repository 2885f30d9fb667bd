/*
 * Drives TraceManager end to end through the files it reads and writes in the working directory:
 * each test first calls configure to write debugcfg.xml and copy the schema, builds one or more
 * TraceManager instances, makes logging calls, then reads back the text, XML, zip, console or
 * debugerror output. Tests share that working directory, so each deletes the output file it checks
 * before logging. The configuration mixes case and padding ("app", " Warn ", " point ", a padded
 * lower-case save type), so several assertions check trimmed, upper-cased values.
 */
package debuglog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/**
 * Runs in target/work (see pom.xml), where each test writes the configuration it needs.
 */
public class TraceManagerTest {

	/**
	 * Writes debugcfg.xml with modules APP (depth 2; INFO, WARN) and NET (depth 4; ERROR), object
	 * " point ", and copies the shipped schema beside it.
	 */
	static void configure(String saveType, String size, String location, boolean backup) throws Exception {
		// The log directory is created up front because the tests then write, delete or list files
		// inside it.
		Files.createDirectories(Path.of(location));
		// Tests run two levels below the project root, so ../../ reaches the schema shipped there.
		Files.copy(Path.of("../../debugschema.xsd"), Path.of("debugschema.xsd"), StandardCopyOption.REPLACE_EXISTING);
		// With oem 5, APP allows only INFO and WARN at depth 2 and NET allows only ERROR at depth
		// 4; the tests' expected line counts and filtering follow from these values.
		Files.writeString(Path.of("debugcfg.xml"),
				"<configurator xmlns=\"http://www.w3schools.com\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"http://www.w3schools.com debugschema.xsd\">"
				+ "<featureEnable>TRUE</featureEnable><oem>5</oem>"
				+ "<logfilesizeinmb>" + size + "</logfilesizeinmb>"
				+ "<logfilelocation>" + location + "</logfilelocation>"
				+ "<savetype> " + saveType.toLowerCase() + " </savetype>"
				+ "<backup location=\"" + location + "\" type=\"" + backup + "\"/>"
				+ "<msmobjects><object> point </object></msmobjects>"
				+ "<module name=\"app\"><depth>2</depth><tracetype>info</tracetype><tracetype> Warn </tracetype></module>"
				+ "<module name=\"NET\"><depth>4</depth><tracetype>ERROR</tracetype></module>"
				+ "</configurator>");
	}

	static List<String> lines(String file) throws Exception {
		return Files.readAllLines(Path.of(file));
	}

	@Test
	void logsConfiguredMessagesToTextAndContinuesAfterRestart() throws Exception {
		// A 1 MB limit keeps rotation out of this test.
		configure("TEXT", "1", "text", false);
		// Deleting first makes the line count below depend only on this test's calls.
		Files.deleteIfExists(Path.of("text/debuglog.txt"));
		TraceManager trace = new TraceManager();
		trace.log("café", " app ", "warn");
		// ERROR is not among APP's trace types and DB is not a configured module, so this and the
		// next call are expected to write nothing.
		trace.log("not configured".toCharArray(), "APP", "ERROR");
		trace.log("unknown module", "DB", "INFO");
		trace.log("second".toCharArray(), "NET", "error");
		// A second logger on the same file must append, which is why three lines, not one, are
		// expected.
		new TraceManager().log("third".getBytes(), "app", "INFO");

		List<String> log = lines("text/debuglog.txt");
		assertEquals(3, log.size());
		// The expected line ends with the module exactly as passed, spaces and case included,
		// while matching against APP still succeeded.
		assertTrue(log.get(0).endsWith("-----café---- app "), log.get(0));
		assertTrue(log.get(1).endsWith("-----second----NET"), log.get(1));
		assertTrue(log.get(2).endsWith("-----third----app"), log.get(2));
	}

	@Test
	void logsToXmlUnderMsmlogAndContinuesAfterRestart() throws Exception {
		configure("XML", "1", "xml", false);
		Files.deleteIfExists(Path.of("xml/debuglog.xml"));
		new TraceManager().log("first", "APP", "INFO");
		new TraceManager().log("second", "NET", "ERROR");

		String xml = Files.readString(Path.of("xml/debuglog.xml"));
		assertTrue(xml.contains("<MSMLOG>"), xml);
		// (?s) lets .* span newlines; both entries must sit in order inside a single MSMLOG
		// element, so the second logger adds before the closing tag rather than starting a new
		// document.
		assertTrue(xml.matches("(?s).*<log date=\"[^\"]+\" module=\"APP\">first</log>\\s*"
				+ "<log date=\"[^\"]+\" module=\"NET\">second</log>\\s*</MSMLOG>.*"), xml);
	}

	/**
	 * What the given calls print on standard output.
	 */
	static String console(Runnable calls) {
		// The real stream is kept so finally can restore it even when the calls throw; the
		// capturing stream auto-flushes so nothing is lost before reading.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			calls.run();
		} finally {
			System.setOut(out);
		}
		return seen.toString();
	}

	@Test
	void logsToConsole() throws Exception {
		configure("CONSOLE", "1", "console", false);
		TraceManager trace = new TraceManager();
		String seen = console(() -> {
			trace.log("on screen", "APP", "INFO");
			// DEBUG is not a trace type of APP, so this call must print nothing.
			trace.log("filtered", "APP", "DEBUG");
		});
		assertTrue(seen.trim().endsWith("-----on screen----APP"), seen);
		assertFalse(seen.contains("filtered"));
	}

	static class Point {
		int x = 3;
		String name = "abc";
	}

	@Test
	void logsConfiguredObjectToXml() throws Exception {
		configure("XML", "1", "object", false);
		Files.deleteIfExists(Path.of("object/debuglog.xml"));
		TraceManager trace = new TraceManager();
		// "Point" matches the configured " point " after trimming and case folding, so logging
		// succeeds; "Line" is not configured and returns false.
		assertTrue(trace.logObject(new Point(), "Point"));
		assertFalse(trace.logObject(new Point(), "Line"));

		String xml = Files.readString(Path.of("object/debuglog.xml"));
		// The module attribute is the class's binary name, with $ escaped for the regex, and the
		// body is that name followed by the field values in braces.
		assertTrue(xml.matches("(?s).*<MSMLOG>\\s*<log date=\"[^\"]+\" module=\"debuglog.TraceManagerTest\\$Point\">"
				+ "debuglog.TraceManagerTest\\$Point\\s*\\{x=3,name=abc}</log>\\s*</MSMLOG>.*"), xml);
	}

	@Test
	void rotatesTextLogIntoBackupZipOrOldCopy() throws Exception {
		// Runs once with backup on, expecting the rotated part zipped as backup1.zip, and once
		// with it off, expecting debuglog_old.txt.
		for (boolean backup : new boolean[] { true, false }) {
			String dir = "rotate-" + backup;
			configure("TEXT", "0.001", dir, backup);
			// Emptying the directory makes the first rotation produce backup1.zip and no older
			// file.
			for (File f : new File(dir).listFiles()) {
				f.delete();
			}
			TraceManager trace = new TraceManager();
			// 40 entries of about 49 bytes, so the log passes 0.001 MB once.
			StringBuilder expected = new StringBuilder();
			for (int i = 10; i < 50; i++) {
				trace.log("entry " + i, "APP", "INFO");
				// Only the part after the last five-dash separator is compared, since the prefix
				// before it varies per line.
				expected.append("entry " + i + "----APP\n");
			}
			String early;
			if (backup) {
				try (ZipInputStream zip = new ZipInputStream(new FileInputStream(dir + "/backup1.zip"))) {
					zip.getNextEntry();
					early = new String(zip.readAllBytes());
				}
			} else {
				early = Files.readString(Path.of(dir, "debuglog_old.txt"));
			}
			String late = Files.readString(Path.of(dir, "debuglog.txt"));
			// Both parts must be non-empty, proving a rotation really happened.
			assertFalse(early.isEmpty() || late.isEmpty());
			// Stripping each line up to its last "-----" leaves "entry N----APP"; the joined parts
			// must list entries 10 to 49 once each, in order, so rotation neither drops nor
			// repeats a line.
			assertEquals(expected.toString(), (early + late).replaceAll("(?m)^.*-----", ""));
		}
	}

	@Test
	void logsExceptionHeaderAndFramesToModuleDepth() throws Exception {
		configure("TEXT", "1", "exception", false);
		Files.deleteIfExists(Path.of("exception/debuglog.txt"));
		TraceManager trace = new TraceManager();
		// With APP at depth 2, the exception should yield a header line plus its first two stack
		// frames; the DB call adds nothing, giving three lines.
		Exception e = new Exception("boom");
		trace.log(e, " app ", "WARN");
		trace.log(e, "DB", "WARN");

		List<String> log = lines("exception/debuglog.txt");
		assertEquals(3, log.size());
		assertTrue(log.get(0).endsWith("----- app "), log.get(0));
		assertEquals(e.getStackTrace()[0].toString(), log.get(1));
		assertEquals(e.getStackTrace()[1].toString(), log.get(2));
	}

	@Test
	void readsAndValidatesTheConfiguration() throws Exception {
		configure("XML", "0.5", "read", true);
		// The default constructor and an explicit read from the XML file must yield the same
		// configuration.
		for (TraceManager trace : new TraceManager[] { new TraceManager(),
				new TraceManager(TraceConstants.READ_FROM_CONFIGXML, "5") }) {
			TraceConfigurator c = trace.getConfigurator();
			assertTrue(c.featureEnable);
			assertEquals("5", c.getOem());
			assertEquals(0.5, c.getLogFileSizeInMB());
			assertEquals("read", c.getLogFileLocation());
			assertEquals("XML", c.getSaveType());
			assertTrue(c.getLogbackup().isBackup());
			assertEquals("read", c.getLogbackup().getLoc());
			// The object " point " comes back trimmed and upper-cased.
			assertEquals(List.of("POINT"), c.getMsmObjects());
			ModuleParams app = (ModuleParams) c.getModules().get("APP");
			assertEquals(2, app.getDepth());
			assertEquals(List.of("INFO", "WARN"), app.getSeverity());
			assertEquals(4, ((ModuleParams) c.getModules().get("NET")).getDepth());
			assertEquals("MSM Debug Trace", trace.getInfo().getName());
			assertEquals("1.0", trace.getInfo().getVersion());
		}
	}

	@Test
	void writesConfigurationThatTheConfiguratorAndTheNextLoggerUse() throws Exception {
		configure("XML", "0.002", "written", false);
		Files.createDirectories(Path.of("logs"));
		TraceConfigurator c = new TraceManager().getConfigurator();
		Hashtable modules = new Hashtable();
		modules.put("NET", new ModuleParams(new ArrayList(List.of("DEBUG")), 4));
		// Arguments are oem 7, size 5 MB, location logs and save type CONSOLE; the existing backup
		// is reused, so its location stays "written".
		c.writeConfigurationXml(7, 5, "logs", "CONSOLE", c.getLogbackup(), new ArrayList(List.of("FOO")), modules);

		TraceManager next = new TraceManager();
		// Both the configurator that wrote the file and one freshly read from it must hold the new
		// values.
		for (TraceConfigurator read : new TraceConfigurator[] { c, next.getConfigurator() }) {
			assertTrue(read.featureEnable);
			assertEquals("7", read.getOem());
			assertEquals(5.0, read.getLogFileSizeInMB());
			assertEquals("logs", read.getLogFileLocation());
			assertEquals("CONSOLE", read.getSaveType());
			assertEquals("written", read.getLogbackup().getLoc());
			assertTrue(read.getMsmObjects().contains("FOO"));
			assertEquals(List.of("DEBUG"), ((ModuleParams) read.getModules().get("NET")).getSeverity());
		}
		// The fresh read must hold exactly FOO, while the writer was only checked to contain it.
		assertEquals(List.of("FOO"), next.getConfigurator().getMsmObjects());
		// NET now allows DEBUG and output goes to the console; the lower-case module and severity
		// still match.
		String seen = console(() -> next.log("rewritten", "net", "debug"));
		assertTrue(seen.trim().endsWith("-----rewritten----net"), seen);

		// Without modules, no empty module element is written.
		c.writeConfigurationXml(8, 5, "logs", "TEXT", c.getLogbackup(), new ArrayList(), new Hashtable());
		// Reading oem 8 back shows the file written with no modules or objects still loads.
		assertEquals("8", new TraceManager().getConfigurator().getOem());
	}

	@Test
	void keepsConfigurationInPreferencesAndLogsWithIt() throws Exception {
		// java.util.prefs.systemRoot points at target/work/prefs (pom.xml); Java uses it only
		// when it holds .systemPrefs.
		Files.createDirectories(Path.of("prefs/.systemPrefs"));
		// Backup is on in the XML, and the preference read below is expected to report it as on
		// too.
		configure("XML", "1", "fromxml", true);
		Files.createDirectories(Path.of("plogs"));
		Files.deleteIfExists(Path.of("plogs/debuglog.txt"));
		TraceConfigurator c = new TraceManager().getConfigurator();
		// Stores the configuration under key "42" with size 3 MB, location plogs and save type
		// TEXT, keeping the modules and objects read from XML.
		c.writeCfgToPreference("42", 3, "plogs", "TEXT", c.getModules(), c.getMsmObjects());

		TraceManager trace = new TraceManager(TraceConstants.READ_FROM_PREFERENCE, "42");
		TraceConfigurator read = trace.getConfigurator();
		assertTrue(trace.isFeatureEnable());
		assertEquals(3.0, read.getLogFileSizeInMB());
		assertEquals("TEXT", read.getSaveType());
		assertEquals(List.of("POINT"), read.getMsmObjects());
		assertEquals(2, ((ModuleParams) read.getModules().get("APP")).getDepth());
		assertTrue(read.getLogbackup().isBackup());
		trace.log("from prefs", "app", "warn");
		// A lower-case module and severity still match APP's WARN, and the line goes to the
		// location taken from preferences.
		assertTrue(lines("plogs/debuglog.txt").get(0).endsWith("-----from prefs----app"));
	}

	@Test
	void reportsMissingAndInvalidConfigurationInDebugerror() throws Exception {
		// With no configuration file, the save type stays null and logging returns false.
		Files.deleteIfExists(Path.of("debugcfg.xml"));
		TraceManager missing = new TraceManager();
		assertNull(missing.getConfigurator().getSaveType());
		assertFalse(missing.log("lost", "APP", "INFO"));

		configure("TEXT", "1", "invalid", false);
		String valid = Files.readString(Path.of("debugcfg.xml"));
		// A write that fails (no backup) leaves the configuration file as it was.
		new TraceManager().getConfigurator().writeConfigurationXml(6, 1, "invalid", "TEXT", null, new ArrayList(), new Hashtable());
		assertEquals(valid, Files.readString(Path.of("debugcfg.xml")));
		// Dropping the oem element is expected to make the file fail validation, leaving the save
		// type null.
		Files.writeString(Path.of("debugcfg.xml"), valid.replace("<oem>5</oem>", ""));
		TraceManager invalid = new TraceManager();
		assertNull(invalid.getConfigurator().getSaveType());
		invalid.exit();

		// debugerror in the working directory is expected to hold the parse failure, the schema
		// mismatch message and a NullPointerException.
		String errors = Files.readString(Path.of("debugerror"));
		assertTrue(errors.contains("Could not parse the file..."), errors);
		assertTrue(errors.contains("please check schema file against xml file"), errors);
		assertTrue(errors.contains("NullPointerException"), errors);
	}
}
