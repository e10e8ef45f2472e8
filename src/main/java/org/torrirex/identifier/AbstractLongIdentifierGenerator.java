package org.torrirex.identifier;

/**
 * Base class for {@link LongIdentifierGenerator} implementations. It holds the range of values the
 * generator hands out: from {@link #minValue()}, inclusive, to {@link #maxValue()}, exclusive.
 * Subclasses set the bounds they need; by default the range covers every long value.
 * 
 */
public abstract class AbstractLongIdentifierGenerator implements LongIdentifierGenerator {

  /**
   * The lowest value of the sequence. Inclusive value.
   */
  protected long minValue = Long.MIN_VALUE;

  /**
   * The limit of the sequence. Exclusive value.
   */
  protected long maxValue = Long.MAX_VALUE;

  /**
   * {@inheritDoc}
   * 
   * @return the value of {@link #nextLongId()} as a {@link Long}.
   */
  @Override
  public Object nextId() {
    return Long.valueOf(nextLongId());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long maxValue() {
    return maxValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long minValue() {
    return minValue;
  }
}
