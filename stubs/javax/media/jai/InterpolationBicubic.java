/*
 * Stand-in for Java Advanced Imaging (JAI), which no registry serves: see Interpolation.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public class InterpolationBicubic extends Interpolation
{
	InterpolationBicubic()
	{
		super(RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	}
}
