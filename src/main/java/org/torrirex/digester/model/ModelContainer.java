package org.torrirex.digester.model;

import java.util.List;

/**
 * Models which are containers of other models will represented by a subclass of
 * this interface. The contained in the container a {@link List}
 * which is the responsibility of the extending class specify or not. 
 * Aurora does not make any guarantee the order of nested models
 * 
 */
public interface ModelContainer extends Model {

   /**
    * Returns the list of children models of this model container
    * 
    * @return A list of models held by this container
    */
   public List<Model> getModels();

}
