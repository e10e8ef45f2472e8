package org.torrirex.identifier;

/**
 * Generator of {@link UUID} identifiers.
 * 
 */
public interface UUIDGenerator extends StringIdentifierGenerator {

  /**
   * Builds an UUID according to the specifications and the version of this generator.
   * 
   * @return A new UUID.
   */
  UUID nextUUID();

}
