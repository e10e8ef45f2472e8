package org.torrirex.digester.model;

/**
 * If the class represented by a class aware model should have an associated default <code>Parameter</code>
 * object, then this interface should be implemented. It should be used to allow the default parameter creation
 * when there is no definition in the model level such as in the case of applications.  
 * 
 *
 */
public interface DefaultParameterSupport {
   /**
    * Returns the class used to create a default parameter when the model defines none.
    */
   public Class<?> getDefaultParameterClassProvider();
}
