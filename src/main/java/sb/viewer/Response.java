/*
 * Mutable holder pairing an int result with a URL, defaulting to 0 and null.
 */
package sb.viewer;

import java.net.URL;

class Response 
{
    public int result = 0;
    public URL resultURL = null;
}
