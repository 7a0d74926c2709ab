/*
 * Stand-in for the JAI codec's JPEG settings, which no registry serves: the quality that the JAI
 * stand-in's "filestore" writes at.
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam
{
	private float quality = 0.75f;

	public void setQuality(float quality)
	{
		this.quality = quality;
	}

	public float getQuality()
	{
		return quality;
	}
}
