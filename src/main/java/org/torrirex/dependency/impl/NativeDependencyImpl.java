/*
 * Installs a native library dependency: after the base install it copies the resource's bytes into
 * the application's "native" storage folder, named as export name plus type extension, and skips
 * the copy when that file already exists. The Builder sets the type to "so" on generic Unix and
 * "dll" elsewhere, then copies its export name onto the built instance.
 */
package org.torrirex.dependency.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.torrirex.ApplicationContext;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.NativeDependency;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.resource.Resource;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.PlatformUtilities;
import org.torrirex.utilities.StringUtilities;

class NativeDependencyImpl extends DependencyImpl implements NativeDependency {
	static Logger LOGGER = LoggerFactory.getLogger(NativeDependencyImpl.class);

	private String exportFile;

	NativeDependencyImpl(String title, String namespace, String name, String type, String version) {
		super(title, namespace, name, type, version);
	}

	@Override
	public String getId() {
		return "native:" + super.getId();
	}

	public String getExportFile() {
		return exportFile;
	}

	@Override
	public void install(Resource resource) throws IOException {
		super.install(resource);

		// copy library to the application's "native" storage folder
		File nativeFolder = ApplicationContext.getApplication().getStorageFile("native");
		// A null or empty export name falls back to the dependency name and is stored, so
		// getExportFile returns it afterwards.
		if (StringUtilities.isEmpty(exportFile)) {
			exportFile = getName();
		}
		// For example, export name "foo" with a type extension of "so" targets native/foo.so.
		File dest = FileUtilities.checkIfFileCanExists(new File(nativeFolder, exportFile + "." + getType().getExtension()));
		if (dest.exists()) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Library allready exist : " + exportFile);
			}
		} else {
			FileOutputStream out = new FileOutputStream(dest);
			// The flag turns true only once the whole stream has been appended; close runs first
			// in the finally block, so the handle is released before any delete.
			boolean copied = false;
			try {
				IOUtilities.appendStream(out, resource.getInputStream());
				copied = true;
			} finally {
				out.close();
				// A partial copy would be taken as an exported library on the next install.
				if (!copied) {
					dest.delete();
				}
			}
		}
	}

	public static final class Builder extends DependencyImpl.Builder {
		private String exportFile;

		public String getExportFile() {
			return exportFile;
		}

		public void setExportFile(String exportFile) {
			this.exportFile = exportFile;
		}

		/**
		 * Create library
		 *
		 * @return the created dependency
		 */
		@Override
		protected DependencyImpl createDependency() {
			String extension;
			if (PlatformUtilities.IS_GENERIC_UNIX) {
				extension = "so";
			} else {
				extension = "dll";
			}
			// This overwrites any type set on the builder, so the platform alone decides it.
			type = extension;
			return new NativeDependencyImpl(title, namespace, name, type, version);
		}

		@Override
		public Dependency build() {
			// The cast relies on super.build() returning the instance made by createDependency.
			NativeDependencyImpl dependency = (NativeDependencyImpl) super.build();
			dependency.exportFile = exportFile;
			return dependency;
		}
	}
}
