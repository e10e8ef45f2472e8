package org.torrirex.digester.model;

import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;

/**
 * Base class of the models that hold parameters. The parameters of a model are
 * created on first use, so getParameters never returns null and the parameter
 * rules can always store into it.
 * 
 */
public abstract class AbstractParametrizableModel implements ParametrizableModel {

   /** Parameters of this model, null until they are set or first used */
   private Parameters parameters;

   /**
    * Returns true once parameters have been set or used on this model, so a
    * model with no parameter definition answers false.
    */
   @Override
   public boolean hasParameters() {
      return parameters != null;
   }

   @Override
   public Parameters getParameters() {
      if (parameters == null) {
         parameters = ParameterUtilities.newParameters();
      }

      return parameters;
   }

   @Override
   public void setParameters(Parameters parameters) {
      this.parameters = parameters;
   }

}
