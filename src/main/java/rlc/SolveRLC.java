/*
 * Loads a properties file into RLCParameters and this class's static timestep and period, then
 * builds one RLCData per generation and breaks RLCConcData cells per generation. Each time step
 * calls SolveTridiagonal and then SolveConcentration on the shared arrays. A CSV table of every
 * slot and generation is then printed. Every setting is parsed before anything is built, so a
 * faulty file throws before any output.
 */
package rlc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads the settings, builds the airway tree, advances flow, pressure and aerosol concentration
 * through every time step and prints the results as CSV.
 */
public class SolveRLC {

	// time step and breathing period (s)
	public static double timestep;
	/**
	 * Public and static so other classes can read them; the SolveTridiagonal test sets them
	 * directly, and each run overwrites them.
	 */
	public static double period;

	public static void main(String[] args) {
		try {
			// With no argument the packaged settings are used; a settings fault prints only its
			// message and exits with status 1.
			run(args.length > 0 ? args[0] : null, System.out);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Runs the model on the settings file at path, or on the shipped rlc.properties when path is
	 * null. An unreadable file, a missing key or a value that is not a number throws
	 * IllegalArgumentException naming the file or the key.
	 */
	static void run(String path, PrintStream out) {
		Properties settings = new Properties();
		try (InputStream in = (path == null) ? SolveRLC.class.getResourceAsStream("/rlc.properties")
				: new FileInputStream(path)) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read settings file " + path);
		}
		RLCParameters.diameter = number(settings, "diameter");
		RLCParameters.conc = number(settings, "conc");
		RLCParameters.airViscosity = number(settings, "airViscosity");
		RLCParameters.airDensity = number(settings, "airDensity");
		RLCParameters.density = number(settings, "density");
		RLCParameters.gravity = number(settings, "gravity");
		RLCParameters.alveolarFlow = number(settings, "alveolarFlow");
		double compliance = number(settings, "compliance");
		timestep = number(settings, "timestep");
		period = number(settings, "period");
		// The cast truncates, so steps=5.9 runs 5 steps.
		int steps = (int)number(settings, "steps");
		int breaks = (int)number(settings, "breaks");
		// one value per generation, trachea first
		double[] length = numbers(settings, "length");
		double[] airwayDiameter = numbers(settings, "airwayDiameter");
		double[] bifurcation = numbers(settings, "bifurcation");
		double[] gravityAngle = numbers(settings, "gravityAngle");

		// One RLCData per generation and breaks cells per generation, each holding steps + 1 slots
		int generations = length.length;
		RLCData[] tree = new RLCData[generations];
		// Cells are laid out generation by generation: with breaks 5, generation 2 owns indices 10
		// to 14.
		RLCConcData[] cells = new RLCConcData[breaks*generations];
		for (int i = 0; i < generations; i++) {
			tree[i] = new RLCData(i, length[i], airwayDiameter[i], bifurcation[i], gravityAngle[i],
					compliance, steps + 1);
		}
		for (int k = 0; k < cells.length; k++) {
			cells[k] = new RLCConcData(steps + 1);
		}

		// SolveTridiagonal fills slot step + 1 from slot step, so slot 0 keeps the arrays' zero
		// start.
		for (int step = 0; step < steps; step++) {
			new SolveTridiagonal(tree, step, generations);
			new SolveConcentration(tree, cells, step, breaks, generations, timestep);
		}

		// concentration is the mean over the generation's cells
		out.println("time,generation,flow,pressure,concentration");
		// Rows are time-major, (steps + 1) × generations of them: 5 steps and 24 generations print
		// 144.
		for (int step = 0; step <= steps; step++) {
			for (int i = 0; i < generations; i++) {
				double conc = 0.0;
				for (int k = i*breaks; k < (i + 1)*breaks; k++) {
					conc += cells[k].getConc(step);
				}
				// Locale.ROOT keeps a dot as the decimal mark so commas only separate fields; step
				// 5 at timestep 0.001 prints time 0.005.
				out.printf(Locale.ROOT, "%g,%d,%g,%g,%g%n", step*timestep, i, tree[i].getFlow(step),
						tree[i].getPressure(step), conc/breaks);
			}
		}
	}

	private static double number(Properties settings, String key) {
		// A list is accepted here and only its first entry kept, so steps=5,6 reads as 5.
		return numbers(settings, key)[0];
	}

	private static double[] numbers(Properties settings, String key) {
		String value = settings.getProperty(key);
		if (value == null) {
			throw new IllegalArgumentException("missing setting " + key);
		}
		// Entries are trimmed after the split, so "1.0, 0.8" gives {1.0, 0.8}; an empty entry
		// fails parsing and the message quotes the whole value.
		String[] parts = value.split(",");
		double[] result = new double[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				result[i] = Double.parseDouble(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("setting " + key + " is not a number: " + value);
		}
		return result;
	}
}
