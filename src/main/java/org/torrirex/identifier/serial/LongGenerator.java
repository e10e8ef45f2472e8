package org.torrirex.identifier.serial;

import org.torrirex.identifier.AbstractLongIdentifierGenerator;

/**
 * {@link IdentifierGenerator} used to generate identifiers based on long objects. It has an initial
 * value and a maximum value acting as a limiter in the sequence generated. It is thread-safe both
 * in wrapping mode and non-wrapping mode.
 * 
 */
public class LongGenerator extends AbstractLongIdentifierGenerator {

  private boolean wrapping;
  /**
   * Holds the next value to hand out, not the last one returned.
   */
  private long count = 0;

  /**
   * Creates an instance of this generator with the specified wrapping mode and initial value.
   * 
   * @param wrap true for wrapping and false for non-wrapping.
   * @param intialValue the initial value of the sequence.
   */
  public LongGenerator(boolean wrap, long intialValue) {
    super();
    wrapping = wrap;
    count = intialValue;
    minValue = intialValue;
  }

  /**
   * Creates an instance of this generator with the specified wrapping mode, initial value and a
   * maximum value.
   * 
   * @param wrapping true for wrapping and false for non-wrapping.
   * @param intialValue the initial value of the sequence. Inclusive value.
   * @param maxValue the maximum value of the sequence. Exclusive value.
   */
  public LongGenerator(boolean wrapping, long intialValue, long maxValue) {
    super();
    this.wrapping = wrapping;
    this.count = intialValue;
    this.minValue = intialValue;
    this.maxValue = maxValue;
  }

  /**
   * Returns whether the generator is wrapping or not.
   * 
   * @return true if the mode is wrapping or false if it is non-wrapping.
   */
  public boolean isWrap() {
    return wrapping;
  }

  /**
   * Sets the wrapping mode of the generator.
   * 
   * @param wrap true for wrapping and false for non-wrapping.
   */
  public void setWrap(boolean wrap) {
    this.wrapping = wrap;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long nextLongId() {
    long next = 0L;

    // Wrapping mode never throws; once count reaches the maximum it starts again at the initial
    // value.
    if (wrapping) {
      synchronized (this) {
        if (count == maxValue()) {
          count = minValue();
        }
        next = count++;
      }
    } else {
      // The limit check and the increment share one lock, so two threads can neither receive the
      // same value nor both pass the check at the limit.
      synchronized (this) {
        if (count == maxValue()) {
          throw new IllegalStateException("The maximum number of identifiers has been reached");
        } else {
          next = count++;
        }
      }
    }

    return next;
  }
}
