package org.torrirex.identifier.serial;

import java.util.Arrays;

import org.torrirex.identifier.StringIdentifierGenerator;

/**
 * {@link StringIdentifierGenerator} that counts in base 36 over the characters [0-9A-Z]: "0", "1",
 * ..., "Z", "10", "11", ... Each identifier is one more than the previous one, keeping the width of
 * the initial value, so "007" is followed by "008". A maximum length limits the sequence: in
 * wrapping mode the identifier after the last one of that length is the initial value again, in
 * non-wrapping mode asking for it is an error. It is thread-safe.
 * 
 */
public class AlphanumericGenerator implements StringIdentifierGenerator {

  private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  private static final String DEFAULT_INITIAL_VALUE = "0";

  private final boolean wrapping;
  private final String initialValue;
  private final int maxLength;
  /**
   * Holds the last value handed out; null until the first call.
   */
  private char[] current;

  /**
   * Creates a generator starting at "0" with no length limit.
   * 
   * @param wrap true for wrapping and false for non-wrapping.
   */
  public AlphanumericGenerator(boolean wrap) {
    this(wrap, INFINITE_MAX_LENGTH);
  }

  /**
   * Creates a generator starting at the given value with no length limit.
   * 
   * @param wrap true for wrapping and false for non-wrapping.
   * @param initialValue the first identifier, made of the characters [0-9A-Z].
   */
  public AlphanumericGenerator(boolean wrap, String initialValue) {
    this.wrapping = wrap;
    this.initialValue = initialValue;
    this.maxLength = INFINITE_MAX_LENGTH;
  }

  /**
   * Creates a generator starting at "0" whose identifiers are at most maxLength characters long.
   * 
   * @param wrap true for wrapping and false for non-wrapping.
   * @param maxLength the maximum length of the value in characters, or
   *        {@link StringIdentifierGenerator#INFINITE_MAX_LENGTH} for no limit.
   */
  public AlphanumericGenerator(boolean wrap, int maxLength) {
    this.wrapping = wrap;
    this.initialValue = DEFAULT_INITIAL_VALUE;
    this.maxLength = maxLength;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object nextId() {
    return nextStringId();
  }

  /**
   * {@inheritDoc}
   * 
   * @throws IllegalStateException in non-wrapping mode, when the next identifier would be longer
   *         than the maximum length.
   */
  @Override
  public synchronized String nextStringId() {
    if (current == null) {
      current = initialValue.toCharArray();
    } else {
      increment();
    }
    return new String(current);
  }

  /**
   * Adds one to the current value, carrying to the left. A carry out of the first character makes
   * the value one character longer, unless the maximum length is reached. The value is left
   * unchanged when this throws.
   */
  private void increment() {
    char last = DIGITS.charAt(DIGITS.length() - 1);
    int i = current.length - 1;
    while (i >= 0 && current[i] == last) {
      i--;
    }

    if (i >= 0) {
      current[i] = DIGITS.charAt(DIGITS.indexOf(current[i]) + 1);
      Arrays.fill(current, i + 1, current.length, DIGITS.charAt(0));
    } else if (maxLength == INFINITE_MAX_LENGTH || current.length < maxLength) {
      // Every character is the last digit: "ZZ" is followed by "100".
      current = new char[current.length + 1];
      Arrays.fill(current, DIGITS.charAt(0));
      current[0] = DIGITS.charAt(1);
    } else if (wrapping) {
      current = initialValue.toCharArray();
    } else {
      throw new IllegalStateException("The maximum number of identifiers has been reached");
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @return the maximum length given, or {@link StringIdentifierGenerator#INFINITE_MAX_LENGTH}.
   */
  @Override
  public long maxLength() {
    return maxLength;
  }

  /**
   * {@inheritDoc}
   * 
   * @return the length of the initial value, the shortest identifier handed out.
   */
  @Override
  public long minLength() {
    return initialValue.length();
  }
}
