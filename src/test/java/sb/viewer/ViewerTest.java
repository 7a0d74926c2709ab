/*
 * Each start packs target/classes into lib/SbViewer.jar under a temporary home. It writes the
 * given settings, copies the remote's key file, puts old.jpg in cache and launches a separate JVM
 * with -jar. The JVM's output goes to out.txt and its errors to err.txt. Tests then poll those
 * files, the cache folder and the process, and destroy the process in finally so a failed
 * assertion leaves no viewer running.
 */
package sb.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as a user does, `java -jar <home>/lib/<jar>`, on a home folder laid out as
 * it ships.
 */
@Timeout(60)
class ViewerTest
{
	@TempDir
	File home;

	Process start(String settings, String... options) throws Exception
	{
		File jar = new File(home, "lib/SbViewer.jar");
		jar.getParentFile().mkdirs();
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.put(Attributes.Name.MAIN_CLASS, "sb.viewer.Viewer");
		// Add-Opens lets ClassPathHacker reach appendToClassPathForInstrumentation on the
		// application class loader.
		attributes.putValue("Add-Opens", "java.base/jdk.internal.loader");
		Path classes = Paths.get("target/classes");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
				Stream<Path> files = Files.walk(classes))
		{
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
			{
				// Entry names are relative to target/classes, so each package maps to its folder
				// in the jar.
				out.putNextEntry(new JarEntry(classes.relativize(file).toString()));
				Files.copy(file, out);
			}
		}
		new File(home, "conf").mkdir();
		Files.writeString(new File(home, "conf/settings.properties").toPath(), settings);
		Files.copy(Paths.get("conf/SbViewer.lirc"), new File(home, "conf/SbViewer.lirc").toPath());
		new File(home, "cache").mkdir();
		assertTrue(new File(home, "cache/old.jpg").createNewFile());

		// The command is java, then the options, then -jar and the jar, because JVM options must
		// come before -jar. With one option the array has four slots.
		String[] command = new String[options.length + 3];
		command[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		System.arraycopy(options, 0, command, 1, options.length);
		command[options.length + 1] = "-jar";
		command[options.length + 2] = jar.getPath();
		return new ProcessBuilder(command).redirectOutput(new File(home, "out.txt"))
				.redirectError(new File(home, "err.txt")).start();
	}

	String read(String name) throws Exception
	{
		return Files.readString(new File(home, name).toPath());
	}

	void waitFor(String name, String text) throws Exception
	{
		// Polls up to 200 times, 50 ms apart, about ten seconds.
		for (int i = 0; i < 200 && !read(name).contains(text); i++)
			Thread.sleep(50);
		assertTrue(read(name).contains(text), read(name));
	}

	@Test
	void startTakesItsHomeFromTheJarEmptiesTheCacheAndLeavesTheRemoteOffByDefault() throws Exception
	{
		Process viewer = start("# no use_lirc\n");
		try
		{
			// The home printed is the folder above lib, with a trailing slash.
			waitFor("out.txt", "SbViewer: Assuming SbViewer home dir is: " + home.getPath() + "/\n");
			for (int i = 0; i < 100 && new File(home, "cache/old.jpg").exists(); i++)
				Thread.sleep(50);
			// The program removes the old cache file at start, so the polling waits for it to go
			// and then finds the folder empty.
			assertEquals(0, new File(home, "cache").list().length);
			Thread.sleep(1500);
			assertTrue(viewer.isAlive());
			// The viewer is still running after 1.5 s and has written nothing to err.txt, so no
			// remote error was reported.
			assertEquals("", read("err.txt"));
		}
		finally
		{
			viewer.destroy();
		}
	}

	@Test
	void remoteOnStartShowsTheErrorWithoutLircdAndExitsOnItsButton() throws Exception
	{
		File socket = new File(home, "lircd");
		String option = "-Dorg.lirc.socket.path=" + socket.getPath();
		// TRUE in capitals still turns the remote on.
		Process viewer = start("use_lirc=TRUE\n", option);
		try
		{
			// No lircd listens at the socket, so the connection fails and the exception reaches
			// err.txt while the program keeps running.
			waitFor("err.txt", "Exception");
			assertTrue(viewer.isAlive());
		}
		finally
		{
			viewer.destroy();
			// Waiting for the exit keeps the first viewer from overlapping the second start.
			viewer.waitFor();
		}

		// A new home means start makes all its files afresh, including cache/old.jpg, whose
		// creation is asserted.
		home = new File(home, "second");
		try (ServerSocketChannel lircd = ServerSocketChannel.open(StandardProtocolFamily.UNIX))
		{
			lircd.bind(UnixDomainSocketAddress.of(socket.getPath()));
			viewer = start("use_lirc=true\n", option);
			try (SocketChannel client = lircd.accept())
			{
				client.write(ByteBuffer.wrap("0000000000000001 00 KEY_POWER test\n".getBytes("US-ASCII")));
				assertTrue(viewer.waitFor(20, TimeUnit.SECONDS));
				// KEY_POWER ends the program with exit code 0 within 20 seconds.
				assertEquals(0, viewer.exitValue());
			}
		}
		finally
		{
			viewer.destroy();
		}
	}
}
