package org.torrirex.identifier;

import org.torrirex.identifier.serial.AlphanumericGenerator;
import org.torrirex.identifier.serial.LongGenerator;
import org.torrirex.identifier.uuid.UUID4Generator;
import org.torrirex.identifier.uuid.UUIDImpl;

/**
 * This class store the different factories to build identifier generators and any utility method
 * needed to obtain this generator type.
 * 
 */
public class IdentifierGeneratorUtilities {
  /**
   * Holds only static factories and is never instantiated.
   */
  private IdentifierGeneratorUtilities() {};

  /**
   * Gets a {@link LongIdentifierGenerator} without a maximum value.
   * 
   * @param wrap true if the generator is wrapping, false otherwise.
   * @param initialValue the initial value of the sequence.
   * @return the generated {@link LongIdentifierGenerator}.
   */
  public static LongIdentifierGenerator getLongIdGenerator(boolean wrap, long initialValue) {
    // Only the initial value is set here; the maxValue field of LongGenerator stays at
    // Long.MAX_VALUE.
    return new LongGenerator(wrap, initialValue);
  }


  /**
   * Gets a {@link LongIdentifierGenerator}
   * 
   * @param wrap true if the generator is wrapping, false otherwise.
   * @param initialValue the initial value of the sequence. Inclusive.
   * @param maxValue the maximum value of the sequence. Exclusive.
   * @return the generated {@link LongIdentifierGenerator}.
   */
  public static LongIdentifierGenerator getLongIdGenerator(boolean wrap, long initialValue,
      long maxValue) {
    // The initial value is inclusive and maxValue exclusive, as documented above.
    return new LongGenerator(wrap, initialValue, maxValue);
  }

  /**
   * Gets a {@link StringIdentifierGenerator} generating alphanumeric sequences.
   * 
   * @param wrap true if the generator is wrapping, false otherwise.
   * @return the generated {@link StringIdentifierGenerator}.
   */
  public static StringIdentifierGenerator getAlphanumericGenerator(boolean wrap) {
    return new AlphanumericGenerator(wrap);
  }

  /**
   * Gets a {@link StringIdentifierGenerator} generating alphanumeric sequences.
   * 
   * @param wrap true if the generator is wrapping, false otherwise.
   * @param initialValue the initial value of the sequence.
   * @return the generated {@link StringIdentifierGenerator}.
   */
  public static StringIdentifierGenerator getAlphanumericGenerator(boolean wrap,
      String initialValue) {
    return new AlphanumericGenerator(wrap, initialValue);
  }

  /**
   * Gets a {@link StringIdentifierGenerator} generating alphanumeric sequences.
   * 
   * @param wrap true if the generator is wrapping, false otherwise.
   * @param maxLength the maximum length of the value in characters. Use
   *        {@link StringIdentifierGenerator#INFINITE_MAX_LENGTH} for no limit.
   * @return the generated {@link StringIdentifierGenerator}.
   */
  public static StringIdentifierGenerator getAlphanumericGenerator(boolean wrap, int maxLength) {
    // INFINITE_MAX_LENGTH, which is -1, removes the length limit.
    return new AlphanumericGenerator(wrap, maxLength);
  }

  /**
   * Converts the byte array into a {@link UUID}
   * 
   * @param name the byte array that forms the {@link UUID}.
   * @return the {@link UUID} nameUUIDFromBytes.
   */
  public static UUID UUIDFromBytes(byte[] name) {
    // java.util.UUID.nameUUIDFromBytes builds a name-based version 3 (MD5) UUID, so the same bytes
    // always give the same UUID.
    return new UUIDImpl(java.util.UUID.nameUUIDFromBytes(name));
  }

  /**
   * Creates a {@link UUID} from the string standard representation specified in
   * {@link UUID#toString()} method.
   * 
   * @param name a String that specifies a UUID
   * @return a UUID with the specified value
   */
  public static UUID UUIDfromString(String name) {
    // Expects the hex form 8-4-4-4-12. Malformed input makes java.util.UUID.fromString throw
    // IllegalArgumentException.
    return new UUIDImpl(java.util.UUID.fromString(name));
  }

  /**
   * Creates an {@link UUIDGenerator}.
   * 
   * @param uuiVersion the UUID version. Only 4 is supported.
   * @return the {@link UUIDGenerator} generator.
   */
  public static UUIDGenerator getUUIDGenerator(int uuiVersion) {
    // Only version 4 is supported; every other version, including 1 and 3, throws
    // UnsupportedOperationException.
    switch (uuiVersion) {
      case 4:
        return new UUID4Generator();
      default:
        throw new UnsupportedOperationException("UUID Generator not supported : " + uuiVersion);
    }
  }
}
