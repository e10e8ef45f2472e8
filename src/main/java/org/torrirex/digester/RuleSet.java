/*
 * Base for groups of rules that register themselves in addRules; DigesterImpl.addRuleSet makes the
 * set's namespace URI current on the digester during that call and restores the previous one
 * afterwards. The schema resource is only stored and returned here.
 */
package org.torrirex.digester;

/**
 * <p>
 * Base class for all rule sets.
 * </p>
 * 
 */
public abstract class RuleSet {

	private String namespaceURI;
	private String schemaResource;


	public String getNamespaceURI() {
	/* */	  return namespaceURI;
	/* */	}


	public void setNamespaceURI(String namespaceURI) {
	/* */	  this.namespaceURI = namespaceURI;
	/* */	}


	public String getSchemaResource() {
	/* */	  return schemaResource;
	/* */	}


	public void setSchemaResource(String schemaResource) {
	/* */	  this.schemaResource = schemaResource;
	/* */	}


	protected abstract void addRules(Digester digester);

}
