/*
 * Stores one cell's aerosol concentration per time slot in a fixed array indexed by step, so any
 * slot never written stays 0.
 */
package rlc;

/**
 * The aerosol concentration of one cell of an airway generation over time. It starts at 0: the
 * lung holds clean air.
 */
public class RLCConcData {

	private double[] conc;

	public RLCConcData(int slots) {
		conc = new double[slots];
	}

	public double getConc(int step) {
		return conc[step];
	}

	public void setConc(int step, double value) {
		conc[step] = value;
	}
}
