/*
 * Runs SolveRLC.run end to end on copies of the packaged rlc.properties written to temporary
 * files. One copy, cut to 5 steps, checks the CSV layout and that aerosol reaches the trachea but
 * not the last generation. Other copies, with a removed or a non-numeric key, and a path that does
 * not exist check the exact IllegalArgumentException messages.
 */
package rlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.Test;

public class SolveRLCTest {

	private static Properties shipped() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = SolveRLC.class.getResourceAsStream("/rlc.properties")) {
			settings.load(in);
		}
		return settings;
	}

	private static String write(Properties settings) throws IOException {
		// deleteOnExit removes the file when the JVM ends.
		File file = File.createTempFile("rlc", ".properties");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, null);
		}
		return file.getPath();
	}

	@Test
	public void runPrintsTheTable() throws IOException {
		Properties settings = shipped();
		settings.setProperty("steps", "5");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SolveRLC.run(write(settings), new PrintStream(out));

		// \R splits on any line ending, so the platform's newline does not matter.
		String[] rows = out.toString().split("\\R");
		assertEquals("time,generation,flow,pressure,concentration", rows[0]);
		// Header plus 6 slots × 24 generations, which holds only while the packaged file lists 24
		// generations.
		assertEquals(1 + 6*24, rows.length);
		// step 5: the trachea holds aerosol, the last generation is still clean
		String[] first = rows[1 + 5*24].split(",");
		// Row 1 + 5·24 = 121 is generation 0 at slot 5, and row 144 is generation 23 at the same
		// slot.
		String[] last = rows[6*24].split(",");
		assertEquals(0.005, Double.parseDouble(first[0]), 1e-12);
		assertEquals("23", last[1]);
		assertTrue(Double.parseDouble(first[4]) > 0.0);
		assertEquals(0.0, Double.parseDouble(last[4]), 1e-12);
	}

	@Test
	public void settingsFaultsAreNamed() throws IOException {
		Properties settings = shipped();
		settings.remove("period");
		assertFault(write(settings), "missing setting period");
		settings = shipped();
		settings.setProperty("steps", "many");
		assertFault(write(settings), "setting steps is not a number: many");
		assertFault("no/such/file", "cannot read settings file no/such/file");
	}

	private static void assertFault(String path, String message) {
		try {
			SolveRLC.run(path, new PrintStream(new ByteArrayOutputStream()));
			// Reached only if run returned normally, which fails the test.
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
