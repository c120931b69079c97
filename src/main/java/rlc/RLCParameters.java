/*
 * Holds the physical settings as package-wide static fields, so every run and test shares one set.
 * Whatever wrote them last, SolveRLC.run or a test, decides what RLCData and the solvers see, and
 * reading a field before any write gives 0.0.
 */
package rlc;

/**
 * The physical settings that the solvers read, in CGS units. SolveRLC fills them from the
 * settings file.
 */
public class RLCParameters {

	// particle diameter (cm)
	static double diameter;
	// aerosol concentration at the inlet
	static double conc;
	// air viscosity (poise)
	static double airViscosity;
	// air density (g/cm^3)
	static double airDensity;
	// particle density (g/cm^3)
	static double density;
	// gravitational acceleration (cm/s^2)
	static double gravity;
	// amplitude of the sinusoidal alveolar flow (cm^3/s)
	static double alveolarFlow;

	public static double getDiameter() {
		return diameter;
	}

	public static double getConc() {
		return conc;
	}

	public static double getAirViscosity() {
		return airViscosity;
	}

	public static double getAirDensity() {
		return airDensity;
	}

	public static double getDensity() {
		return density;
	}

	public static double getGravity() {
		return gravity;
	}

	/**
	 * SolveTridiagonalTest expects the last generation's outflow to be this amplitude times
	 * sin(2π·time/period).
	 */
	public static double getAlveolarFlow() {
		return alveolarFlow;
	}
}
