/*
 * A ResourceException subtype offering a no-message and a message constructor.
 */
package org.torrirex.resource;

public class ResourceNotFoundException extends ResourceException {

    public ResourceNotFoundException() {
    }

    public ResourceNotFoundException(String message) {
    	super(message);
    }

}
