package org.torrirex.identifier;

/**
 * Generates long identifiers with certain caracteristics
 * 
 */
public interface LongIdentifierGenerator extends IdentifierGenerator {

  /**
   * Gets the next identifier.
   * 
   * @return A long number.
   */
  long nextLongId();

  /**
   * Gets the maximum value that will be handled by the generator.
   */
  long maxValue();

  /**
   * Gets the minimum value that will be handled by the generator.
   */
  long minValue();

}
