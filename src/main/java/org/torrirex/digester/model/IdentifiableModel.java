package org.torrirex.digester.model;

/**
 * Classes that should be uniquely identifiable in a model aware context and
 * should implement this interface to declare such capability
 * 
 * 
 */
public interface IdentifiableModel extends Model {

   /**
    * Return an unique identifier for this object
    */
   public String getId();

}
