/*
 * Turns one generation's geometry into lumped network values and keeps its flow and pressure per
 * time slot. The constructor reads air viscosity and density from RLCParameters once, so those
 * must be set before any RLCData is built. It divides one airway's resistance and inertance by the
 * 2^level parallel airways and multiplies the compliance by that count. Both arrays then wait for
 * SolveTridiagonal to fill them step by step. Length, diameter, bifurcation and gravity are kept
 * exactly as given for the concentration solver to read.
 */
package rlc;

/**
 * One generation (level) of the symmetric airway tree: its 2^level airways in parallel, with the
 * flow and pressure of the whole generation over time. Lengths and diameters are in cm, angles in
 * degrees.
 */
public class RLCData {

	private double length;
	private double diameter;
	private double bifurcation;
	private double gravity;
	private double totalResistance;
	private double totalInertance;
	private double totalCompliance;
	private double[] flow;
	private double[] pressure;

	/**
	 * compliance is that of one airway (cm^5/dyn); slots is the number of time steps plus one.
	 */
	public RLCData(int level, double length, double diameter, double bifurcation, double gravity,
			double compliance, int slots) {
		this.length = length;
		this.diameter = diameter;
		this.bifurcation = bifurcation;
		this.gravity = gravity;
		// Level 2 gives 4.0, so resistance and inertance become a quarter of one airway's value
		// and compliance four times it.
		double airways = Math.pow(2.0, level);
		// Poiseuille resistance and inertance of one airway, divided over the parallel airways
		totalResistance = 128.0*RLCParameters.getAirViscosity()*length/(Math.PI*Math.pow(diameter, 4.0))/airways;
		totalInertance = 4.0*RLCParameters.getAirDensity()*length/(Math.PI*Math.pow(diameter, 2.0))/airways;
		totalCompliance = compliance*airways;
		flow = new double[slots];
		pressure = new double[slots];
	}

	public double getFlow(int step) {
		return flow[step];
	}

	public void setFlow(int step, double value) {
		flow[step] = value;
	}

	public double getPressure(int step) {
		return pressure[step];
	}

	public void setPressure(int step, double value) {
		pressure[step] = value;
	}

	public double getLength() {
		return length;
	}

	public double getDiameter() {
		return diameter;
	}

	public double getBifurcation() {
		return bifurcation;
	}

	public double getGravity() {
		return gravity;
	}

	public double getTotalResistance() {
		return totalResistance;
	}

	public double getTotalInertance() {
		return totalInertance;
	}

	public double getTotalCompliance() {
		return totalCompliance;
	}
}
