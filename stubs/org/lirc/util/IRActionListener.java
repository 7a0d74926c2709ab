/*
 * Stand-in for the Java lircd client library org.lirc.util, which no registry serves: the
 * listener that SimpleLIRCClient hands each mapped command to.
 */
package org.lirc.util;

public interface IRActionListener
{
	void action(String command);
}
