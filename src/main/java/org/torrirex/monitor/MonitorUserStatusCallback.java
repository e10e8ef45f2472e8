/*
 * Supplies a user status string whenever asked.
 */
package org.torrirex.monitor;

public interface MonitorUserStatusCallback {
	String getUserStatus();
}
