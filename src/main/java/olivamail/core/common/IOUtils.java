package olivamail.core.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers used across the viewer.
 */
public class IOUtils
{
	/**
	 * Copies the bytes of source to target, replacing a file already there.
	 */
	public static void copyFile(File source, File target) throws IOException
	{
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
