/*
 * Stand-in for com.sun.image.codec.jpeg (see JPEGCodec): the quality an encoder writes at.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	float quality = 0.75f;

	/**
	 * The second argument (forced baseline tables) has no say in ImageIO's writer.
	 */
	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = quality;
	}
}
