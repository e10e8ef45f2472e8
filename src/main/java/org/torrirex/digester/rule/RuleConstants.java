package org.torrirex.digester.rule;

/**
 * Attribute names read by the digester rules. For example, ID_ATTR is read by
 * AbstractIdentificableModelRule, CLASS_ATTR by ClassAwareModelRule, and NAME_ATTR and VALUE_ATTR
 * by AbstractParameterRule. The strings are matched against attribute names in configuration
 * files, so changing one changes what those files must spell. DEFAULT_ATTR and DEFAULT_VALUE hold
 * the same text, but one names an attribute and the other a value.
 */
public class RuleConstants {

	/**
	 * Defines the identification attribute
     */
   public static final String ID_ATTR = "id";

	/**
	 * Defines the class attribute
     */
   public static final String CLASS_ATTR = "class";
	
	/**
	 * Defines the name attribute. 
	 */
   public static final String NAME_ATTR = "name";

	/**
	 * Defines the value attribute. 
	 */
   public static final String VALUE_ATTR = "value";

	/**
	 * Defines the type attribute. 
	 */
   public static final String TYPE_ATTR = "type";

	/**
	 * Defines the internacionalization attribute. 
	 */
   public static final String I18N_ATTR = "i18n";

	/**
	 * Defines the description attribute. 
	 */
   public static final String DESCRIPTION_ATTR = "description";

	/**
	 * Defines the index attribute. 
	 */
   public static final String INDEX_ATTR = "index";

	/**
	 * Defines the active attribute. 
	 */
   public static final String ACTIVE_ATTR = "active";

	/**
	 * Defines the title attribute. 
	 */
	public static final String TITLE_ATTR = "title";

	/**
	 * Defines the alignment attribute.
	 * 
	 */
	public static final String ALIGN_ATTR = "align";

	/**
	 * Defines the width attribute.
	 */
	public static final String WIDTH_ATTR = "width";

	/**
	 * Defines the length attribute.
	 */
	public static final String LENGTH_ATTR = "length";

	/**
	 * Defines the size attribute.
	 */
	public static final String SIZE_ATTR = "size";

	/**
	 * Defines the label attribute.
	 */
	public static final String LABEL_ATTR = "label";

	/**
	 * Defines the read-only attribute.
	 */
	public static final String READ_ONLY_ATTR = "read-only";

	/**
	 * Defines the required attribute.
	 */
	public static final String REQUIRED_ATTR = "required";
	
	/**
	 * Defines the visible attribute.
	 */
	public static final String VISIBLE_ATTR = "visible";

	
	/**
	 * Defines the resource attribute. 
	 */
   public static final String RESOURCE_ATTR = "resource";
	
	/**
	 * Defines the version attribute. 
	 */
   public static final String VERSION_ATTR = "version";
	
	/**
	 * Defines the category attribute.
	 */
   public static final String CATEGORY_ATTR = "category";
	
	/**
	 * Defines the property attribute.
	 */
   public static final String PROPERTY_ATTR = "property";
	
	/**
	 * Defines the file attribute.
	 */
   public static final String FILE_ATTR = "file";
	
	/**
	 * Defines the path attribute.
	 */
   public static final String PATH_ATTR = "path";
	
	/**
	 * Defines the uri attribute.
	 */
	public static final String URI_ATTR = "uri";

	/**
	 * Defines the default attribute.
	 */
   public static final String DEFAULT_ATTR = "default";
	
	/**
	 * Fixed default value.
	 */
	public static final String DEFAULT_VALUE = "default";

}
