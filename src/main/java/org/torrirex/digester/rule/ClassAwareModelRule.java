/*
 * After the inherited begin pushes a new class-aware model, sets its class from the required class
 * attribute; an unknown name throws ClassSupportModelException.
 */
package org.torrirex.digester.rule;

import org.torrirex.digester.model.ClassAwareModel;

public class ClassAwareModelRule extends ModelRule {

   protected ClassAwareModelRule(Class<? extends ClassAwareModel> modelClass) {
      super(modelClass);
   }

   @Override
   public void begin() throws Exception {
      super.begin();

      ClassAwareModel model = (ClassAwareModel) this.peek();
		model.setClassName(getRequiredString(RuleConstants.CLASS_ATTR));
	}

}
