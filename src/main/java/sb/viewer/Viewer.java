/*
 * Launcher that first checks the Java version. It works out the install directory from where its
 * own class was loaded, adds the conf directory and every jar under lib to the class path, and
 * prepares the cache directory. It then sets English text and hands off to go. go loads settings,
 * shows the main frame and, if configured, connects a LIRC dispatcher that feeds the frame.
 * Failures in go are printed and shown in an error dialog rather than ending the program.
 */
package sb.viewer;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;

import javax.swing.JOptionPane;

import olivamail.core.common.ComUtils;

public class Viewer
{
	public static void main(String[] args)
	{
		boolean lowVer=false;
		String javaVer=System.getProperty("java.version");

		if(javaVer!=null)
		{
				int idx0=javaVer.indexOf('.');

				int idx1=-1;
				String ver0=javaVer;
				String ver1="-1";

				if(idx0!=-1)
				{
						ver0=javaVer.substring(0,idx0);

						idx1=javaVer.indexOf('.',idx0+1);
						if(idx1!=-1)
								ver1=javaVer.substring(idx0+1,idx1);
				}

				int iver0=-1;
				int iver1=-1;
				// The version is assumed too low until both parts parse, and a parse failure
				// clears the flag, so unusual version strings pass. Example: "1.3.1" gives 1 and 3
				// and stays low, while "17.0.2" gives 17 and passes.
				lowVer=true;
				
				try
				{
						iver0=Integer.parseInt(ver0);
						iver1=Integer.parseInt(ver1);
				}
				catch(Exception exc)
				{
						lowVer=false;
						exc.printStackTrace();
				}

				if(lowVer)
				{
						if(iver0>1 || (iver0==1 && iver1>=4))
								lowVer=false;
				}
		}

		if(lowVer)
		{
				String verMismatch=Context.myName + ": Java version 1.4 or higher is required. But current is "+System.getProperty("java.version");

				System.out.println(verMismatch);

				try
				{
						JOptionPane.showMessageDialog(null,verMismatch,"Error",JOptionPane.ERROR_MESSAGE);
				}
				catch(Exception e)
				{
						e.printStackTrace();
				}

				System.exit(1);
		}
		 
		// Figure out the home directory
		URL url=Viewer.class.getResource(Context.mainClassPath);

		if(url==null)
		{
				System.out.println(Context.myName + ": Cannot get the URL for the class: "+Context.mainClassPath);
				System.exit(1);
		}

		// Example: a jar path "file:/opt/app/lib/viewer.jar!/sb/viewer/Viewer.class" becomes
		// "/opt/app/lib/viewer.jar", then "/opt/app/lib", and dropping the trailing lib segment
		// leaves "/opt/app".
		String homeDir=url.getFile();

		if(homeDir.startsWith("file:"))
				homeDir=homeDir.substring(5);

		int idx=homeDir.indexOf('!');

		if(idx!=-1) homeDir=homeDir.substring(0,idx);

		idx=homeDir.lastIndexOf('/');

		if(idx!=-1) homeDir=homeDir.substring(0,idx);

		idx=homeDir.lastIndexOf('/');

		if((idx!=-1)&&(homeDir.substring(idx+1).toLowerCase().equals("lib")))
		{
				homeDir=homeDir.substring(0,idx);
		}

		// Only encoded spaces are decoded; any other percent escape stays in the path.
		homeDir=homeDir.replaceAll("%20"," ");
		
		Context.homeDir=homeDir+"/";

		System.out.println(Context.myName+": Assuming "+Context.myName+" home dir is: " + Context.homeDir);

		try
		{
			ClassPathHacker.addFile(Context.homeDir +"conf");

			File jmDir=new File(Context.homeDir+"lib/");

			if(jmDir.exists())
			{
				FilenameFilter filter=new FilenameFilter()
					{
						public boolean accept(File dir, String name)
						{
							return(name.toLowerCase().endsWith(".jar"));
						}
					};

				// Get filtered list of files in directory
				File[] jars = jmDir.listFiles(filter);				

				for(int i=0;i<jars.length;i++)
				{
					ClassPathHacker.addFile(Context.homeDir +"lib/"+jars[i].getName());
				}				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// make the cache directory
		Context.cacheDir=Context.homeDir+"cache";

		File cacheDir=new File(Context.cacheDir);

		if(!cacheDir.exists()) cacheDir.mkdir();
		
		try
		{
			// clear the cache dir				
			Context.clearCache(null);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}

		Strings.setLanguage("en");
		Viewer viewer=new Viewer();
		viewer.go(args);
	}

	public void go(String[] args)
	{
		try
		{
			Context.loadSettings();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			AlertDialog.showErrorDialog(exc);
		}		

		try
		{
				Context.mainFrame=new MainFrame();
				Context.mainFrame.setVisible(true);

				// LIRC support stays off unless the use_lirc setting parses as true, because the
				// default passed is false.
				if(ComUtils.parseBoolean(Context.getProperty("use_lirc"),false))
				{
					LircDispatcher ld=new LircDispatcher();
					ld.setProcessor(Context.mainFrame);
					ld.connectLirc();
				}					
		}
		catch(Exception exc)
		{
				exc.printStackTrace();
				AlertDialog.showErrorDialog(exc);
		}		
	}
}
