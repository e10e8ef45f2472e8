/*
 * Factory methods that create or wrap Attributes, which are named string values built on the
 * Parameters API. Mutable sets come from HashMapAttributes or the file-backed
 * FilePersistableHashMapAttributes, and the threadSafe flag is passed straight to their
 * constructors. The read-only views keep a reference to a SAX attribute list or a DOM node rather
 * than copying it, so each lookup reads the wrapped object's current contents. The nested classes
 * fill in the lookup and mutation hooks of AbstractParameters, and the two view classes refuse
 * every mutation hook with UnsupportedOperationException.
 */
package org.torrirex.attribute;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.torrirex.parameter.AbstractParameters;
import org.torrirex.parameter.Parameters;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@SuppressWarnings("unused")
public class AttributeUtilities
{
	/**
	 * Shared instance that holds nothing; its mutation hooks do nothing instead of throwing.
	 */
	public static final Attributes EMPTY = new EmptyAttributes();

	public static Attributes newAttributes()
	{
		return newAttributes(false);
	}

	public static Attributes newAttributes(boolean threadSafe)
	{
		return new HashMapAttributes(threadSafe);
	}

	public static Attributes newAttributes(Map<String, String> defaultValues)
	{
		return newAttributes(false, defaultValues);
	}

	public static Attributes newAttributes(boolean threadSafe, Map<String, String> defaultValues)
	{
		return new HashMapAttributes(threadSafe, defaultValues);
	}

	public static PersistableAttributes newPersistableAttributes(boolean threadSafe, File file)
	{
		// Autosave defaults to true on this overload.
		return newPersistableAttributes(threadSafe, file, true);
	}

	public static PersistableAttributes newPersistableAttributes(boolean threadSafe, File file, boolean autoSave)
	{
		return new FilePersistableHashMapAttributes(threadSafe, file, autoSave);
	}

	public static Attributes getAttributes(org.xml.sax.Attributes xmlAttributes)
	{
		return new SaxXmlAttributes(xmlAttributes);
	}

	public static Attributes getAttributes(Node node)
	{
		return new NodeAttributes(node);
	}

	/**
	 * Read-only view over a SAX attribute list; while the list is null it behaves as an empty set.
	 */
	public static class SaxXmlAttributes extends AbstractParameters implements Attributes
	{
		private org.xml.sax.Attributes xmlAttributes;

		public SaxXmlAttributes()
		{
		}

		public SaxXmlAttributes(org.xml.sax.Attributes xmlAttributes)
		{
			this.xmlAttributes = xmlAttributes;
		}

		public org.xml.sax.Attributes getXmlAttributes()
		{
			return xmlAttributes;
		}

		public void setXmlAttributes(org.xml.sax.Attributes xmlAttributes)
		{
			this.xmlAttributes = xmlAttributes;
		}

		// SaxXmlAttributes are immutable
		@Override
		protected String doRemove(String name)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		protected Parameters doSetString(String name, String value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		protected void doClear()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean containsName(String name)
		{
			ArgumentUtilities.validateIfNotNull(name, "name");
			// SAX getValue(String) looks up by qualified name, the same form getNames returns, and
			// an attribute counts as present only when its value is non-null.
			return xmlAttributes != null && xmlAttributes.getValue(name) != null;
		}

		@Override
		public int size()
		{
			if (xmlAttributes == null)
			{
				return 0;
			}
			else
			{
				return xmlAttributes.getLength();
			}
		}

		@Override
		public boolean isEmpty()
		{
			return size() == 0;
		}

		@Override
		protected String doGetString(String name)
		{
			if (xmlAttributes == null)
			{
				return null;
			}
			else
			{
				return xmlAttributes.getValue(name);
			}
		}

		@Override
		public Collection<String> getNames()
		{
			if (xmlAttributes == null)
			{
				return Collections.emptyList();
			}

			int length = xmlAttributes.getLength();
			List<String> names = CollectionUtilities.newList();
			for (int i = 0; i < length; i++)
			{
				// Qualified names are returned so that each name can be passed back to getValue
				// and found.
				names.add(xmlAttributes.getQName(i));
			}
			return names;
		}
	}

	/**
	 * Read-only view over a DOM node's attributes; every lookup needs node to be set and to have
	 * an attribute map, as a DOM Element does, because getAttributes returns null for other node
	 * types.
	 */
	public static class NodeAttributes extends AbstractParameters implements Attributes
	{
		private Node node;

		public NodeAttributes()
		{
		}

		public NodeAttributes(Node node)
		{
			this.node = node;
		}

		public Node getNode()
		{
			return node;
		}

		public void setNode(Node node)
		{
			this.node = node;
		}

		@Override
		protected String doRemove(String key)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		protected Parameters doSetString(String key, String value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		protected void doClear()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean containsName(String name)
		{
			return node.getAttributes().getNamedItem(name) != null;
		}

		@Override
		public int size()
		{
			return node.getAttributes().getLength();
		}

		@Override
		public boolean isEmpty()
		{
			return size() == 0;
		}

		@Override
		protected String doGetString(String name)
		{
			// getNamedItem returns null for an absent attribute, which maps to a null value here.
			Node attribute = node.getAttributes().getNamedItem(name);
			if (attribute == null)
			{
				return null;
			}
			else
			{
				return attribute.getNodeValue();
			}
		}

		@Override
		public Collection<String> getNames()
		{
			NamedNodeMap attrMap = node.getAttributes();
			int length = attrMap.getLength();
			List<String> names = CollectionUtilities.newList();
			for (int i = 0; i < length; i++)
			{
				// getNodeName gives the attribute's qualified name, the same form that
				// getNamedItem looks up.
				names.add(attrMap.item(i).getNodeName());
			}
			return names;
		}
	}

	/**
	 * Backing type for EMPTY: it holds nothing, and its clear, remove and set hooks do nothing or
	 * return null rather than throwing like the read-only views.
	 */
	static class EmptyAttributes extends AbstractParameters implements Attributes
	{
		@Override
		public boolean containsName(String name)
		{
			return false;
		}

		@Override
		public boolean isEmpty()
		{
			return true;
		}

		@Override
		protected void doClear()
		{
		}

		@Override
		public int size()
		{
			return 0;
		}

		@Override
		protected String doGetString(String name)
		{
			return null;
		}

		@Override
		protected String doRemove(String key)
		{
			return null;
		}

		@Override
		protected Parameters doSetString(String key, String value)
		{
			return null;
		}

		@Override
		public Collection<String> getNames()
		{
			return CollectionUtilities.emptyList();
		}
	}
}
