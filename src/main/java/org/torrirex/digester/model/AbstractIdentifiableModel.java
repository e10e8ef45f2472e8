package org.torrirex.digester.model;

/**
 * Base class of the models that carry an identifier. The identifier is set by
 * the rule that creates the model, from the id attribute of its element.
 * 
 */
public abstract class AbstractIdentifiableModel implements IdentifiableModel {

   /** Unique identifier of this model */
   private String id;

   @Override
   public String getId() {
      return id;
   }

   /**
    * Sets the unique identifier of this model
    * 
    * @param id
    *           A string with the identifier
    */
   public void setId(String id) {
      this.id = id;
   }

}
