/*
 * A ResourceException subtype offering a no-message and a message constructor.
 */
package org.torrirex.resource;

public class ResourceURLNotSupportedException extends ResourceException {

    public ResourceURLNotSupportedException() {
    }

    public ResourceURLNotSupportedException(String message) {
    	super(message);
    }

}
