package sb.viewer;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * Loads a JPEG, optionally rotates it, scales and crops it with JAI, and stores it as JPEG. Size,
 * crop, policy, quality and max preference are static, so one call's settings stay in force for
 * every later call and every instance.
 */
public class Resizer
{
	/**
	 * Default target box is 1772x1181 pixels, a width-to-height ratio of about 1.5.
	 */
	private final static int WIDTH_10x15=1772;
	private final static int HEIGHT_10x15=1181;
	private final static int CROP_CENTER=0;
	private final static int CROP_LEFT=1;
	private final static int CROP_RIGHT=2;
	private final static int CROP_TOP=3;
	private final static int CROP_BOTTOM=4;
	private final static int CROP_NONE=5;
	private static int tgt_width=WIDTH_10x15;
	private static int tgt_height=HEIGHT_10x15;
	private static String tgt_crop="N";
	private final static int POLICY_ATLEAST=0;
	private final static int POLICY_ATMOST=1;
	
	/**
	 * ATLEAST scales until the image covers the box. Any other policy fits the image inside it,
	 * but only when the crop is CROP_NONE.
	 */
	private static int resizePolicy=POLICY_ATLEAST;
	private static float quality=1.0f;
	private final static int MAX_WIDTH=0;
	private final static int MAX_HEIGHT=1;
	private final static int MAX_NONE=2;

	private static int maxPref=MAX_NONE;

	private final static String ARG_SOURCE="source";
	private final static String ARG_DEST="dest";
	private final static String ARG_GEOMETRY="geometry";
	private final static String ARG_CROP="crop";
	private final static String ARG_POLICY="policy";
	private final static String ARG_QUALITY="quality";
	private final static String ARG_MAXPREF="maxpref";
	private final static String ARG_VERBOSE="verbose";
	private final static String ARG_ROTATE="rotate";
	public final static int INTERP_NEAREST_NEIGHBOR=0;
	public final static int INTERP_BILINEAR=1;
	public final static int INTERP_BICUBIC=2;
	public final static int INTERP_BICUBIC2=3;

	private static final String STR_USAGE="Usage: java -jar sb-bimg.jar "+
		"<-s <sourceDir>> <-d <destDir>> "+
		"[-g <tgtWidth>x<targetHeight>] "+
		"[-c <CLRTBN (Target Crop: Center | Left | Right | Top | Bottom | None)>] "+
		"[-p <atleast | atmost>] "+
		"[-q <X.XX (JPEG Quality)>] "+
		"[-m <WHN (Max pref: Width | Height | None)>] "+
		"[-v (Verbose)] "+
		"[-r <[-]XXX (Rotation angle in degrees)>]";

	private Properties propArgs=null;
	private float rotateAngle=0;
	private int interpolation=INTERP_BILINEAR;


	/**
	 * Given a file name, returns a BufferedImage
	 *
	 * @param fileName - file to load the image from
	 * @return BufferedImage - if successful, otherwise null
	 */
	public static BufferedImage loadBufferedImage(String fileName)
	{
		// Any exception, including a missing file or undecodable data, is swallowed and yields
		// null.
		BufferedImage bi = null;
		try (FileInputStream fis = new FileInputStream(fileName))
		{
			JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(fis);
			bi = decoder.decodeAsBufferedImage();
		}
		catch (Exception e) {}
		return bi;
	}

	/**
	 * Resizes an image to fit a target size.
	 *
	 * @param nMaxWidth - in pixels
	 * @param nMaxHeight - in pixels
	 * @param imgSrc - the source image data
	 * @return BufferedImage containing image data scaled to new resolution if scaled, otherwise imgSrc
	 */
	public static BufferedImage scaleToSize(int nMaxWidth, int nMaxHeight,
			BufferedImage imgSrc)
	{
		// image size
		int nHeight = imgSrc.getHeight();
		int nWidth = imgSrc.getWidth();
		// compute scaling factors
		double scaleX = (double) nMaxWidth / (double) nWidth;
		// Example: 4000x3000 into 1772x1181 gives scaleX 0.443 and scaleY 0.394. The smaller one
		// wins, so the result is about 1575x1181 and lies wholly inside the box.
		double scaleY = (double) nMaxHeight / (double) nHeight;
		// scale by smaller factor
		double fScale = Math.min(scaleX, scaleY);
		return scale(fScale, imgSrc);
	}

	/**
	 * Scales an image given a scaling factor
	 *
	 * @param scale - factor to scale the image by
	 * @param srcImg - the source image data
	 * @return BufferedImage containing image data scaled to new resolution if scaled, otherwise srcImg
	 */
	public static BufferedImage scale(double scale, BufferedImage srcImg)
	{
		// check if rescaling is necessary
		if (scale == 1.0)
			return srcImg;

		// With null hints, AffineTransformOp uses nearest-neighbour interpolation.
		AffineTransformOp op = new AffineTransformOp(AffineTransform
				.getScaleInstance(scale, scale), null);
		// A null destination makes filter allocate a new image. Only an exact 1.0 factor returns
		// the source instance itself.
		return op.filter(srcImg, null);
	}

	/**
	 * Saves image to disk
	 * @param bi
	 * @param fileName
	 */
	public static void saveImageToDisk(BufferedImage bi, String fileName)
	{
		// Nothing is written when either argument is null.
		if (bi != null && fileName != null)
		{
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(fileName);
			}
			catch (java.io.FileNotFoundException fnf)
			{
				System.out.println("File Not Found");
				return;
			}
			
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
			param.setQuality(0.75f, false);
			try (FileOutputStream toClose = out)
			{
				encoder.encode(bi);
			}
			catch (java.io.IOException io)
			{
				System.out.println(io);
			}
		}
	}




    // Here do the JAI image-crop operation
    public void crop(String sourceName, String targetName, int disp) {
    
        // Steps: load, rotate (if the angle is nonzero), scale and crop (if geometry is set), then
        // store. disp is one of the CROP_ constants, and propArgs must be non-null.
        ParameterBlock pb = new ParameterBlock();
        ParameterBlock loadPB = new ParameterBlock(); 
        
        // Get the file name
        loadPB.add(sourceName);

        // Create an operator to load the file in.
        RenderedOp rop = JAI.create("fileload", loadPB);

		RenderingHints qualityHints = new RenderingHints(
			RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		qualityHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		qualityHints.put(RenderingHints.KEY_COLOR_RENDERING, 
							RenderingHints.VALUE_COLOR_RENDER_QUALITY);

		qualityHints.put(RenderingHints.KEY_DITHERING, 
							RenderingHints.VALUE_DITHER_ENABLE);

		// BICUBIC2 gets the same bicubic hint as BICUBIC. Only the rotate interpolation object
		// tells them apart.
		switch(interpolation)
		{
			case INTERP_NEAREST_NEIGHBOR:
				qualityHints.put(RenderingHints.KEY_INTERPOLATION, 
					RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

				break;

			case INTERP_BICUBIC:
			case INTERP_BICUBIC2:
				qualityHints.put(RenderingHints.KEY_INTERPOLATION, 
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);

				break;

			case INTERP_BILINEAR:
				qualityHints.put(RenderingHints.KEY_INTERPOLATION, 
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);

				break;
		}

		// rotateAngle is in radians; resize converts from degrees.
		if(rotateAngle != 0f)
		{
			// Get the image's center.
			float centerX = rop.getWidth() / 2.0F;
			float centerY = rop.getHeight() / 2.0F;

			// The rotate operation takes its parameters in this order: origin x, origin y, angle,
			// interpolation. Rotating about the center keeps the image in place.
			pb = new ParameterBlock();
			pb.addSource(rop);
			pb.add(centerX);
			pb.add(centerY);
			pb.add(rotateAngle);

			switch(interpolation)
			{
				case INTERP_NEAREST_NEIGHBOR:
					pb.add(javax.media.jai.InterpolationNearest.getInstance(
						javax.media.jai.InterpolationNearest.INTERP_NEAREST));

					break;

				case INTERP_BICUBIC:
					pb.add(javax.media.jai.InterpolationBicubic.getInstance(
						javax.media.jai.InterpolationBicubic.INTERP_BICUBIC));

					break;

				case INTERP_BILINEAR:
					pb.add(javax.media.jai.InterpolationBilinear.getInstance(
						javax.media.jai.InterpolationBilinear.INTERP_BILINEAR));

					break;

				case INTERP_BICUBIC2:
					pb.add(javax.media.jai.InterpolationBicubic.getInstance(
						javax.media.jai.InterpolationBicubic.INTERP_BICUBIC2));

					break;
			}

			// Here, we can choose Interpolation.
			rop = JAI.create("rotate", pb, qualityHints);
		}

		// only do resize or crop if a size is specified.
		if(propArgs.get(ARG_GEOMETRY)!=null)
		{
			// Only the presence of geometry matters here. The box size comes from tgt_width and
			// tgt_height, not from parsing the property.
			int width  = rop.getWidth();
			int height = rop.getHeight();
        
			pb = new ParameterBlock();
			pb.addSource(rop);
        
			int targetWidth = tgt_width;
        	int targetHeight = tgt_height;

			if(propArgs.getProperty(ARG_VERBOSE)!=null)
			{
				System.out.println();
				System.out.println("target width:"+targetWidth);
				System.out.println("target height:"+targetHeight);
			}

			float scaledHeight= 0;
			boolean maxRotated=false;

			// scale and crop..  maybe flip and scale and crop.
			{
				// First resize based on width or height.  If there's a crop, we want to try and
				// crop as little as possible.

				float scale = 0;
					
				// Only the dimensions are swapped, so the longer side is treated as width
				// (MAX_WIDTH) or as height (MAX_HEIGHT). No pixels move. maxRotated later maps the
				// crop box back onto the real orientation.
				if(maxPref==MAX_WIDTH)
				{
					if(width<height)
					{
						int tmpLen=width;
						width=height;
						height=tmpLen;

						maxRotated=true;
					}
				}
				else if(maxPref==MAX_HEIGHT)
				{
					if(width>height)
					{
						int tmpLen=width;
						width=height;
						height=tmpLen;

						maxRotated=true;
					}
				}

				// scaled Height is computed by scaling the width the same amount.
				scale = (float) targetWidth / (float) width; 
				// Width is fitted first. With CROP_NONE and a non-ATLEAST policy, the scale
				// shrinks further if the height overflows (fit). Otherwise it grows if the height
				// falls short (cover, and the crop trims the excess). Example: 4000x3000 gives
				// 0.443 and a height of 1329. Cover keeps that, while fit drops to
				// 1181/3000=0.394.
				scaledHeight = scale * height;

				// if we chose the height to scale, then the scaled width is smaller
				// than the target width. 
				if(disp==CROP_NONE && resizePolicy != POLICY_ATLEAST)
				{
					// Image will be the same size or smaller.  Is the scaledHeight too large?
					if(scaledHeight > targetHeight)
						scale = (float) targetHeight / (float) height;
				}
				else
				{
					// now check if our scaled height is smaller than the target height.  If so, scale
					// so that the height just fits.
					if(scaledHeight < targetHeight)
						scale = (float) targetHeight / (float) height;		
				}
			
				pb.add(scale); // x Scale
				pb.add(scale); // y Scale
				pb.add(0.0F);     // x Translate
				pb.add(0.0F);     // y Translate

				// Scaling always uses bicubic, whatever the interpolation setting.
				pb.add(javax.media.jai.InterpolationBicubic.getInstance(
					javax.media.jai.InterpolationBicubic.INTERP_BICUBIC));

				rop = JAI.create("scale", pb, qualityHints);

				// Read back the real size JAI produced, since the crop offsets are computed from
				// it.
				width  = rop.getWidth();
				height = rop.getHeight();

				if(propArgs.getProperty(ARG_VERBOSE)!=null)
				{
					System.out.println("scaled width:"+width);
					System.out.println("scaled height:"+height);
				}
			}
					
			if(disp!=CROP_NONE)
			{
				pb = new ParameterBlock();
				pb.addSource(rop);
        
				// crop to dest dimensions
				if(maxRotated)
				{
					// The swapped box is mapped back onto the unswapped image. Right becomes
					// bottom, left top, top right and bottom left, and the target width and height
					// trade places.
					switch(disp)
					{
					case CROP_RIGHT:
						disp=CROP_BOTTOM;
						break;
					case CROP_LEFT:
						disp=CROP_TOP;
						break;
					case CROP_TOP:
						disp=CROP_RIGHT;
						break;
					case CROP_BOTTOM:
						disp=CROP_LEFT;
						break;
					}
	
					int tmpLen=targetWidth;
					targetWidth=targetHeight;
					targetHeight=tmpLen;
				}
	
				float cropX = 0;
				float cropY = 0;
				String cropMode="";
	
				// The chosen side is anchored and the other axis is centered. Example: 1772x1329
				// scaled, with a 1772x1181 box and center crop, gives cropX 0 and cropY 74.
				// CROP_CENTER takes the default branch.
				switch(disp)
				{
				case CROP_LEFT:
					cropX=0;
					cropY=(height-targetHeight) / 2.0F;
	
					cropMode="L";
	
					break;
				case CROP_RIGHT:
					cropX=(width-targetWidth);
					cropY=(height-targetHeight) / 2.0F;
	
					// cropMode is used only for verbose output.
					cropMode="R"+(width-targetWidth);
	
					break;
				case CROP_TOP:
					cropX=(width-targetWidth) / 2.0F;
					cropY=0;
					cropMode="T";
					break;
				case CROP_BOTTOM:
					cropX=(width-targetWidth) / 2.0F;
					cropY=height-targetHeight;
					cropMode="B"+(height-targetHeight);
					break;
				default:
					cropX=(width-targetWidth) / 2.0F;
					cropY=(height-targetHeight) / 2.0F;
					cropMode="C";
				}

				pb.add(cropX);
				pb.add(cropY);
				pb.add((float)targetWidth); 
				pb.add((float)targetHeight);

				pb.add(javax.media.jai.InterpolationBicubic.getInstance(
					javax.media.jai.InterpolationBicubic.INTERP_BICUBIC));

				if(propArgs.getProperty(ARG_VERBOSE)!=null)
				{
					System.out.println("crop X:"+cropX);
					System.out.println("crop Y:"+cropY);
					System.out.println("crop width:"+width);
					System.out.println("crop height:"+height);
					System.out.println("crop mode:"+cropMode);
				}
					
				rop = JAI.create("crop", pb, qualityHints);
			}
		}
		
		// The filestore parameters are file name, format and encode settings, and the store uses
		// the quality set in the static field.
		pb = new ParameterBlock();
		pb.addSource(rop);
		pb.add(targetName);
		pb.add("jpeg");

		// when writing out the new image - reduce its quality by the degree requested
		com.sun.media.jai.codec.JPEGEncodeParam jpegep=new com.sun.media.jai.codec.JPEGEncodeParam();

		jpegep.setQuality(quality);
		pb.add(jpegep);
		
		JAI.create("filestore", pb, qualityHints);
    }

	/**
	 * Fits the image inside tgtWidth x tgtHeight with its aspect ratio kept (ATMOST, no crop). The
	 * rotation is given in degrees. The static settings it assigns persist after the call.
	 */
	public static void resize(String srcFile, String tgtFile, int tgtWidth, int tgtHeight, int rotateAngle)
	{
		Resizer resizer=new Resizer();

		tgt_width=tgtWidth;
		tgt_height=tgtHeight;
		resizePolicy=POLICY_ATMOST;
		quality=0.91f;
		resizer.propArgs=new Properties();
		// The value only switches scaling on; crop reads the size from the statics.
		resizer.propArgs.setProperty(ARG_GEOMETRY,String.valueOf(tgtWidth)+"x"+String.valueOf(tgtHeight));
		resizer.rotateAngle=(float)Math.toRadians(rotateAngle);
		resizer.interpolation=INTERP_BILINEAR;

		resizer.crop(srcFile,tgtFile,CROP_NONE);
	}
}
