/*
 * Checks one SolveTridiagonal step on a 3-generation tree with hand-set flow and pressure at slot
 * 30. Each generation's new values must satisfy two equations. The pressure drop equals resistance
 * times flow plus inertance times its change per dt. Compliance times the pressure change per dt
 * equals inflow minus the next generation's flow. Pressure above the trachea is 0, and flow below
 * the last generation is the sinusoidal alveolar flow.
 */
package rlc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolveTridiagonalTest {

	@Test
	public void stepSatisfiesTheNetworkEquations() {
		RLCParameters.airViscosity = 1.81e-4;
		RLCParameters.airDensity = 1.205e-3;
		RLCParameters.alveolarFlow = 400;
		SolveRLC.timestep = 0.01;
		SolveRLC.period = 4;
		int step = 30;
		double dt = SolveRLC.timestep;
		RLCData[] tree = new RLCData[3];
		for (int k = 0; k < 3; k++) {
			// step + 2 slots so that index step + 1 exists.
			tree[k] = new RLCData(k, 1.0 + k, 0.5, 35, 45, 1e-3, step + 2);
			tree[k].setFlow(step, 10.0*(k + 1));
			tree[k].setPressure(step, -2.0*k);
		}
		new SolveTridiagonal(tree, step, 3);

		// Uses slot 30, not 31: 400·sin(2π·30·0.01/4) = 400·sin(0.15π) ≈ 181.6.
		double alveolar = 400*Math.sin(2*Math.PI*step*dt/4);
		for (int k = 0; k < 3; k++) {
			double q = tree[k].getFlow(step + 1);
			double p = tree[k].getPressure(step + 1);
			double upstream = (k == 0) ? 0.0 : tree[k - 1].getPressure(step + 1);
			double downstream = (k == 2) ? alveolar : tree[k + 1].getFlow(step + 1);
			assertEquals(upstream - p, tree[k].getTotalResistance()*q
					+ tree[k].getTotalInertance()*(q - tree[k].getFlow(step))/dt, 1e-9);
			assertEquals(tree[k].getTotalCompliance()*(p - tree[k].getPressure(step))/dt, q - downstream, 1e-9);
		}
	}
}
