/*
 * Stand-in for com.sun.image.codec.jpeg (see JPEGCodec): reads a picture with ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGImageDecoder
{
	private final InputStream in;

	JPEGImageDecoder(InputStream in)
	{
		this.in = in;
	}

	/**
	 * Gives null when the data is no picture ImageIO knows.
	 */
	public BufferedImage decodeAsBufferedImage() throws IOException
	{
		return ImageIO.read(in);
	}
}
