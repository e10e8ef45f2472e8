package org.torrirex.parameter;

/**
 * Repository for constants related to Parameters instances.
 * 
 */
public class ParametersConstants {

    /**
     * Characters used for parsing the parameters into chunks for navigation.
     * Every such character indicates a level of parameters-to-subparameters
     * check that must performed in a query for recursive sub-navigation.
     */
    public static final char KEYS_SEPARATOR_CHAR = '.';

    /**
     * Base string used for splitting keys.
     */
    public static final String KEYS_SEPARATOR =
            String.valueOf(KEYS_SEPARATOR_CHAR);

}
