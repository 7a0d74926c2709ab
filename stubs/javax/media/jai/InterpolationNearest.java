/*
 * Stand-in for Java Advanced Imaging (JAI), which no registry serves: see Interpolation.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public class InterpolationNearest extends Interpolation
{
	InterpolationNearest()
	{
		super(RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	}
}
