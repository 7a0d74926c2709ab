/*
 * Stand-in for the Java lircd client library org.lirc.util, which no registry serves: a small
 * client of lircd's Unix socket, through the JDK's Unix domain sockets.
 */
package org.lirc.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleLIRCClient
{
	private final Properties buttons = new Properties();
	private final List<IRActionListener> listeners = new CopyOnWriteArrayList<IRActionListener>();
	private final BufferedReader reader;

	/**
	 * Reads the "button = command" map from configFile and connects to lircd's socket, the one in
	 * the system property org.lirc.socket.path where that is set. A missing file or socket throws.
	 */
	public SimpleLIRCClient(String configFile) throws IOException
	{
		try (InputStream in = new FileInputStream(configFile))
		{
			buttons.load(in);
		}

		SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
		try
		{
			channel.connect(UnixDomainSocketAddress.of(
					System.getProperty("org.lirc.socket.path", "/var/run/lirc/lircd")));
		}
		catch (IOException exc)
		{
			channel.close();
			throw exc;
		}

		reader = new BufferedReader(new InputStreamReader(Channels.newInputStream(channel), "US-ASCII"));
	}

	/**
	 * The first listener starts the reading, so that no press is read before it can be handed on.
	 */
	public synchronized void addIRActionListener(IRActionListener listener)
	{
		listeners.add(listener);
		if (listeners.size() > 1)
			return;

		Thread thread = new Thread("lircd")
		{
			public void run()
			{
				readButtons();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * lircd sends "<code> <repeat> <button> <remote>" a line; a first press (repeat 00) of a
	 * mapped button goes to every listener. Ends when lircd closes the socket.
	 */
	private void readButtons()
	{
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 3 || !parts[1].equals("00"))
					continue;

				String command = buttons.getProperty(parts[2]);
				if (command == null)
					continue;

				for (IRActionListener listener : listeners)
					listener.action(command.trim());
			}
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}
	}
}
