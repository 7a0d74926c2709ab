/*
 * Receives a URL the user activated so that it can be handled.
 */
package sb.viewer;

import java.net.URL;

public interface RequestHandler
{
	void handleRequest(URL url);
}
