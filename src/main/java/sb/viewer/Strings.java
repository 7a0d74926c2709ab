/*
 * Looks up user-interface text by key in the "strings" resource bundle, and setLanguage swaps that
 * bundle for the one matching a language code.
 */
package sb.viewer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import olivamail.core.common.ComUtils;

public class Strings
{
	private final static String BUNDLE_NAME="strings"; //$NON-NLS-1$

	private static String lang=""; 
	private static ResourceBundle RESOURCE_BUNDLE=ResourceBundle.getBundle(BUNDLE_NAME); 

	public static String getString(String key) 
	{
			// This is the fallback returned whenever the lookup or the conversion throws, so key
			// "x" gives "!x!".
			String result='!'+key+'!';
			try 
			{
					key=RESOURCE_BUNDLE.getString(key);
					if(key != null) 
						result=ComUtils.getStringInternals(key, "UTF-8");
			} 
			catch(MissingResourceException e) 
			{
				;
			}
			catch(Exception e)
			{
			}
			
			return(result);
	}

	public static String getLanguage() 
	{
		return(lang);
	}
	public static void setLanguage(String lang) 
	{
		Strings.lang=lang;
		
		Locale currentLocale=new Locale(lang, ""); 
		// The bundle is replaced as a whole, so later getString calls use the new locale.
		RESOURCE_BUNDLE=ResourceBundle.getBundle(BUNDLE_NAME, currentLocale); 
	}

}
