package com.zaldedor;

/**
 * Generation of ellipse points.
 */
public final class EllipseGenerator {
	
	private int[] points;
	
	/**
	 * Obtains coordinates of the ellipse.
	 * 
	 * @param radius: distance from origin to ellipse edge
	 * @param steps: number of points to generate
	 */
	public final int[] generateEllipse(int radius, int steps) {

		// Assumes ellipse at origin of radius = specified value
	
		this.points = new int[steps];
        
        for (int i = 0; i < steps; i++) {
        	
            // With x = i/steps - 1 in [-1, 0), this yields a rising quarter arc. For radius 100
            // and steps 4 it gives 0, 66, 86, 96 and never reaches the radius.
            this.points[i] = (int) (radius * Math.sqrt(1 - ((((i / (double) steps) - 1)) * ((i / (double) steps) - 1))));
        
        }
        
        return points;
	
	}
}
