/*
 * Three levels choosing a default pool and its threads' priority.
 */
package org.torrirex.worker;

public enum Priority
{
	HIGH, NORM, LOW
}
