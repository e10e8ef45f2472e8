package org.torrirex.digester.rule;

import org.torrirex.digester.Rule;
import org.torrirex.digester.model.Model;
import org.torrirex.utilities.ArgumentUtilities;

/**
 * Base class for rules that handle {@link Model}; assumes {@link #body()} method
 * is not used; new
 * model entity is pushed in the {@link Digester} stack in the {@link #begin()}
 * phase while that same entity is popped in the {@link #end()} phase. Subclasses
 * typically peek the top entity in these phases, instead of direct popping.
 * 
 * 
 */
public abstract class ModelRule extends Rule {
   private Class<? extends Model> modelClass;

   public ModelRule(Class<? extends Model> modelClass) {
      ArgumentUtilities.validateIfNotNull(modelClass, "modelClass");
      this.modelClass = modelClass;
	}
	
   public Class<? extends Model> getModelClass() {
		return modelClass;
	}
	
   protected Model newModel() throws Exception {
		// Class.newInstance needs an accessible no-argument constructor on the model class.
		return modelClass.newInstance();
	}

	@Override
	protected void begin() throws Exception {
		super.begin();

		// The push happens after super.begin, so subclasses that call super.begin first can peek
		// the new model.
		push(newModel());
	}

	@Override
	protected void end() throws Exception {
      // The model is popped before super.end runs, undoing the push from begin.
      pop();

		super.end();
	}

	
}
