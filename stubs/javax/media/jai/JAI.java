/*
 * Stand-in for Java Advanced Imaging (JAI), which no registry serves: the operations that
 * sb.viewer.Resizer uses (fileload, rotate, scale, crop, filestore), done with ImageIO and Java2D.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

public class JAI
{
	public static RenderedOp create(String operation, ParameterBlock pb)
	{
		return create(operation, pb, null);
	}

	/**
	 * Parameters come in the order the operation takes them; an unknown operation is an error.
	 */
	public static RenderedOp create(String operation, ParameterBlock pb, RenderingHints hints)
	{
		try
		{
			if (operation.equals("fileload"))
			{
				String name = (String) pb.getObjectParameter(0);
				BufferedImage image = ImageIO.read(new File(name));
				if (image == null)
					throw new IllegalArgumentException("Cannot read the picture: " + name);
				return new RenderedOp(image);
			}

			BufferedImage source = ((RenderedOp) pb.getSource(0)).image;
			int width = source.getWidth();
			int height = source.getHeight();

			if (operation.equals("rotate"))
			{
				// Turns about the origin given, then moves the result so it holds the whole turned
				// picture: a quarter turn of W x H gives H x W.
				AffineTransform turn = AffineTransform.getRotateInstance(pb.getFloatParameter(2),
						pb.getFloatParameter(0), pb.getFloatParameter(1));
				Rectangle2D bounds = turn.createTransformedShape(
						new Rectangle2D.Float(0, 0, width, height)).getBounds2D();
				AffineTransform at = AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY());
				at.concatenate(turn);
				return draw(source, (int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight()),
						at, hints, (Interpolation) pb.getObjectParameter(3));
			}

			if (operation.equals("scale"))
			{
				// The x and y move only shift the picture's origin, which a BufferedImage does not
				// keep, so they are not read.
				float scaleX = pb.getFloatParameter(0);
				float scaleY = pb.getFloatParameter(1);
				return draw(source, Math.max(1, Math.round(width * scaleX)),
						Math.max(1, Math.round(height * scaleY)),
						AffineTransform.getScaleInstance(scaleX, scaleY), hints,
						(Interpolation) pb.getObjectParameter(4));
			}

			if (operation.equals("crop"))
			{
				return new RenderedOp(source.getSubimage(Math.round(pb.getFloatParameter(0)),
						Math.round(pb.getFloatParameter(1)), Math.round(pb.getFloatParameter(2)),
						Math.round(pb.getFloatParameter(3))));
			}

			if (operation.equals("filestore"))
			{
				// Only "jpeg" is asked for, at the quality of the encode parameter.
				JPEGEncodeParam param = (JPEGEncodeParam) pb.getObjectParameter(2);
				try (OutputStream out = new FileOutputStream((String) pb.getObjectParameter(0)))
				{
					JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
					encoder.getDefaultJPEGEncodeParam(source).setQuality(param.getQuality(), false);
					encoder.encode(source);
				}
				return new RenderedOp(source);
			}
		}
		catch (IOException exc)
		{
			throw new RuntimeException(exc);
		}

		throw new IllegalArgumentException("Unknown operation: " + operation);
	}

	private static RenderedOp draw(BufferedImage source, int width, int height, AffineTransform at,
			RenderingHints hints, Interpolation interpolation)
	{
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		if (hints != null)
			g.setRenderingHints(hints);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation.hint);
		g.drawImage(source, at, null);
		g.dispose();
		return new RenderedOp(result);
	}
}
