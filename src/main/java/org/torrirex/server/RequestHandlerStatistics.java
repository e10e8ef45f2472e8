package org.torrirex.server;

/**
 * Statistics for request handler
 *
 */
public interface RequestHandlerStatistics {
	/**
	 * Gets success count
	 *
	 * @return success count
	 */
	public int getSuccessCount();

	/**
	 * Gets failure count
	 *
	 * @return failure count
	 */
	public int getFailureCount();

	/**
	 * Gets inbound size from clients
	 *
	 * @return inbound website size
	 */
	public long getInboundSize();

	/**
	 * Gets size to client
	 *
	 * @return outbond website size
	 */
	public long getOutboundSize();
}
