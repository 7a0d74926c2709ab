/*
 * Stand-in for Java Advanced Imaging (JAI), which no registry serves: see Interpolation.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public class InterpolationBilinear extends Interpolation
{
	InterpolationBilinear()
	{
		super(RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}
}
