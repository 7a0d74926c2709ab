package sb.viewer;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

import olivamail.core.common.ComUtils;

/**
 * Global static state and helpers shared by the whole viewer.
 */
public class Context
{
	public static String homeDir = null;
	public static String cacheDir = null;
	// My application name
	public static String myName = "SbViewer";
	public final static String mainClassPath = "/sb/viewer/Viewer.class";
	// my resources folder into package
	public final static String myPackagePath = "/sb/viewer/";
	private static String FileDlgOpenPath = null;
	private static String FileDlgSavePath = null;

	// Target Java project
	public static File targetProject = null;
	// Target generated package
	public static String targetPackageName = null;
	// Target class name
	public static String targetClassName = null;
	// Folder to root
	public static File rootFolder = null;
	// Main frame reference
	public static MainFrame mainFrame = null;

	/**
	 * Properties where all common items are stored
	 */
	private static Properties settings = new Properties();

	/**
	 * Displays a directory open dialog
	 * @param parent the parent component
	 * @return The selected directory
	 */
	public static File dirOpenDialog(Component parent)
	{
		JFileChooser jFileChooser1 = new JFileChooser();

		jFileChooser1.setDialogTitle(Strings.getString("fileOpen"));
		jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Remembers the last chosen directory across calls. On the first call it starts from an
		// empty path.
		if (FileDlgOpenPath == null)
			FileDlgOpenPath = "";

		jFileChooser1.setSelectedFile(new File(ComUtils.nvl(FileDlgOpenPath)));

		if (JFileChooser.CANCEL_OPTION == jFileChooser1.showOpenDialog(parent))
			return null;

		File file = jFileChooser1.getSelectedFile();
		if (file != null)
			FileDlgOpenPath = file.getPath();

		return file;
	}

	/**
	 * Displays a file save dialog
	 * @param parent the parent component
	 * @return The file selected
	 */
	public static File fileSaveDialog(Component parent, String fileName)
	{
		JFileChooser jFileChooser1 = new JFileChooser();

		jFileChooser1.setDialogTitle(Strings.getString("fileSave"));
		if (FileDlgSavePath == null)
			FileDlgSavePath = "";

		fileName = ComUtils.nvl(fileName);
		// FileDlgSavePath always ends with a separator once set, so appending the name forms a
		// path. On the first call it is the bare name.
		jFileChooser1.setSelectedFile(new File(FileDlgSavePath + fileName));

		if (JFileChooser.CANCEL_OPTION == jFileChooser1.showSaveDialog(parent))
			return null;

		File file = jFileChooser1.getSelectedFile();

		if (file != null && file.exists())
		{
			// Cancel gives null. No asks again, starting from the chosen path. Yes or any other
			// result keeps the file.
			switch (AlertDialog.showConfirmDialog(Strings.getString("fileOverwrite"),
					AlertDialog.YES_NO_CANCEL_OPTION))
			{
			case AlertDialog.CANCEL_OPTION:
				file = null;
				break;
			case AlertDialog.NO_OPTION:
				FileDlgSavePath = file.getParent() + File.separator;
				file = fileSaveDialog(parent, file.getName());
				break;
			}
		}

		if (file != null)
			FileDlgSavePath = file.getParent() + File.separator;

		return file;
	}

	/**
	 * Loads settings from the settings resource bundle into the settings
	 * container.
	 * 
	 * @throws Exception
	 */
	public static void loadSettings() throws Exception
	{
		// Read the settings file for environment information
		ResourceBundle bundle = null;
		try
		{
			// When the bundle is missing, the trace is printed and settings stay empty, so
			// getProperty returns null.
			bundle = ResourceBundle.getBundle("settings", Locale.US);
		}
		catch (MissingResourceException mre)
		{
			mre.printStackTrace();
			return;
		}

		Enumeration e = bundle.getKeys();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			// This property is not into the right internals
			String value = ComUtils.getStringInternals(bundle.getString(key), 
					"utf-8");
			settings.setProperty(key, value);
		}
	}

	/**
	 * Returns an entry from the global settings
	 * @param name
	 * @return the required property found
	 */
	public static String getProperty(String name)
	{
		return settings.getProperty(name);
	}

	/**
	 * Clears the cache files whose names start with the pattern supplied,
	 * or all cache files when the pattern is null
	 * 
	 * @param pattern pattern to use
	 * @throws Exception
	 */
	public static void clearCache(final String pattern) throws Exception
	{
		// cacheDir must be set before this is called.
		File cache = new File(cacheDir);
		if (!cache.isDirectory())
			return;

		File[] list = null;
		// A null pattern matches regular files only. A pattern matches any entry name, directories
		// included, and failed deletes are ignored.
		if (pattern == null)
		{
			list = cache.listFiles(new FileFilter()
			{
				public boolean accept(File pathname)
				{
					if (pathname.isFile())
						return true;

					return false;
				}
			});
		}
		else
		{
			list = cache.listFiles(new FileFilter()
			{
				public boolean accept(File pathname)
				{
					String fileName = pathname.getName();
					if (fileName == null)
						return false;

					if (fileName.startsWith(pattern))
						return true;

					return false;
				}
			});
		}

		for (int i = 0; i < list.length; i++)
		{
			list[i].delete();
		}
	}
}
