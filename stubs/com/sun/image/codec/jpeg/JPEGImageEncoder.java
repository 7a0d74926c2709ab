/*
 * Stand-in for com.sun.image.codec.jpeg (see JPEGCodec): writes a JPEG with ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
	private final OutputStream out;
	private final JPEGEncodeParam param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream out)
	{
		this.out = out;
	}

	/**
	 * The encoder's own settings: a quality set on them is the one encode writes at.
	 */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
	{
		return param;
	}

	/**
	 * A picture with alpha or a palette is drawn onto RGB first, since JPEG holds neither. The
	 * stream stays open for the caller to close.
	 */
	public void encode(BufferedImage image) throws IOException
	{
		if (image.getType() != BufferedImage.TYPE_INT_RGB)
		{
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			image = rgb;
		}

		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam iwp = writer.getDefaultWriteParam();
		iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		iwp.setCompressionQuality(param.quality);
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
		{
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), iwp);
		}
		finally
		{
			writer.dispose();
		}
	}
}
