/*
 * Pushes a new model for the element through the inherited begin, then peeks it and sets its id
 * from a required attribute whose name subclasses can change by overriding getIdAttribute.
 */
package org.torrirex.digester.rule;

import org.torrirex.digester.model.AbstractIdentifiableModel;
import org.torrirex.digester.model.IdentifiableModel;

public abstract class AbstractIdentificableModelRule extends ModelRule {

   protected AbstractIdentificableModelRule(Class<? extends IdentifiableModel> modelClass) {
      super(modelClass);
   }

   protected String getIdAttribute() {
		return RuleConstants.ID_ATTR;
	}

   @Override
   protected void begin() throws Exception {
      super.begin();
		
		AbstractIdentifiableModel model = (AbstractIdentifiableModel)this.peek();
		model.setId(getRequiredString(getIdAttribute()));
	}
	
}
