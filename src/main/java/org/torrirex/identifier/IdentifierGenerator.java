package org.torrirex.identifier;

/**
 * A generator of identifiers. It is used to generate unique identifiers and all the implementing
 * classes must guarantee that. This interface is for provide identifiers of any type, so the nature
 * of nextId method is mentioned.
 * 
 */
public interface IdentifierGenerator {

  /**
   * Gets the next identifier.
   * 
   * @return A new identifier object.
   */
  Object nextId();

}
