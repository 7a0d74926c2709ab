/*
 * Stand-in for Java Advanced Imaging (JAI), which no registry serves: the result of JAI.create,
 * held as a whole picture in memory.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp
{
	final BufferedImage image;

	RenderedOp(BufferedImage image)
	{
		this.image = image;
	}

	public int getWidth()
	{
		return image.getWidth();
	}

	public int getHeight()
	{
		return image.getHeight();
	}
}
