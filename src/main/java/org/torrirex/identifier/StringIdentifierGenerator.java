package org.torrirex.identifier;

/**
 * Generates String identifiers with certain caracteristics
 * 
 */
public interface StringIdentifierGenerator extends IdentifierGenerator {

  /**
   * Specifies that the Generator could produce a value of any length. Used in maxLenght()
   */
  static final int INFINITE_MAX_LENGTH = -1;

  /**
   * Gets the next identifier.
   * 
   * @return A String.
   */
  String nextStringId();

  /**
   * Gets the maximum length that the generated value could have when the current state of the
   * generator is reached.
   */
  long maxLength();

  /**
   * Gets the minimum length of the String produced by this class
   */
  long minLength();
}
