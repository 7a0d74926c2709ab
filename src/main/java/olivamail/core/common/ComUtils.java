package olivamail.core.common;

import java.io.UnsupportedEncodingException;

/**
 * Common string helpers used across the viewer.
 */
public class ComUtils
{
	/**
	 * Returns "" for null, otherwise the text itself.
	 */
	public static String nvl(String text)
	{
		return (text == null) ? "" : text;
	}

	/**
	 * "true" or "false" in any case give that value; null or any other text gives the default.
	 */
	public static boolean parseBoolean(String text, boolean defaultValue)
	{
		if ("true".equalsIgnoreCase(text))
			return true;

		if ("false".equalsIgnoreCase(text))
			return false;

		return defaultValue;
	}

	/**
	 * Property text is read as ISO-8859-1; this gives the same bytes as the named charset reads
	 * them.
	 */
	public static String getStringInternals(String text, String charset)
			throws UnsupportedEncodingException
	{
		return new String(text.getBytes("ISO-8859-1"), charset);
	}

	/**
	 * A file size a person can read: "512 bytes", "12.3 KB", "4.5 MB" or "1.2 GB".
	 */
	public static String getSizeString(long size)
	{
		if (size < 1024)
			return size + " bytes";

		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}

		return String.format("%.1f %s", value, units[unit]);
	}
}
