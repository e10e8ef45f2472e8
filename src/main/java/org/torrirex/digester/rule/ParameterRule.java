package org.torrirex.digester.rule;

import org.torrirex.parameter.Parametrizable;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * This rule class stores in the "parametrizable" entity on the top of the stack
 * a parameter with its name and value. 
 *
 */
public class ParameterRule extends AbstractParameterRule {
	
	private Parametrizable getParametrizable() {
		// Checks that the object on top of the stack is a Parametrizable before its parameters are
		// used.
		return ClassUtilities.checkIfSubClassOf(peek(), Parametrizable.class);
	}

	@Override
   protected void setParameter(String name, String value) {
      getParametrizable().getParameters().setString(name, value);
	}

	@Override
   protected void addParameter(String name, String value) {
      // addString is used for add="true", and setString for the default case.
      getParametrizable().getParameters().addString(name, value);
   }
}
