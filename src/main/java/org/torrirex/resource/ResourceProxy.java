/*
 * Wraps one Resource and passes each call made here straight to it, returning its results and
 * letting its exceptions propagate unchanged.
 */
package org.torrirex.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.torrirex.parameter.Parameters;

public class ResourceProxy implements Resource {
	
	/**
	 * Target of every call; it is not null-checked, so a null makes each forwarding method throw
	 * NullPointerException.
	 */
	private Resource resource;
	
	public ResourceProxy(Resource resource) {
		this.resource = resource;
	}
	
	public Resource getResource() {
		return resource;
	}

	@Override
	public ResourceLocator getResourceLocator() {
		// Reports the wrapped resource's locator, so resolving relative paths from this proxy goes
		// through the target's locator.
		return resource.getResourceLocator();
	}

	@Override
	public String getFile() {
		return resource.getFile();
	}

	@Override
	public String getPath() {
		return resource.getPath();
	}

	@Override
	public String getName() {
		return resource.getName();
	}

	@Override
	public String getQuery() {
		return resource.getQuery();
	}

	@Override
	public Parameters getQueryParameters() {
		return resource.getQueryParameters();
	}

	@Override
	public boolean exists() throws IOException {
		return resource.exists();
	}

	@Override
	public void delete() throws IOException {
		resource.delete();
	}

	@Override
	public void deleteIfExists() throws IOException {
		resource.deleteIfExists();
	}

	@Override
	public void refresh() throws IOException {
		resource.refresh();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return resource.getInputStream();
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		return resource.getOutputStream();
	}
	
	@Override
	public long lastModified() throws IOException {
		return resource.lastModified();
	}
	
	@Override
	public long length() throws IOException {
		return resource.length();
	}

	@Override
	public URL toURL() throws IOException {
		return resource.toURL();
	}

	@Override
	public URI toURI() throws URISyntaxException {
		return resource.toURI();
	}

	@Override
	public String getURI() {
		// Relative resolution builds on this value, so paths are joined to the target's URI.
		return resource.getURI();
	}

	@Override
	public void watch() {
		resource.watch();
	}

	@Override
	public void unWatch() {
		resource.unWatch();
	}

}
