/*
 * Base rule set keeping its application, fixed at construction, and a classloader prefix for XSD
 * resources.
 */
package org.torrirex.impl;

import org.torrirex.digester.RuleSet;

public abstract class AbstractRuleSet extends RuleSet
{

  public static final String XSD_RESOURCE_PREFIX = "classloader://xsd/";

  protected final AbstractApplication application;

  protected AbstractRuleSet(AbstractApplication application)
  {
    this.application = application;
  }

}
