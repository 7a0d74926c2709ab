/*
 * Calls Resizer's static image methods on pictures that Gui.picture writes into a temporary
 * folder, and checks the sizes read back with ImageIO.
 */
package sb.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static sb.viewer.Gui.picture;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resizer's public image calls.
 */
class ResizerTest
{
	@TempDir
	File tmp;

	@Test
	void loadScaleAndSaveAJpeg() throws Exception
	{
		File jpeg = picture(new File(tmp, "a.jpg"), 400, 300);
		BufferedImage loaded = Resizer.loadBufferedImage(jpeg.getPath());
		assertEquals(400, loaded.getWidth());
		// A missing file gives null, not an exception.
		assertNull(Resizer.loadBufferedImage(new File(tmp, "missing.jpg").getPath()));

		BufferedImage small = Resizer.scaleToSize(100, 100, loaded);
		assertEquals(100, small.getWidth());
		// The ratio is kept: 400x300 fitted into 100x100 gives 100x75.
		assertEquals(75, small.getHeight());
		// A factor of 1.0 gives back the same object unchanged.
		assertSame(loaded, Resizer.scale(1.0, loaded));

		File saved = new File(tmp, "small.jpg");
		Resizer.saveImageToDisk(small, saved.getPath());
		assertEquals(75, ImageIO.read(saved).getHeight());

		// A folder that is not there: nothing is written and nothing is thrown.
		Resizer.saveImageToDisk(small, new File(tmp, "none/small.jpg").getPath());
		assertFalse(new File(tmp, "none").exists());
	}

	@Test
	void resizeTurnsAndFitsAPictureWithAlphaIntoAJpeg() throws Exception
	{
		File png = picture(new File(tmp, "a.png"), 400, 300);
		File target = new File(tmp, "turned.jpg");

		// A 90-degree turn of 400x300 is 300x400, fitted into 100x100 as 75x100. The PNG's alpha
		// must not stop it from being written as JPEG.
		Resizer.resize(png.getPath(), target.getPath(), 100, 100, 90);

		BufferedImage turned = ImageIO.read(target);
		// The format is taken from the reader that accepts the file's bytes, not from the .jpg
		// name.
		assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(target)).next()
				.getFormatName().toUpperCase());
		assertEquals(75, turned.getWidth());
		assertEquals(100, turned.getHeight());
	}
}
