package org.torrirex.identifier;

/**
 * Universally Unique Identifier
 * 
 * A class that represents an immutable universally unique identifier (UUID). A UUID represents a
 * 128-bit value.
 * 
 */
public interface UUID extends Comparable<UUID> {

  /**
   * Returns the variant number associated with this UUID. The variant number describes the layout
   * of the UUID.
   * 
   * @return The variant number.
   */
  int variant();

  /**
   * Returns the version number associated with this UUID. The version number describes how this
   * UUID was generated.
   * 
   * @return The version number.
   */
  int version();

  /**
   * Returns the least significant 64 bits of this UUID's 128 bit value.
   * 
   * @return The long value of the least significant bits of this UUID.
   */
  long getLeastSignificantBits();

  /**
   * Returns the most significant 64 bits of this UUID's 128 bit value.
   * 
   * @return The long value of the most significant bits of this UUID.
   */
  long getMostSignificantBits();

  /**
   * The 48 bit node value of this {@link UUID} according to the original specification. An
   * implementation may return a hardware address or local identifier if node value may not be global
   * identificator.
   * 
   * @return The node value of this {@link UUID}
   */
  long node();

  /**
   * The timestamp value associated with this UUID. The 60 bit timestamp value is constructed from
   * the time_low, time_mid, and time_hi fields of this UUID. The resulting timestamp is measured in
   * 100-nanosecond units since midnight, October 15, 1582 UTC.
   * 
   * @return The timestamp of this UUID according to the original specification, as an monotonic
   *         long value.
   */
  long timestamp();

  /**
   * The 14 bit clock sequence value of this UUID according to the original specification. IF the
   * implementation does not provide a clock sequence, then 0 is returned.
   * 
   * @return The clock sequence of this UUID according to the original specification, as an integer
   *         value.
   */
  int clockSequence();

  /**
   * Compares this UUID to the specified UUID.
   * 
   * @return a negative integer, zero, or a positive integer as this UUID is less than, equal to, or
   *         greater than the specified one.
   */
  int compareTo(UUID other);
}
