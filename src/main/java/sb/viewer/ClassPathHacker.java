package sb.viewer;

import java.lang.reflect.Method;

/**
 * Adds folders and jars to the running program's class path. From Java 9 on the application class
 * loader is no URLClassLoader, so its own appendToClassPathForInstrumentation is called; the jar's
 * manifest opens jdk.internal.loader for that.
 */
public class ClassPathHacker
{
	public static void addFile(String path) throws Exception
	{
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		Method append = loader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation",
				String.class);
		append.setAccessible(true);
		append.invoke(loader, path);
	}
}
