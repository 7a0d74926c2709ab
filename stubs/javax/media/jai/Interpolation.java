/*
 * Stand-in for Java Advanced Imaging (JAI), which no registry serves: only what sb.viewer.Resizer
 * calls. An interpolation here names the Java2D interpolation hint that rotate and scale draw with.
 */
package javax.media.jai;

public class Interpolation
{
	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;
	public static final int INTERP_BICUBIC = 2;
	public static final int INTERP_BICUBIC2 = 3;

	final Object hint;

	Interpolation(Object hint)
	{
		this.hint = hint;
	}

	public static Interpolation getInstance(int type)
	{
		switch (type)
		{
		case INTERP_NEAREST:
			return new InterpolationNearest();
		case INTERP_BILINEAR:
			return new InterpolationBilinear();
		case INTERP_BICUBIC:
		case INTERP_BICUBIC2:
			return new InterpolationBicubic();
		}
		throw new IllegalArgumentException("Unknown interpolation: " + type);
	}
}
