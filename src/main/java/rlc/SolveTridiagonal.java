package rlc;

/**
 * Advances every node by one time step, solving the coupled flow and pressure system inside the
 * constructor. The object keeps no state.
 */
public class SolveTridiagonal {
	
	public SolveTridiagonal(RLCData[] nodeDataArray, int step, int noa) {

		double[] flow = new double[noa];
		double[] pressure = new double[noa];
		// Unknowns are interleaved: index 2k holds the flow of node k and 2k+1 its pressure. For
		// example, noa=3 gives 6 unknowns.
		double[] f = new double[(2*noa)];
		double[] rightTerm = new double[(2*noa)];
		double[] lowerDiag = new double[(2*noa)];
		double[] mainDiag = new double[(2*noa)];
		double[] upperDiag = new double[(2*noa)];

		// Read in the array of current values
		for (int i = 0; i < noa; i++) {
			flow[i] = nodeDataArray[i].getFlow(step);
			pressure[i] = nodeDataArray[i].getPressure(step);
		}

		// Get the alveolar flow, but only for the last node (alveolar
		// compartment)
		double alvFc = RLCParameters.getAlveolarFlow();
		// Calculate the new current value with a sine function (f(t)=Asin(wt))
		double t = step * SolveRLC.timestep;
		double flowCurrent_Alv = alvFc
				* Math.sin((2 * Math.PI * t) / SolveRLC.period);

		////////////////////////////////////////////////////////////////////////////////////
		// Right hand side information
		////////////////////////////////////////////////////////////////////////////////////
		for (int i = 0; i < ((2 * noa) - 1); i = i + 2) {
			rightTerm[i] = (nodeDataArray[i / 2].getTotalInertance() * flow[i / 2])
					/ SolveRLC.timestep;
		}
		for (int i = 1; i < (2 * noa); i = i + 2) {
			rightTerm[i] = (nodeDataArray[(i - 1) / 2].getTotalCompliance() * pressure[(i - 1) / 2])
					/ SolveRLC.timestep;
		}
		// Update the right hand side with the inlet condition (fixed flow)
		// and the alveolar flow at the last node
		rightTerm[0] = rightTerm[0] - (-0.0);
		// The last pressure row takes the sinusoidal alveolar flow as a source term.
		rightTerm[((2 * noa) - 1)] = rightTerm[((2 * noa) - 1)]
				- (flowCurrent_Alv);

		////////////////////////////////////////////////////////////////////////////////////
		// Matrix coefficients
		////////////////////////////////////////////////////////////////////////////////////
		// Lower diagonal
		for (int i = 0; i < (2 * noa); i++) {
			lowerDiag[i] = -1;
		}
		// Upper diagonal
		for (int i = 0; i < (2 * noa); i++) {
			upperDiag[i] = 1;
		}
		// Main diagonal
		for (int i = 0; i < ((2 * noa) - 1); i = i + 2) {
			mainDiag[i] = nodeDataArray[i / 2].getTotalResistance()
					+ ((nodeDataArray[i / 2].getTotalInertance()) / SolveRLC.timestep);
		}

		for (int i = 1; i < (2 * noa); i = i + 2) {
			mainDiag[i] = (nodeDataArray[(i - 1) / 2].getTotalCompliance())
					/ SolveRLC.timestep;
		}

		////////////////////////////////////////////////////////////////////////////////////
		// Run the tridiagonal solver: algorithm is standard tridiagonal
		////////////////////////////////////////////////////////////////////////////////////
		for (int i = 1; i < (2 * noa); i++) {
			// Elimination runs without pivoting, so every reduced main-diagonal entry must stay
			// nonzero. lowerDiag[0] and upperDiag[2*noa-1] are never read.
			double m = lowerDiag[i] / mainDiag[i - 1];
			mainDiag[i] = mainDiag[i] - (m * upperDiag[i - 1]);
			rightTerm[i] = rightTerm[i] - (m * rightTerm[i - 1]);
		}

		// Last value
		f[((2 * noa) - 1)] = rightTerm[((2 * noa) - 1)] / mainDiag[((2 * noa) - 1)];

		for (int i = ((2 * noa) - 2); i >= 0; i--) {
			f[i] = (rightTerm[i] - (upperDiag[i] * f[i + 1])) / mainDiag[i];
		}

		// Now copy the new result to the actual result array (flows and
		// pressures)
		for (int i = 0; i < ((2 * noa) - 1); i = i + 2) {
			flow[i / 2] = f[i];
		}

		for (int i = 1; i < (2 * noa); i = i + 2) {
			pressure[(i - 1) / 2] = f[i];
		}

		for (int i = 0; i < noa; i++) {
			// Results are written to step+1, so each node needs storage for the next step.
			nodeDataArray[i].setFlow(step + 1, flow[i]);
			nodeDataArray[i].setPressure(step + 1, pressure[i]);
		}

	}
}
