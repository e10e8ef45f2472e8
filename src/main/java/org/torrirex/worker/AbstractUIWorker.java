package org.torrirex.worker;

/**
 * Basic UI-oriented worker implementation
 */
public abstract class AbstractUIWorker extends AbstractProgressAwareWorker implements UIWorker
{
	/**
	 * Does nothing by default; subclasses override it when needed.
	 */
	public void done()
	{
	}
}
