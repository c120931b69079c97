/*
 * Drives SolveConcentration over a 24-generation tree whose every generation and slot gets the
 * same preset flow. The tests then check the concentrations: aerosol reaches the trachea and
 * beyond, stays between 0 and the inlet value 1, falls downstream for larger particles and stays
 * finite at zero flow. A further test checks that impaction rises with particle diameter up to 1.
 * Each test calls run, which rewrites the shared RLCParameters and the cells field, so downstream
 * always reads the latest run.
 */
package rlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SolveConcentrationTest {

	private static final int GENERATIONS = 24;
	private static final int BREAKS = 5;

	private RLCConcData[] cells;

	// Runs the given number of steps on a 24-generation tree with the same total flow everywhere
	// and returns the last solver.
	private SolveConcentration run(double diameter, double flow, int steps) {
		RLCParameters.diameter = diameter;
		RLCParameters.conc = 1.0;
		RLCParameters.airViscosity = 1.81e-4;
		RLCParameters.airDensity = 1.205e-3;
		RLCParameters.density = 1.0;
		RLCParameters.gravity = 981;
		RLCData[] tree = new RLCData[GENERATIONS];
		for (int i = 0; i < GENERATIONS; i++) {
			// Length 10·0.8^i and diameter 1.8·0.8^i cm, so generation 2 is 6.4 cm long and 1.152
			// cm wide.
			tree[i] = new RLCData(i, 10.0*Math.pow(0.8, i), 1.8*Math.pow(0.8, i), 35, 45, 1e-8, steps + 1);
			for (int s = 0; s <= steps; s++) {
				tree[i].setFlow(s, flow);
			}
		}
		cells = new RLCConcData[GENERATIONS*BREAKS];
		for (int k = 0; k < cells.length; k++) {
			cells[k] = new RLCConcData(steps + 1);
		}
		// Stays null when steps is 0, since no solver is built.
		SolveConcentration solver = null;
		for (int step = 0; step < steps; step++) {
			solver = new SolveConcentration(tree, cells, step, BREAKS, GENERATIONS, 0.001);
		}
		return solver;
	}

	private double downstream(int steps) {
		double sum = 0.0;
		// Skips the first two generations' cells, indices 0 to 9 with five breaks, and sums the
		// other 110 at the given slot.
		for (int k = 2*BREAKS; k < cells.length; k++) {
			sum += cells[k].getConc(steps);
		}
		return sum;
	}

	@Test
	public void aerosolEntersAndStaysWithinTheInletConcentration() {
		run(1e-4, 300, 200);
		assertTrue(cells[0].getConc(200) > 0.5);
		assertTrue(downstream(200) > 1.0);
		for (RLCConcData cell : cells) {
			for (int s = 0; s <= 200; s++) {
				assertTrue(cell.getConc(s) >= 0.0 && cell.getConc(s) <= 1.0);
			}
		}
	}

	@Test
	public void largerParticleLeavesLessDownstream() {
		run(1e-4, 300, 200);
		double small = downstream(200);
		run(1e-3, 300, 200);
		assertTrue(downstream(200) < small);
	}

	@Test
	public void zeroFlowGivesFiniteValues() {
		run(1e-4, 0, 5);
		for (RLCConcData cell : cells) {
			assertTrue(Double.isFinite(cell.getConc(5)));
		}
	}

	@Test
	public void impactionGrowsWithDiameterWithinZeroAndOne() {
		SolveConcentration solver = run(1e-4, 300, 1);
		double theta = Math.toRadians(35);
		// The loop below passes the run's flow of 300 as the last argument; with 0.0 there,
		// impaction must be exactly 0.
		assertEquals(0.0, solver.calculateImpaction(1e-3, theta, Math.PI/4, 0.83, 1.22, 0.0), 0.0);
		double previous = 0.0;
		for (double dp : new double[] {1e-4, 5e-4, 1e-3, 2e-3, 4e-3}) {
			double impaction = solver.calculateImpaction(dp, theta, Math.PI/4, 0.83, 1.22, 300);
			// Strictly rising until it saturates at 1.0, after which equal values pass.
			assertTrue(impaction > previous || impaction == 1.0);
			assertTrue(impaction <= 1.0);
			previous = impaction;
		}
	}
}
