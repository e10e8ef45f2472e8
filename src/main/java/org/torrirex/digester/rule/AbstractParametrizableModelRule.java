/*
 * Restricts the inherited push-and-pop model rule to classes of parametrizable models.
 */
package org.torrirex.digester.rule;

import org.torrirex.digester.model.ParametrizableModel;

public abstract class AbstractParametrizableModelRule extends ModelRule {

   protected AbstractParametrizableModelRule(Class<? extends ParametrizableModel> modelClass) {
      super(modelClass);
   }

}
