package org.torrirex.digester.model;

/**
 * Models must implement this interface so that the Digester knows how to handle
 * classes that it can instantiate and handle
 * 
 *
 */
public interface Model {
}
