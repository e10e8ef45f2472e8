/*
 * Holds the strategy a descriptor reports; it stays null until setStrategy is called.
 */
package org.torrirex.bean;

@SuppressWarnings("unused")
public abstract class AbstractBeanDescriptor implements BeanDescriptor
{
	private Strategy strategy;

	@Override
	public Strategy getStrategy()
	{
		return strategy;
	}

	public void setStrategy(Strategy strategy)
	{
		this.strategy = strategy;
	}
}
