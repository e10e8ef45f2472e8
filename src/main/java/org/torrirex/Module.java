package org.torrirex;

import org.torrirex.parameter.Parameters;
import org.torrirex.parameter.Parametrizable;

/**
 * The Application module. Modules provides a way to group application's components on predefined
 * configurations.
 *
 * <p>
 * Each module has a set of parameters that customizes its behaviour. Check the specific
 * implementation documentation for further details.
 */
public interface Module extends Parametrizable {
    /**
     * Each module is unique identified with an ID.
     *
     * @return An ID.
     */
    String getId();

    /**
     * Checks if the module is singleton.
     *
     * @return True, if the module is singleton, False otherwise.
     */
    boolean isSingleton();

    /**
     * Provides the module parameters.
     *
     * @return Module parameters.
     */
    @Override
    Parameters getParameters();

    /**
     * Defines an instance of the module.
     */
    interface Instance {
        /**
         * Returns the id of the module instance.
         *
         * @return Id.
         */
        String getId();

        /**
         * Returns the associated module.
         *
         * @return Module.
         */
        Module getModule();
    }
}
