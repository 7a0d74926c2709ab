/*
 * Connects a LIRC client to an ILircProcessor, turning each received command string into the
 * matching processor call. The processor must be set before commands arrive, because doCommand
 * uses it without a null check.
 */
package sb.viewer;

import org.lirc.util.IRActionListener;
import org.lirc.util.SimpleLIRCClient;

public class LircDispatcher
{
	private SimpleLIRCClient irclient;
	/**
	 * Built once when the class loads, so Context.homeDir must already be set; otherwise the path
	 * starts with the text "null".
	 */
	private final static String CONFIG_FILE = 
			Context.homeDir + "conf/" + Context.myName + ".lirc";
	private ILircProcessor proc = null;

	/**
	 * Class constructor
	 */
	public LircDispatcher()
	{
		// Points the LIRC socket layer at the native library under the home directory before any
		// client is created.
		System.setProperty("org.lirc.socket.libpath",
				Context.homeDir + "lib/libjunixsocket.so");
	}

	public void setProcessor(ILircProcessor proc)
	{
		this.proc = proc;
	}

	public void connectLirc() throws Exception
	{
		irclient = new SimpleLIRCClient(CONFIG_FILE);
		irclient.addIRActionListener(new IRListener());
	}
	
	public void doCommand(String command)
	{
		// When the processor refuses, the command is dropped silently and is not logged.
		if (!proc.rcIsAllowed())
			return;
			
		// Matching is exact and case-sensitive. An unrecognized string calls nothing but is still
		// logged below.
		if (command.equals("start"))
		{
			proc.rcStart();
		}
		else if (command.equals("clear"))
		{
			proc.rcClear();
		}
		else if (command.equals("skip"))
		{
			proc.rcSkip();
		}
		else if (command.equals("out"))
		{
			proc.rcOut();
		}
		else if (command.equals("rewind"))
		{
			proc.rcRewind();
		}
		else if (command.equals("replay"))
		{
			proc.rcReplay();
		}
		else if (command.equals("next"))
		{
			proc.rcNext();
		}
		else if (command.equals("scrolldown"))
		{
			proc.rcScrollDown();
		}
		else if (command.equals("scrollup"))
		{
			proc.rcScrollUp();
		}
		else if (command.equals("scrollleft"))
		{
			proc.rcScrollLeft();
		}
		else if (command.equals("scrollright"))
		{
			proc.rcScrollRight();
		}
		else if (command.equals("resize"))
		{
			proc.rcResize();
		}
		else if (command.equals("rotleft"))
		{
			proc.rcRotateLeft();
		}
		else if (command.equals("rotright"))
		{
			proc.rcRotateRight();
		}
		else if (command.equals("prev"))
		{
			proc.rcPrev();
		}
		else if (command.equals("mark"))
		{
			proc.rcMark();
		}
		else if (command.equals("markfile"))
		{
			proc.rcMarkFile();
		}
		else if (command.equals("exit"))
			System.exit(0);

		// Every allowed command is logged, except exit, which ends the process before reaching
		// this line.
		System.err.println("Command: " + command);
	}

	private class IRListener
	implements IRActionListener
	{
		public void action(String command)
		{
			doCommand(command);
		}
	}
}
