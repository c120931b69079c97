/*
 * Advances particle concentration by one time step through a branching airway-like tree, where
 * each level is split into `breaks` cells. The constructor does all the work. For each cell it
 * reads flow, geometry and the concentration at `step` from `tree` and `treeConc`, and combines
 * diffusion, sedimentation, impaction and interception losses into one efficiency. It then builds
 * a tridiagonal implicit transport system and solves it with a forward sweep and back
 * substitution. The results are written into `treeConc` at `step+1`. Physical constants come from
 * the static getters of `RLCParameters`.
 */
package rlc;

public class SolveConcentration {

	/**
	 * Building an instance is the whole computation. It reads time index `step` and writes
	 * `step+1` in every `treeConc` entry, and `dt` scales every rate term.
	 */
	public SolveConcentration(RLCData[] tree, RLCConcData[] treeConc, int step, int breaks, int generations, double dt) {
		
		// N is the total cell count. Rows N-1 and N-2 are both read later, so N must be at least
		// 2.
		int N = breaks*generations;
		double Q[] = new double [N];
		double C[] = new double [N];
		double D[] = new double [N];
		double S[] = new double [N];
		double I[] = new double [N];
		double Imp[] = new double [N];
		double A[] = new double [N];
		double V[] = new double [N];
		double L[] = new double [N];
		double eff[] = new double [N];
		double dl[] = new double [N];
		double dm[] = new double [N];
		double du[] = new double [N];
		double B[] = new double [N];
		double ptld[] = new double [N];
		double ptbd[] = new double [N];
		double newdata[] = new double [N];
		
		// `diam` is the particle diameter passed as `dp` to every efficiency method, and
		// `inletConc` feeds the boundary term of cell 0.
		double diam = RLCParameters.getDiameter();
		double inletConc = RLCParameters.getConc();
		// The writes below reach index 23, so generations must be at least 24 or this throws
		// ArrayIndexOutOfBoundsException.
		double diameters[] = new double[generations];
		diameters[0] = 250.0; 
		diameters[1] = 124.4;
		diameters[2] = 62.08;
		diameters[3] = 31.02;
		diameters[4] = 15.51;
		diameters[5] = 7.749; 
		diameters[6] = 3.873;
		diameters[7] = 1.935;
		diameters[8] = 0.967;
		diameters[9] = 0.4832;
		diameters[10] = 0.2414; 
		diameters[11] = 0.1206;
		diameters[12] = 0.06021;
		diameters[13] = 0.03006;
		diameters[14] = 0.015;
		diameters[15] = 0.00748; 
		diameters[16] = 0.003727;
		diameters[17] = 0.001855;
		diameters[18] = 0.0009166;
		diameters[19] = 0.000448;
		diameters[20] = 0.0002114; 
		diameters[21] = 0.00009603;
		diameters[22] = 0.00003977;
		diameters[23] = 0.00001892;
		
		for(int k = 0; k < (N); k++) {
			// Cells are grouped by level, each holding breaks consecutive cells. For example,
			// breaks = 10 and k = 23 gives level 2. So tree needs generations entries and treeConc needs N.
			int level = k/breaks;
			int level_up = level - 1;
			double dup = 0.0;
			double Qup = 0.0;
			double gravity = 0.0;
			double branch = 0.0;
			
			// flow is split evenly between the 2^level branches of a level
			Q[k] = tree[level].getFlow(step);
			// For example, a level-3 flow of 8 becomes 1 per branch.
			Q[k] = Q[k]/Math.pow(2.0, level);
			// The floor keeps the velocity `Q/A` nonzero, because the efficiency methods divide by
			// it.
			if(Q[k] <= 0) Q[k] = 1e-6;
			C[k] = treeConc[k].getConc(step);
			// Cell 0 always takes the inlet concentration, ignoring what `treeConc` stored for it.
			if(k == 0) {
				C[k] = RLCParameters.getConc();
			}
			double l = tree[level].getLength();
			double d = tree[level].getDiameter();
			// Level 0 has no parent, so `dup` and `Qup` stay 0; impaction, their only user, is
			// skipped at level 0.
			if(level_up >= 0) {
				dup = tree[level_up].getDiameter();
				Qup = tree[level_up].getFlow(step)/Math.pow(2.0, level_up);
			}
			branch = (Math.PI/180)*tree[level].getBifurcation();
			
			// For example, a stored angle of 90 degrees gives 0, and 0 degrees gives pi/2, which
			// makes sedimentation return 0.
			gravity = (Math.PI/2) - (Math.PI/180)*tree[level].getGravity();
			
			D[k] = calculateDiffusion(diam, Q[k], l, d);
			S[k] = calculateSedimentation(diam,Q[k], l, d, gravity);
			// Impaction applies only to the first cell of each non-root level, at k = breaks,
			// 2*breaks, and so on.
			if(level > 0 && (k % breaks) == 0)
				Imp[k] = calculateImpaction(diam, branch, gravity, d, dup, Qup);
			else
				Imp[k] = 0.0;
			I[k] = calculateInterception(diam);
			
			// Treats the mechanisms as independent survival fractions, so D=0.1 and S=0.2 with the
			// others 0 give 1 - 0.9*0.8 = 0.28.
			eff[k] = 1.0 - (1.0-D[k])*(1.0-S[k])*(1.0-Imp[k])*(1.0-I[k]);
			
			// `V` uses the full branch length `l`, while `L` is one cell's length.
			L[k] = l/breaks;
			A[k] = Math.PI*Math.pow(d,2.0)/4.0;
			V[k] = A[k]*l;
			double c = 4.045744e-14*calculateSlip(diam)/(3.0*Math.PI*RLCParameters.getAirViscosity()*diam);
			// `dl`, `dm` and `du` are the lower, main and upper diagonals for upwind advection
			// plus a diffusion term of strength `c`; each row sums to exactly 1, so a uniform
			// field maps to itself.
			dl[k] = -(Q[k]/A[k]*1/L[k] + c/Math.pow(L[k], 2.0))*dt;
			dm[k] = 1.0 + (Q[k]/A[k]*(1/L[k])+2.0*c/Math.pow(L[k],2.0))*dt;
			du[k] = -c*dt/Math.pow(L[k],2.0);
			// The right-hand side is the current concentration reduced by the fraction eff*Q*dt/V
			// lost in one step.
			B[k] = (1.0 - eff[k]*Q[k]*dt/V[k])*C[k];
			
		}
		
		// Cell 0 has no left neighbour inside the system, so its known inlet contribution moves
		// onto the right-hand side.
		B[0] = B[0] - dl[0]*inletConc;
		
		// The last row's coefficients and right-hand side are replaced with values built from row
		// N-2.
		dl[N-1] = dm[N-2]/dl[N-2] + 4.0;
		dm[N-1] = du[N-2]/dl[N-2] - 3.0;
		B[N-1] = B[N-2]/dl[N-2];
		
		// forward sweep of the tridiagonal solve
		for(int i = 0; i < N; i++) {
			if(i == 0) {
				ptld[i] = du[i]/dm[i];
				ptbd[i] = B[i]/dm[i];
			}
			else {
				ptld[i] = du[i]/(dm[i] - ptld[i-1]*dl[i]);
				ptbd[i] = (B[i] - ptbd[i-1]*dl[i])/(dm[i] - ptld[i-1]*dl[i]);
			}
			
		}
		
		// back substitution, negative concentrations are clipped to zero
		newdata[N-1] = ptbd[N-1];
		if(newdata[N-1] < 0) newdata[N-1] = 0;
		treeConc[N-1].setConc(step+1,newdata[N-1]);
		
		// Each cell uses the already clipped value of cell i+1, so a clip to zero carries into the
		// cells upstream.
		for(int i = N-2; i >= 0; i--) {
			newdata[i] = ptbd[i] - ptld[i]*newdata[i+1];
			if(newdata[i] < 0) newdata[i] = 0;
			treeConc[i].setConc(step+1, newdata[i]);
		}
		
	}
	
	/**
	 * Returns 1 + (2*lambda/d)*(alpha + beta*exp(-gamma*d/(2*lambda))), with d equal to dp times
	 * 1e4. It tends to 1 for large d and grows as d shrinks.
	 */
	private double calculateSlip(double dp) {
		double cc = 1.0;
		double alpha = 1.26;
		double beta = 0.45;
		double gamma = 1.08;
		double lambda = 0.0653;
		double d = dp*1.0e4;

		cc = 1.0 + 2.0*(alpha + beta*Math.exp(-gamma*d/(2*lambda)))*lambda/d;
		return cc;
	}
	
	/**
	 * Returns a series of exponentials in Theta = l*B/(v*d^2). The second Theta equals the first,
	 * since 4*(d/2)^2 = d^2. Between 1e-9 and 1e-4 a power law replaces the series, so Theta =
	 * 1e-6 gives about 2.965*3.91e-4 ≈ 1.16e-3.
	 */
	private double calculateDiffusion(double dp, double Q, double l, double d) {
		double cc = 0.0;
		double mu = RLCParameters.getAirViscosity();
		double v = Q/(Math.PI*Math.pow(d,2.0)/4.0);
		double B = 4.045744e-14*calculateSlip(dp)/(3.0*Math.PI*mu*dp);
		double Theta = l*B/(v*Math.pow(d,2.0));
		cc = 1.0 - 0.819*Math.exp(-14.63*Theta) - 0.0970*Math.exp(-89.22*Theta) - 0.0325*Math.exp(-228.0*Theta) - 0.0509*Math.exp(-125.9*Math.pow(Theta,2.0/3.0));
		Theta = B*l/(4.0*v*Math.pow(d/2.0, 2.0));
		if((Theta > Math.pow(10.0, -9.0))&&(Theta < Math.pow(10.0, -4.0)))
			cc = 2.965*Math.pow(Theta, 0.568);
		return cc;
	
	}
	
	/**
	 * Picks one of three formulas: gravity >= 0, downward up to `pbc`, or downward up to `pbc2`.
	 * Past `pbc2` it returns 0, and the result is capped at 1.
	 */
	private double calculateSedimentation(double dp, double Q, double l, double d, double gravity) {
		double cc = 0.0;
		double cu = calculateSlip(dp);
		double mu = RLCParameters.getAirViscosity();
		double v = Q/(Math.PI*Math.pow(d,2.0)/4.0);
		double g = RLCParameters.getGravity();
		// `vtc` is the settling velocity term: density*g*dp^2*slip/(18*mu).
		double vtc = RLCParameters.getDensity()*g*Math.pow(dp, 2.0)*cu/(18.0*mu);
		
		// This is an exact floating-point comparison, so only an angle of exactly ±pi/2 returns
		// early.
		if(Math.abs(gravity) == Math.PI/2.0) return 0.0;
		double cospb = Math.cos(Math.abs(gravity));
		double sinpb = Math.sin(Math.abs(gravity));
		double psi = Math.abs(3.0*vtc*l*cospb/(4.0*v*d));
		double lambda = Math.pow(psi,(2.0/3.0))/(1.0 - vtc*Math.abs(sinpb)/(2.0*v));
		double sigma = (vtc*Math.abs(sinpb)/(6.0*v))/(1.0 - vtc*Math.abs(sinpb)/(2.0*v));
		// The clamp keeps sqrt(sigma) and sqrt(1-sigma) real in the downward formulas.
		if(sigma > 1.0) sigma = 1.0;
		else if(sigma < 0) sigma = 0.0;
		
		double pbc = Math.PI/2 - d*Math.sqrt(2*vtc/(3*v))/(9*l); //gravity
		double pbc2 = Math.PI/2 - vtc*d/(16*v*l); //upright
		if(gravity >= 0.0)
		{
			double beta = 3.0*vtc*l*Math.cos(gravity)/(4.0*v*d)/(1.0 + 3.0*vtc*Math.sin(gravity)/(4.0*v));
			beta = Math.pow(beta, 1.0/3.0);
			double gamma = Math.pow(3.0*vtc*l*Math.cos(gravity)/(8.0*v*d) + vtc/8.0*v * Math.sqrt(9.0*Math.pow(l,2.0)*Math.pow(Math.cos(gravity),2.0)/Math.pow(d,2.0) + vtc*Math.pow(Math.sin(gravity), 3.0)/v), 1.0/3.0);
			double cgamma = Math.pow(gamma, -1.0/3.0);
			double cbetaprime = gamma - vtc*Math.sin(gravity)/(4.0*v)*cgamma;
			double gammaprime  = vtc*l/(d*v);
			double betaprime = Math.pow(3.0*gammaprime*Math.cos(gravity/4.0), 1.0/3.0)/(1.0 + 3.0/2.0*d*gammaprime*Math.sin(gravity/2.0)*l);
			// `rootPlus` and `rootMinus` are the two cube-root terms of a cubic solution, and
			// their sum gives `root`.
			double rootPlus = Math.pow(3.0*vtc*l*Math.cos(gravity)/(8.0*v*d) + 3.0/16.0*Math.sqrt(Math.pow((vtc*l*Math.cos(gravity)/(v*0.5*d)), 2.0) + 4.0/9.0*Math.pow(vtc*Math.sin(gravity)/v, 3.0)), (1.0/3.0));
			double rootMinus = 3.0*vtc*l*Math.cos(gravity)/(8.0*v*d) - 3.0/16.0*Math.sqrt(Math.pow((vtc*l*Math.cos(gravity)/(v*0.5*d)), 2.0) + 4.0/9.0*Math.pow(vtc*Math.sin(gravity)/v, 3.0));
			// real cube root that keeps the sign
			if(rootMinus < 0.0) rootMinus = -Math.pow(-rootMinus, (1.0/3.0));
			else rootMinus = Math.pow(rootMinus, (1.0/3.0));
			double root = rootPlus + rootMinus;
			// The cap stops 1 - root*root from going negative when root is above 1.
			if(root > 1.0) root = 1.0;
			cc = 1.0 - 2.0*Math.asin(Math.sqrt(1.0 - root*root))/Math.PI + Math.sqrt(1.0 - root*root)*(3.0*vtc*l*Math.cos(gravity)/(v*d) - root*(2.0 + vtc*Math.sin(gravity)/v))/(Math.PI*(1.0 + vtc*Math.sin(gravity)/v));
			
			
			//Deposition coefficient here
		}
		else if(-gravity <= pbc)
		{
			// The clamp to [0,1] keeps sqrt(lambda) and sqrt(1-lambda) real.
			if(lambda > 1.0) lambda = 1.0;
			else if(lambda < 0) lambda = 0;
			
			cc = 1.0 - 2.0*(1.0 - vtc*Math.sin(-gravity)/(2.0*v))*(Math.sqrt(lambda)*Math.sqrt(1.0 - lambda)*(1.0 - 2.0*lambda) + Math.asin(Math.sqrt(1 - lambda)))/Math.PI
			- (1.0 - (3.0*Math.sqrt(sigma)*Math.sqrt(1.0 - sigma) + Math.asin(Math.sqrt(1 - sigma)) + (1.0 - 9.0*sigma*sigma)*Math.asin(Math.sqrt((1 - sigma)/(1 + 3*sigma))))/Math.PI);
			//Deposition coefficient here	
		}
		else
		{
			if(lambda < 0.0) lambda = 0.0;
			// Only angles at or below `pbc2` get a nonzero value; steeper ones fall to `cc = 0.0`.
			if(-gravity <= pbc2)
			{
			
				//here, the sedimentation calc actually happens
				double G = vtc*d*Math.sin(-gravity)*Math.sin(-gravity)/(16.0*v*l*Math.cos(-gravity));
				// When this test holds, the process prints the values and exits instead of
				// returning.
				if((vtc*Math.sin(-gravity)/v) < 0.0) {
					System.out.println("yo: " + vtc + " " + (-gravity) + " " + v);
					System.out.println("Illegal arg for sqrt (3) G");
					System.exit(1);
					}
				else
				G = G - 1.0/16.0*Math.sqrt((vtc*Math.sin(-gravity)/(6.0*v))) + 7.0*l*Math.cos(-gravity)/(4.0*d*Math.sin(-gravity));
			if(G > 1.0) G = 1.0;
			// After the cap at 1, this keeps G in [-1, 1], so oneMinusGSquared = 1 - G*G lies in [0, 1].
			if(G < -1.0)
			{
				System.out.println("Illegal arg for sqrt (4)");
				System.exit(1);
			}	
			double KSIArg = G*G - 3.0*sigma/(1.0 + 3.0*sigma);
			// The floor at zero keeps the later sqrt(KSIArg) real.
			if(KSIArg < 0.0) KSIArg = 0.0;
			double oneMinusGSquared = 1.0 - G*G;
			if(oneMinusGSquared < -1.0)
			{
				oneMinusGSquared = -1.0;
			}
			if(oneMinusGSquared > 1.0)
			{
				oneMinusGSquared = 1.0;
			}
			double scaledOneMinusGSquared = (1.0 + 3.0*sigma)*oneMinusGSquared;
			if(scaledOneMinusGSquared < -1.0)
			{
				scaledOneMinusGSquared = -1.0;
			}
			if(scaledOneMinusGSquared > 1.0)
			{
				scaledOneMinusGSquared = 1.0;
			}
			cc = (1 + 3*sigma)*Math.sqrt(oneMinusGSquared)*(G + 4.0*Math.pow(lambda, (3.0/2.0))/Math.sqrt(1.0 + 3.0*sigma) - Math.sqrt(KSIArg))/Math.PI + (1.0 - 9.0*sigma*sigma)*Math.asin(Math.sqrt(oneMinusGSquared))/Math.PI - Math.asin(Math.sqrt(scaledOneMinusGSquared))/Math.PI;
			}
			else 
				cc = 0.0;
		}
		// There is no lower clamp, so a negative `cc` is returned as is.
		if(cc > 1.0) cc = 1.0;
		return cc;
	}
	
	/**
	 * Uses the parent branch's mean velocity, built from `Qup` and `dup`, to form a Stokes number
	 * and the cube root of a Reynolds number. A fit, scaled by sin(theta), is chosen by whether
	 * Stokes is below 0.04.
	 */
	public double calculateImpaction(double dp, double theta, double gravity, double d, double dup, double Qup) {
		double cc = 0.0;
		double rho = RLCParameters.getAirDensity();
		// Capping the child-to-parent diameter ratio at 1 keeps the geometry term bounded when a
		// child is wider than its parent.
		double x = d/dup;
		if(x > 1) x = 1;
		double s = Math.sin(theta);
		double c = Math.cos(theta);
		double deleta = 8*s*(1.0 - x*x/3.0 - 0.5250740130768734*x*x*c*c - x*x*s/3.0 + 0.2739675849679425*Math.pow(x,4)*c*c + 0.2*Math.pow(x,4)*s*s + 0.10951377451913835*Math.pow(x*c,4) + 0.07396758496794253*Math.pow(x,4)*s*s*c*c)/x/(Math.PI*(1.0 - 0.25*x*x) - 3.7809724509617233*x*x*c*c/3.0);
		double v = Qup/(Math.PI*Math.pow(dup,2)/4.0);
		double mu = RLCParameters.getAirViscosity();
		double reynoldsRoot = Math.pow(rho*dup*v/mu,1.0/3.0);
		double stokes = calculateSlip(dp)*RLCParameters.getDensity()*dp*dp*v/(18.0*mu*dup);
		boolean check = true;
		if(check == true)
		{
			if(stokes < 0.04)
				cc = 0.000654*Math.exp(55.7*Math.pow(stokes, 0.954))*reynoldsRoot*s;
			else
				cc = (0.19 - 0.193*Math.exp(-9.5*Math.pow(stokes, 1.565)))*reynoldsRoot*s;
		}
		else
			cc = deleta*stokes;
		// A non-positive Stokes number, such as from zero parent flow, gives zero, and the result
		// is then clamped to [0,1].
		if(stokes <= 0.0) cc = 0.0;
		if(cc > 1.0) cc = 1.0;
		if(cc < 0.0) cc = 0.0;
		return cc;
	}
	
	/**
	 * It always returns 0, so the interception factor (1 - I) in the efficiency is 1.
	 */
	public double calculateInterception(double dp) {
		double cc = 0.0;
		
		return cc;
	}
}
