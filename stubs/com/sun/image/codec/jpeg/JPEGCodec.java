/*
 * Stand-in for the JPEG codec com.sun.image.codec.jpeg, which left the JDK with Java 7 and no
 * registry serves: only what sb.viewer.Resizer calls, done with ImageIO.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec
{
	public static JPEGImageDecoder createJPEGDecoder(InputStream in)
	{
		return new JPEGImageDecoder(in);
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{
		return new JPEGImageEncoder(out);
	}
}
