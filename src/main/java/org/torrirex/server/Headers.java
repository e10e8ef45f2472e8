/*
 * Request or response headers, read and written through the Parameters operations.
 */
package org.torrirex.server;

import org.torrirex.parameter.Parameters;

public interface Headers extends Parameters {

}
