/*
 * Wraps one dependency's archive for a class loader. On the first resource access it extracts the
 * archive into a folder under the manager's class loader folder, then serves resources as plain
 * files from there. Extraction writes to a temporary folder first. As each entry is written, it
 * records class packages and the manifest and may set service system properties. It then saves the
 * package set to a _packages file and renames the folder into place. When the target folder
 * already exists, only the saved packages are reloaded, so manifest and service handling happen
 * only on the run that extracts. setDependencyClassLoader must come before any resource access,
 * since unpacking reads the manager and logging flags through that loader.
 */
package org.torrirex.dependency.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.torrirex.attribute.Attributes;
import org.torrirex.dependency.Dependency;
import org.torrirex.exception.InitializationException;
import org.torrirex.logging.Logger;
import org.torrirex.resource.FileResource;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.ServiceLocator;
import org.torrirex.utilities.URLUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * Dependency Class loader entry. Classloader entry describes a dependency, dependency class loader and other information
 * related with the dependency.
 */
class DependencyClassLoaderEntry
{

	/**
	 * Shares the logger of DependencyClassLoaderImpl, so both classes log under one category.
	 */
	private static Logger LOGGER = DependencyClassLoaderImpl.LOGGER;

	private static final String META_INF = "META-INF";
	private static final String SERVICES_DIR = "META-INF/services";
	private static final String LOAD_SERVICES_ATTR = "aurora.load.services";
	private static final String CLASSLOADER_GROUP_ATTR = "aurora.classloader.group";

	private DependencyClassLoaderImpl dependencyClassLoader;

	/**
	 * Entries with equal group ids can be placed in one class loader by
	 * DependencyClassLoaderImpl.newPluginClassLoader.
	 */
	private String groupId;
	private Dependency dependency;
	private FileResource resource;
	/**
	 * Null until unpackDependency finishes, either by extracting or by reusing an existing folder.
	 */
	private File unpackedLocation;
	/**
	 * Set only after a successful extract or reuse; together with the synchronized
	 * unpackDependency, it keeps extraction to at most one run per entry.
	 */
	private boolean done;
	private boolean loadServices;
	/**
	 * Filled from class entries during extraction, or from the _packages file when the folder is
	 * reused.
	 */
	private Set<String> packages = CollectionUtilities.newSet();
	/**
	 * Stays null unless this run extracted a META-INF/MANIFEST.MF entry that parsed.
	 */
	private Manifest manifest;

	/**
	 * Create a dependency entry
	 */
	DependencyClassLoaderEntry(Dependency dependency, FileResource resource)
	{
		this.dependency = dependency;
		this.resource = resource;

		// loadServices defaults to true and groupId to the dependency id when the attributes lack
		// these keys.
		Attributes attributes = dependency.getAttributes();

		// aurora.load.services - load services contained in dependency
		loadServices = attributes.getBoolean(LOAD_SERVICES_ATTR, true);
		// aurora.classloader.group - load all dependencies with the same groupId in the same classloader
		groupId = attributes.getString(CLASSLOADER_GROUP_ATTR, dependency.getId());
	}

	public void setDependencyClassLoader(DependencyClassLoaderImpl dependencyClassLoader)
	{
		this.dependencyClassLoader = dependencyClassLoader;
	}

	public DependencyClassLoaderImpl getDependencyClassLoader()
	{
		return dependencyClassLoader;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public Dependency getDependency()
	{
		return dependency;
	}

	public FileResource getResource()
	{
		return resource;
	}

	public Manifest getManifest()
	{
		return manifest;
	}

	/**
	 * Returns location where files are unpacked
	 */
	public File getUnpackedLocation() throws IOException
	{
		// Every resource accessor passes through here, so the first call triggers extraction and
		// later calls return the cached folder.
		unpackDependency();
		return unpackedLocation;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public synchronized Set<String> getPackages() {
		return packages;
	}

	public boolean exists(String resourceName) throws IOException {
		File location = getUnpackedLocation();
		// The name is resolved against the unpacked folder, and exists() is true for directories
		// as well as files.
		File file = new File(location, resourceName);
		return file.exists();
	}

	public InputStream getResourceAsStream(String name) throws IOException
	{
		File location = getUnpackedLocation();
		File file = new File(location, name);
		if (file.exists())
		{
			return new FileInputStream(file);
		}
		// Null signals "not in this dependency", letting DependencyClassLoaderImpl move on to its
		// next entry.
		return null;
	}

	public long getResourceLasModified(String name) throws IOException
	{
		File location = getUnpackedLocation();
		File file = new File(location, name);
		if (file.exists())
		{
			return file.lastModified();
		}
		// 0 doubles as "missing", which DependencyClassLoaderImpl relies on when choosing an
		// entry.
		return 0;
	}

	public final URL getResourceAsURL(String name) throws IOException
	{
		File location = getUnpackedLocation();
		File file = new File(location, name);
		if (file.exists())
		{
			return URLUtilities.fileToURL(file);
		}
		return null;
	}

	/**
	 * Unpack dependencies and process files
	 */
	private synchronized void unpackDependency() throws IOException
	{
		// Because the method is synchronized, concurrent first callers wait here and then see done
		// set, so they do not extract again.
		if (done)
		{
			return;
		}

		AbstractDependencyManager dependendencyManager = dependencyClassLoader.getDependendencyManager();
		File classLoaderLocation = dependendencyManager.getClassLoaderFolder();
		// The folder name comes from the repository id made file-name safe, so the same dependency
		// maps to the same folder on every run and can be reused.
		String dependencyFileName = FileUtilities.makeFileNameSafe(dependendencyManager.getRepository().getId(dependency));
		File location = new File(classLoaderLocation, dependencyFileName);

		// A reused folder only has its packages reloaded; manifest stays null and no service
		// properties are set on this path.
		if (location.exists())
		{
			loadPackages(location);
			done = true;
			this.unpackedLocation = location;
			return;
		}

		// unpack files to temporary location
		File tempLocation = FileUtilities.createTempFolder(classLoaderLocation, "." + dependencyFileName + '_' + Long.toHexString(System.currentTimeMillis()));
		// The temporary name starts with a dot and ends with the current time in hex, so a partly
		// written extraction never sits under the final name.
		LOGGER.debug("Unpack dependency '%s' to temporary folder '%s'", dependency.getLabel(), tempLocation.getAbsolutePath());

		// log debug class loading files
		if (dependencyClassLoader.classLoader.logClassLoading)
		{
			LOGGER.debug("Dependency '%s' has the following content :", dependency.getLabel());
		}

		// Writing each entry also feeds packages, manifest and services through handleFile, so
		// savePackages must run after this.
		unpackFile(tempLocation);

		// store packages
		savePackages(tempLocation);

		LOGGER.debug("Dependency '%s' location moved to '%s'", dependency.getLabel(), location.getAbsolutePath());

		// The _packages file lives inside the folder, so it moves with the rename. If the rename
		// fails, InitializationException is thrown before done is set, and the next access tries
		// again.
		if (!tempLocation.renameTo(location))
		{
			throw new InitializationException("Cannot rename folder " + tempLocation + " to " + location);
		}

		// deregister tempLocation and automatically delete removed unpacked class loader files
		FileUtilities.deregisterFile(tempLocation);

		// Marked done only after the folder sits at its final name.
		done = true;
		this.unpackedLocation = location;
	}

	/**
	 * Unpack depedencies
	 */
	private void unpackFile(File tempLocation) throws IOException
	{
		// Closing zipStream in the finally block also ends the resource's stream it wraps.
		ZipInputStream zipStream = new ZipInputStream(resource.getInputStream());
		try
		{
			// The canonical base is computed once and each entry's canonical path is compared
			// against it.
			String basePath = tempLocation.getCanonicalPath();
			ZipEntry zipEntry;
			while ((zipEntry = zipStream.getNextEntry()) != null)
			{
				String entryName = zipEntry.getName();
				File entryFile = new File(tempLocation, entryName);
				// An entry such as "../x.txt" resolves outside the temporary folder, and the
				// IOException aborts the whole extraction.
				if (!isInsideFolder(basePath, entryFile))
				{
					throw new IOException("Entry '" + entryName + "' is outside of the target folder " + tempLocation);
				}
				if (zipEntry.isDirectory())
				{
					FileUtilities.checkIfFolderExists(entryFile);
				}
				else
				{
					// Copies the bytes of the current entry straight from zipStream, which is
					// positioned at that entry.
					FileUtilities.writeToFile(FileUtilities.checkIfFileCanExists(entryFile), zipStream, false);

					// set lastModified to entry timestamp
					if (!entryFile.setLastModified(zipEntry.getTime()))
					{
						// A failed timestamp is only a warning; the file then keeps its write
						// time, which getResourceLasModified reports.
						LOGGER.warn("Cannot set last modified time for " + entryFile);
					}

					// handle file
					handleFile(entryName, entryFile);
				}
				// Closing the entry moves zipStream past any unread data before getNextEntry.
				zipStream.closeEntry();
			}
		}
		finally
		{
			IOUtilities.closeQuietly(zipStream);
		}
	}

	/**
	 * Checks whether a file is located inside the folder with the given canonical path
	 */
	private static boolean isInsideFolder(String canonicalFolderPath, File file) throws IOException
	{
		String filePath = file.getCanonicalPath();
		// The separator is appended so a sibling path does not pass; for base /tmp/abc, the file
		// /tmp/abc2/x does not start with /tmp/abc/ and is rejected.
		String prefix = canonicalFolderPath.endsWith(File.separator) ? canonicalFolderPath : canonicalFolderPath + File.separator;
		return filePath.equals(canonicalFolderPath) || filePath.startsWith(prefix);
	}

	/**
	 * Process file when is unpacked
	 */
	private void handleFile(String entryName, File file)
	{
		if (dependencyClassLoader.classLoader.logClassLoading)
		{
			LOGGER.debug("  >> " + entryName);
		}

		// Every file entry goes through all three handlers, and each one filters by entry name
		// itself.
		processPackages(entryName);
		loadManifest(entryName, file);
		loadService(entryName, file);
	}

	/**
	 * Process unpacked packages
	 */
	private void processPackages(String entryName)
	{
		if (!entryName.endsWith(".class"))
		{
			return;
		}
		// When getPackage returns null, the class adds no package.
		String className = ClassUtilities.fileToClass(entryName);
		String _package = ClassUtilities.getPackage(className);
		if (_package != null)
		{
			if (!packages.contains(_package))
			{
				packages.add(_package);
				if (dependencyClassLoader.classLoader.logClassLoading)
				{
					LOGGER.debug("Add package  " + _package);
				}
			}
		}
	}

	private File getPackagesStorageFile(File location)
	{
		return new File(location, "_packages");
	}

	/**
	 * Load packages
	 */
	private void loadPackages(File location) throws IOException
	{
		File packagesFile = getPackagesStorageFile(location);
		Properties props = new Properties();
		// If a reused folder lacks _packages, the FileNotFoundException propagates out of
		// unpackDependency and done stays false.
		FileInputStream in = new FileInputStream(packagesFile);
		try
		{
			props.load(in);
			// Packages are stored as property keys with empty values, so only the keys are read
			// back.
			Enumeration<String> _packages = (Enumeration<String>) props.propertyNames();
			while (_packages.hasMoreElements())
			{
				String _package = _packages.nextElement();
				packages.add(_package);
			}
		}
		finally
		{
			IOUtilities.closeQuietly(in);
		}
	}

	/**
	 * Store packages
	 */
	private void savePackages(File location) throws IOException
	{
		File packagesFile = getPackagesStorageFile(location);
		Properties props = new Properties();
		for (String _package : packages)
		{
			props.setProperty(_package, "");
		}
		FileOutputStream out = new FileOutputStream(packagesFile);
		try
		{
			// "Packages" becomes the comment header line of the stored file.
			props.store(out, "Packages");
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Load manifest file from dependency
	 */
	private void loadManifest(String entryName, File file)
	{
		// Only an entry at exactly this path is parsed; on an IOException the failure is swallowed
		// and manifest is left as it was.
		if (entryName.equals("META-INF/MANIFEST.MF"))
		{
			FileInputStream is = null;
			try
			{
				is = new FileInputStream(file);
				manifest = new Manifest(is);
			}
			catch (IOException ignored)
			{
			}
			finally
			{
				IOUtilities.closeQuietly(is);
			}
		}
	}

	/**
	 * Load services provided by this depedency
	 */
	private void loadService(String entryName, File file)
	{
		if (!loadServices)
		{
			return;
		}
		if (!entryName.startsWith(SERVICES_DIR))
		{
			return;
		}
		// Skips the services directory entry itself, whose name leaves nothing after the
		// separator.
		if (entryName.length() <= SERVICES_DIR.length() + 1)
		{
			return;
		}
		// For "META-INF/services/javax.xml.parsers.SAXParserFactory", the key becomes
		// "javax.xml.parsers.SAXParserFactory".
		String key = entryName.substring(SERVICES_DIR.length() + 1);

		LOGGER.debug("Loading service '%s'", key);
		try
		{
			Collection<String> providers = ServiceLocator.getInstance().getProvidersList(new FileInputStream(file), entryName);
			if (providers.isEmpty())
			{
				return;
			}

			// Only the first listed provider is used. It becomes a JVM-wide system property named
			// after the service, so a dependency extracted later that declares the same service
			// overwrites it.
			String serviceProvider = providers.iterator().next();
			System.setProperty(key, serviceProvider);
			LOGGER.debug("Set service : '" + key + "'='" + serviceProvider + "'");
		}
		catch (IOException e)
		{
			// A service read failure is only logged, and extraction goes on with the next entry.
			LOGGER.error("Couldn't load service entry=" + key + ", reason = " + e.getMessage());
		}

	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("DependencyHolder");
		sb.append("{dependency=").append(dependency);
		sb.append(", resource=").append(resource);
		// Prints null before the first extraction or reuse.
		sb.append(", unpackedLocation=").append(unpackedLocation);
		sb.append(", done=").append(done);
		sb.append('}');
		return sb.toString();
	}
}
