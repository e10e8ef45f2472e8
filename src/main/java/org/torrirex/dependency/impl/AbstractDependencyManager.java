/*
 * Loads dependencies into classloaders, tracks them by dependency id, group id and underlying Java
 * classloader, and merges every classloader's i18n files into one file per locale. The constructor
 * wires in the event listener, the registry, the repository, a resource locator, a thread pool and
 * the i18n storage. loadDependency first runs checkIfNeedLoading (environment check, already
 * loaded, offending classes). In the PRODUCTION stage it then resolves the dependency file,
 * registers a new plugin classloader and unpacks it inline; in any other stage it wraps the
 * application classloader. When PLUGINS_LOADED arrives, the listener adds a unified classloader
 * resource locator and merges the i18n files again so plugin resources are included. All shared
 * maps and lists are concurrent collections.
 */
package org.torrirex.dependency.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.torrirex.ApplicationEvent;
import org.torrirex.ApplicationEventListener;
import org.torrirex.Stage;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyClassLoader;
import org.torrirex.dependency.DependencyException;
import org.torrirex.dependency.DependencyManager;
import org.torrirex.exception.ApplicationInternalError;
import org.torrirex.exception.InitializationException;
import org.torrirex.i18n.DefaultI18nProvider;
import org.torrirex.i18n.I18nUtilities;
import org.torrirex.impl.AbstractApplication;
import org.torrirex.impl.AbstractApplicationRepository;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.repository.Repository;
import org.torrirex.resource.CompositeResourceLocator;
import org.torrirex.resource.FileResource;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceException;
import org.torrirex.resource.ResourceProxy;
import org.torrirex.resource.ResourceService;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.IOUtilities;
import org.torrirex.utilities.LocaleUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.URLUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.worker.Priority;
import org.torrirex.worker.ThreadPoolAwareWorker;

public abstract class AbstractDependencyManager implements DependencyManager {
    private static Logger LOGGER = LoggerFactory.getLogger(AbstractDependencyManager.class);

    protected static final String I18N_LOAD_DEPENDENCY = "aurora.startup.dependency";

    /**
     * Pool name used both by the registration in the constructor and by
     * UnpackDependency.getThreadPool, so the two must stay equal.
     */
    private static final String DEPENDENCY_MANAGER_THREAD_POOL = "dependency_manager";

    /**
     * Base name of the merged per-locale files; loadI18n names the files with it and
     * initI18nStorage gives it to the provider, so both sides find the same files.
     */
    private static final String RESOURCES_I18N_FILE_NAME = "i18n_unified";

    private final AbstractApplication application;

    private final AbstractDependencyRegistry dependencyRegistry;

    /**
     * Keyed by dependency id; an entry here is what checkIfNeedLoading and
     * getClassLoader(Dependency) treat as "already loaded".
     */
    private final Map<String, DependencyClassLoader> perDependencyClassLoaders = CollectionUtilities
            .newConcurrentMap();

    /**
     * Keyed by DependencyClassLoader.getId(); in this class only registerClassLoader fills it.
     */
    private final Map<String, DependencyClassLoader> perGroupClassLoaders = CollectionUtilities
            .newConcurrentMap();

    /**
     * Reverse lookup used by getClassLoader(Class) to map a class's defining Java loader back to
     * its DependencyClassLoader.
     */
    private final Map<ClassLoader, DependencyClassLoader> javaClassLoader2DependencyClassLoader = CollectionUtilities
            .newConcurrentMap();

    /**
     * Registration order matters: getResourceClassLoader returns the first loader in this list
     * that has a resource, and loadI18n appends files in this order.
     */
    private final List<DependencyClassLoader> orderedClassLoaders = CollectionUtilities
            .newConcurrentList();

    /**
     * Each value is either a single DependencyClassLoaderImpl or, once a second loader declares
     * the package, a collection of them; see addPackages.
     */
    private final Map<String, Object> packages = CollectionUtilities.newConcurrentMap();

    /**
     * Searched in insertion order by findNativeLibrary.
     */
    private final List<File> nativePaths = CollectionUtilities.newConcurrentList();

    private final File classLoaderFolder;

    private final AbstractApplicationRepository repository;

    private File i18nFolder;

    /**
     * Created lazily by getSystemClassLoader; volatile makes the assigned instance visible to
     * other threads.
     */
    private volatile DependencyClassLoader systemClassLoader;

    /**
     * Outcome of checkIfNeedLoading: OFFENDED means a conflicting class is already on the parent
     * classloader, so loading is skipped.
     */
    enum LoadState {
        NOT_LOADED, OFFENDED, LOADED
    }

    /**
     * Steps run in order: listener, registry (given a back reference), repository, classloader
     * storage, resource locator, thread pool, then i18n. initI18n runs last because it needs the
     * application's descriptor and storage folder and installs the i18n provider.
     */
    public AbstractDependencyManager(AbstractApplication application) {
        // validate arguments
        ArgumentUtilities.validateIfNotNull(application, "application");
        this.application = application;

        application.addApplicationEventListener(new ApplicationEventListenerImpl());

        // create all services
        this.dependencyRegistry = createDependencyRegistry(application);
        this.dependencyRegistry.setDependencyManager(this);
        this.repository = createRepository(application);

        classLoaderFolder = application.getStorageFile("classloader");

        // register a resource locator backed by the dependencies
        application.getResourceService()
                .registerLocator(new DependencyResourceLocator(this));

        application.getWorkerService().registerThreadPool(DEPENDENCY_MANAGER_THREAD_POOL,
                "Dependency Manager Thread Pool", Priority.LOW, 2, 32);

        // init i18n for dependency manager
        initI18n();
    }

    /**
     * Called from the superclass constructor, so an overriding subclass cannot yet rely on its own
     * field initializers or constructor body.
     */
    protected abstract AbstractApplicationRepository createRepository(
            AbstractApplication application);

    /**
     * Called from the constructor before the repository is created, so it must not use
     * getRepository().
     */
    protected abstract AbstractDependencyRegistry createDependencyRegistry(
            AbstractApplication application);

    @Override
    public AbstractApplication getApplication() {
        return this.application;
    }

    @Override
    public AbstractDependencyRegistry getDependencyRegistry() {
        return this.dependencyRegistry;
    }

    /**
     * Read-only live view; values follow the single-or-collection shape described for the packages
     * field.
     */
    public Map<String, Object> getPackages() {
        return Collections.unmodifiableMap(packages);
    }

    /**
     * Synchronized so the read-then-replace of one package entry is not interleaved. Example:
     * package p is declared by L1, then L2, then L3. L1 is stored directly. For L2 the entry is
     * promoted to the list [L1] and, because ref now points at that list, L2 is appended, giving
     * [L1, L2]. L3 is appended to make [L1, L2, L3]. Adding L1 a second time also promotes it, to
     * [L1, L1].
     */
    @SuppressWarnings("unchecked")
    protected synchronized void addPackages(Set<String> _packages,
            DependencyClassLoaderImpl dependencyClassLoader) {
        for (String _package : _packages) {
            Object ref = packages.get(_package);
            if (ref == null) {
                packages.put(_package, dependencyClassLoader);
            } else if (ref instanceof DependencyClassLoaderImpl) {
                Collection<DependencyClassLoaderImpl> classLoaders = CollectionUtilities.newConcurrentList();
                classLoaders.add((DependencyClassLoaderImpl) ref);
                packages.put(_package, classLoaders);
                ref = classLoaders;
            }
            if (ref instanceof Collection) {
                ((Collection<DependencyClassLoaderImpl>) ref).add(dependencyClassLoader);
            }
        }
    }

    public File getClassLoaderFolder() {
        return classLoaderFolder;
    }

    /**
     * Throws DependencyClassLoaderException instead of returning null when no loader is registered
     * for the group.
     */
    @Override
    public DependencyClassLoader getClassLoader(String groupId) {
        DependencyClassLoader dependencyClassLoader = perGroupClassLoaders.get(groupId);
        if (dependencyClassLoader == null) {
            throw new DependencyClassLoaderException(
                    "Classloader cannot be found, group id '" + groupId + "'");
        }
        return dependencyClassLoader;
    }

    /**
     * Loads the dependency on demand. If loading returns false (optional and missing, or
     * offended), no loader is stored, and the second lookup throws.
     */
    @Override
    public DependencyClassLoader getClassLoader(Dependency dependency) {
        ArgumentUtilities.validateIfNotNull(dependency, "dependency");

        DependencyClassLoader dependencyClassLoader = perDependencyClassLoaders
                .get(dependency.getId());
        if (dependencyClassLoader != null) {
            return dependencyClassLoader;
        }

        try {
            loadDependency(dependency);
        } catch (IOException e) {
            // The IOException becomes a DependencyClassLoaderException carrying only the
            // dependency title.
            throw new DependencyClassLoaderException(
                    "Dependency cannot be loaded " + dependency.getTitle());
        }
        dependencyClassLoader = perDependencyClassLoaders.get(dependency.getId());
        if (dependencyClassLoader == null) {
            throw new DependencyClassLoaderException(
                    "Cannot find dependency classloader for " + dependency.getTitle());
        }
        return dependencyClassLoader;
    }

    /**
     * Returns null for a class whose defining loader was not recorded by loadDependency.
     */
    @Override
    public DependencyClassLoader getClassLoader(Class<?> clazz) {
        ClassLoader classLoader = clazz.getClassLoader();
        return javaClassLoader2DependencyClassLoader.get(classLoader);
    }

    /**
     * Returns true when the dependency is loaded now or was loaded before. Returns false when it
     * is offended or optional and missing. Throws InitializationException for an incompatible
     * environment and DependencyException for a required dependency that is missing.
     */
    @Override
    public boolean loadDependency(Dependency dependency) throws IOException {
        LoadState state = checkIfNeedLoading(dependency);
        if ((state == LoadState.OFFENDED) || (state == LoadState.LOADED)) {
            return state == LoadState.LOADED;
        }

        FileResource resource = null;
        if (application.getStage() == Stage.PRODUCTION) {
            // get dependency resource
            resource = loadDependencyResource(dependency);
            // Null here only means an optional dependency was not found.
            if (resource == null) {
                return false;
            }

            // The classloader is registered (by newPluginClassLoader) before unpacking because
            // unpacking records the packages against that loader. Unpacking runs inline here,
            // under the same lock, rather than on the dependency thread pool.
            synchronized (perDependencyClassLoaders) {
                // create dependency class loader
                DependencyClassLoaderEntry dependencyEntry = new DependencyClassLoaderEntry(
                        dependency,
                        resource);

                // The entry ties the dependency to its resolved file; UnpackDependency later reads
                // the dependency, packages, loader and unpacked location from it.
                DependencyClassLoaderImpl dependencyClassLoader = DependencyClassLoaderImpl.newPluginClassLoader(this, dependencyEntry);

                perDependencyClassLoaders.put(dependency.getId(), dependencyClassLoader);
                javaClassLoader2DependencyClassLoader.put(dependencyClassLoader.getClassLoader(),
                        dependencyClassLoader);

                // unpack dependency
                UnpackDependency unpackDependency = new UnpackDependency(dependencyEntry);
                // execute() runs synchronously on the calling thread, so install and package
                // registration are done before loadDependency returns.
                unpackDependency.execute();
            }
        } else {
            // non-production stage: use the system classloader
            SystemDependencyClassLoaderImpl dependencyClassLoader = new SystemDependencyClassLoaderImpl(dependency);
            perDependencyClassLoaders.put(dependency.getId(), dependencyClassLoader);
            javaClassLoader2DependencyClassLoader.put(dependencyClassLoader.getClassLoader(),
                    dependencyClassLoader);

            // Only this branch adds the loader to the group map and the ordered list here.
            registerClassLoader(dependencyClassLoader);
        }

        return true;
    }

    /**
     * Resolves the dependency through the repository and checks that it exists. A missing optional
     * dependency gives null after logging; a missing required one throws DependencyException.
     */
    private FileResource loadDependencyResource(Dependency dependency) throws IOException {
        LOGGER.info("Load dependency '%s'", dependency.getLabel());
        FileResource resource = new SafeFileResourceResource(repository.resolve(dependency));
        if (!resource.exists()) {
            if (dependency.isOptional()) {
                LOGGER.info("Dependency '%s' was not found but it is optional",
                        dependency.getLabel());
                return null;
            }
            throw new DependencyException(
                    String.format("Dependency '%s' coudn't be resolved", dependency.getLabel()));
        }

        return resource;
    }

    /**
     * Unlike loadDependencyResource, asks for the DEPENDENCY component explicitly and does not
     * check that the resource exists.
     */
    @Override
    public FileResource resolveDependency(Dependency dependency) throws IOException {
        return new SafeFileResourceResource(repository.resolve(dependency,
                Repository.DependencyComponent.DEPENDENCY));
    }

    /**
     * Order: environment check (throws), then already-loaded check, then offending-class probe
     * against the parent loader.
     */
    private LoadState checkIfNeedLoading(Dependency dependency) {
        if (!dependency.isCompatibleWith(application.getEnvironment())) {
            throw new InitializationException("Dependency '" + dependency
                    + "' cannot work in current environment : " + application.getEnvironment());
        }

        // check if there is any classloader where this dependency it's loaded
        DependencyClassLoader dependencyClassLoader = perDependencyClassLoaders.get(dependency.getId());
        if (dependencyClassLoader != null) {
            LOGGER.debug("Dependency '" + dependency.getTitle() + "' already loaded");
            return LoadState.LOADED;
        }

        Set<String> offendingClasses = dependency.getOffendingClasses();
        if (!offendingClasses.isEmpty()) {
            ClassLoader parentClassLoader = DependencyClassLoaderImpl.class.getClassLoader();
            // found starts at the set size and drops by one for each offending class present; a
            // missing class stops the scan. Example with {A, B} in iteration order: A present, B
            // missing gives 1 and OFFENDED. A missing stops at once with 2, and the result is
            // NOT_LOADED whatever B is.
            int found = offendingClasses.size();
            for (String className : offendingClasses) {
                LOGGER.debug("Check offending class '%s' for dependency '%s'", className,
                        dependency.getTitle());
                try {
                    parentClassLoader.loadClass(className);
                    LOGGER.debug("Offending class '%s' for dependency '%s' exists", className,
                            dependency.getTitle());
                    --found;
                } catch (ClassNotFoundException e) {
                    break;
                } catch (NoClassDefFoundError e) {
                    break;
                } catch (Throwable e) {
                    // Other failures are reported to the exception service and the scan goes on
                    // without changing the count.
                    application
                            .getExceptionService()
                            .handleException(
                                    "Unexpected exception checking for offending classes for "
                                            + dependency.getTitle(),
                                    e);
                }
            }

            if (found != offendingClasses.size()) {
                LOGGER.debug(
                        "Offending classes were found for dependency '%s', loading was skiped.",
                        dependency.getTitle());
                return LoadState.OFFENDED;
            }
        }

        return LoadState.NOT_LOADED;
    }

    /**
     * No duplicate check; a path added twice is searched twice.
     */
    @Override
    public void addNativePath(File path) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Add native path : " + path);
        }
        nativePaths.add(path);
    }

    /**
     * Maps the bare name to the platform file name, for example "foo" becomes "libfoo.so" on Linux
     * or "foo.dll" on Windows, and returns the first existing match, or null.
     */
    protected File findNativeLibrary(String name) {
        for (File nativePath : this.nativePaths) {
            File libfile = new File(nativePath, System.mapLibraryName(name));
            if (libfile.exists()) {
                return libfile;
            }
        }

        return null;
    }

    /**
     * Read-only live view in registration order.
     */
    @Override
    public Collection<DependencyClassLoader> getClassLoaders() {
        return Collections.unmodifiableCollection(orderedClassLoaders);
    }

    @Override
    public Repository getRepository() {
        return this.repository;
    }

    /**
     * Adds to the remote side of the manager's repository, not to the local one.
     */
    @Override
    public void addRemoteRepository(Repository repository) {
        this.repository.getRemoteRepository().addRepository(repository);
    }

    /**
     * Returns null when no classloader has the resource. The lookup opens and closes a stream
     * once, and this method then opens a new one.
     */
    @Override
    public InputStream getResourceAsStream(String path) throws IOException {
        DependencyClassLoader resourceClassLoader = getResourceClassLoader(path);
        if (resourceClassLoader != null) {
            return resourceClassLoader.getResourceAsStream(path);
        } else {
            return null;
        }
    }

    /**
     * In production it returns the first registered loader whose stream is non-null; otherwise it
     * returns the system loader. Streams are opened only to test existence and are closed at once.
     */
    @Override
    public DependencyClassLoader getResourceClassLoader(String path) throws IOException {
        if (application.getStage() == Stage.PRODUCTION) {
            Collection<DependencyClassLoader> classLoaders = getClassLoaders();
            for (DependencyClassLoader classLoader : classLoaders) {
                InputStream resourceStream = classLoader.getResourceAsStream(path);
                if (resourceStream != null) {
                    resourceStream.close();
                    return classLoader;
                }
            }
        } else {
            InputStream resourceStream = getSystemClassLoader().getResourceAsStream(path);
            if (resourceStream != null) {
                resourceStream.close();
                return getSystemClassLoader();
            }
        }

        return null;
    }

    /**
     * Built from the first bootstrap dependency; an empty bootstrap set makes iterator().next()
     * throw NoSuchElementException.
     */
    private DependencyClassLoader getSystemClassLoader() {
        if (systemClassLoader == null) {
            systemClassLoader = new SystemDependencyClassLoaderImpl(dependencyRegistry.getBootstrapDependencies().iterator().next());
        }
        return systemClassLoader;
    }

    /**
     * Any failure, checked or not, is rethrown as ApplicationInternalError.
     */
    public void loadDependencyDescriptors(Collection<String> dependencyDescriptorResourceURIs) {
        try {
            new DependencyDescriptorsLoader(this, dependencyDescriptorResourceURIs).loadDescriptors();
        } catch (Exception e) {
            throw new ApplicationInternalError(e);
        }
    }

    /**
     * The cast requires that the group maps to a DependencyClassLoaderImpl; a
     * SystemDependencyClassLoaderImpl stored under the id would cause a ClassCastException.
     */
    protected DependencyClassLoaderImpl findClassLoaderyGroup(String id) {
        return (DependencyClassLoaderImpl) perGroupClassLoaders.get(id);
    }

    /**
     * The group map overwrites an existing id, but the ordered list appends, so registering the
     * same id twice leaves two list entries.
     */
    protected void registerClassLoader(DependencyClassLoader classLoader) {
        // add custom classloader to the manager
        perGroupClassLoaders.put(classLoader.getId(), classLoader);
        orderedClassLoaders.add(classLoader);
    }

    /**
     * Sets the default locale from the descriptor, then clears the i18n folder before merging.
     */
    protected void initI18n() {
        LocaleUtilities.setDefaultLocale(this.application.getApplicationDescriptor().getDefaultLocale());

        i18nFolder = initI18nStorage();
        FileUtilities.clearFolder(i18nFolder, ".*");

        // load i18n resources
        loadI18n();
    }

    /**
     * Each call installs a new I18nClassLoader and DefaultI18nProvider on the i18n service.
     * loadI18n calls it again after writing, so the provider in use was created after the merged
     * files existed.
     */
    protected File initI18nStorage() {
        File i18nFolder = FileUtilities.checkIfFolderExists(new File(
                application.getStorageFolder(), "i18n"));
        I18nClassLoader i18nClassLoader = new I18nClassLoader(i18nFolder);
        DefaultI18nProvider defaultI18nProvider = new DefaultI18nProvider(i18nClassLoader);
        defaultI18nProvider.setBaseName(RESOURCES_I18N_FILE_NAME);
        this.application.getI18nService().setProvider(defaultI18nProvider);
        return i18nFolder;
    }

    /**
     * Writes blank lines, a rule of 101 '#' characters, a "# Source" line with the URL, another
     * rule and blank lines. The writer uses the platform default charset.
     */
    private void writeI18nHeader(OutputStream out, URL url) throws IOException {
        // only flushed, closing the writer would close the underlying stream
        Writer headerWriter = new OutputStreamWriter(out);
        try {
            headerWriter.write("\n\n");
            headerWriter.write("#" + StringUtilities.getStringOfChar('#', 100));
            headerWriter.write("\n# Source : " + url.toExternalForm());
            headerWriter.write("\n#" + StringUtilities.getStringOfChar('#', 100));
            headerWriter.write("\n\n");
        } finally {
            headerWriter.flush();
        }
    }

    /**
     * For each locale, every "i18n" resource of that locale visible to the application's
     * classloader or to a dependency classloader is concatenated, once, into one unified file.
     * FileOutputStream truncates any existing file. A failure on one locale is logged and the
     * remaining locales are still processed.
     */
    private void loadI18n() {
        // merge the i18n files of each locale from all classloaders
        Collection<Locale> locales = this.application.getApplicationDescriptor().getLocales();
        for (Locale locale : locales) {
            try {
                String i18n = I18nUtilities.getI18nFileName("i18n", locale);
                // The LinkedHashSet keeps first-seen order, with application classloader resources
                // first, and drops a URL that several loaders return.
                Set<URL> urls = new LinkedHashSet<>(Collections.list(ClassUtilities.getClassLoader().getResources(i18n)));
                for (DependencyClassLoader classLoader : getClassLoaders()) {
                    urls.addAll(Collections.list(classLoader.getClassLoader().getResources(i18n)));
                }

                // For each locale the output file uses RESOURCES_I18N_FILE_NAME, which matches the
                // base name the provider looks up.
                File i18nFile = new File(i18nFolder, I18nUtilities.getI18nFileName(
                        RESOURCES_I18N_FILE_NAME, locale));
                OutputStream i18nOutput = new FileOutputStream(i18nFile);
                try {
                    for (URL url : urls) {
                        // write comment
                        writeI18nHeader(i18nOutput, url);
                        // write the i18n file
                        IOUtilities.appendStream(i18nOutput, url.openStream());
                    }
                } finally {
                    IOUtilities.closeQuietly(i18nOutput);
                }
            } catch (IOException e) {
                LOGGER.error("Error creating i18n file", e);
            }
        }

        this.initI18nStorage();
    }

    /**
     * Each manager registers one listener. A manager that is no longer the application's
     * dependency manager removes its listener at the next event.
     */
    class ApplicationEventListenerImpl implements ApplicationEventListener {
        @Override
        public void handleEvent(ApplicationEvent event) {
            // A manager replaced by a later start leaves the application's listeners.
            if (AbstractDependencyManager.this.application.getDependencyManager() != AbstractDependencyManager.this) {
                AbstractDependencyManager.this.application.removeApplicationEventListener(this);
                return;
            }
            // Once plugins are loaded their classloaders exist. The unified locator joins the
            // application's class path locator and the i18n files are merged again to include
            // their resources.
            if (event.getType() == ApplicationEvent.Type.PLUGINS_LOADED) {
                ResourceService resourceService = AbstractDependencyManager.this.application.getResourceService();
                CompositeResourceLocator classLoaderLocator = new CompositeResourceLocator("classloader");
                classLoaderLocator.addLocator(new UnifiedClassLoaderResourceLocator(AbstractDependencyManager.this));
                try {
                    // Throws InitializationException out of the event handler if no "classloader"
                    // locator is registered.
                    classLoaderLocator.addLocator(resourceService.getResourceLocator("classloader"));
                } catch (ResourceException e) {
                    throw new InitializationException("There is no locator registered for classloader");
                }
                resourceService.registerLocator(classLoaderLocator);
                AbstractDependencyManager.this.loadI18n();
            }
        }
    }

    /**
     * Serves resources as plain files under the i18n folder. Both '/' and '\' are mapped to the
     * platform separator, and null is returned for a null name or a missing file. ResourceBundle
     * looks resources up through getResource, the streams through getResourceAsStream.
     */
    static class I18nClassLoader extends ClassLoader {
        private File folder;

        public I18nClassLoader(File folder) {
            this.folder = folder;
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            if (name == null) {
                return null;
            }

            // Both separators are mapped so names with '/' or '\' resolve to the same file on any
            // platform.
            name = name.replace('/', File.separatorChar);
            name = name.replace('\\', File.separatorChar);

            File file = new File(folder, name);
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // ignore
            }
            return null;
        }

        @Override
        public URL getResource(String name) {
            if (name == null) {
                return null;
            }
            // Maps only '\' to '/'; java.io.File accepts '/' on every platform.
            File file = new File(folder, name.replace('\\', '/'));
            return file.exists() ? URLUtilities.fileToURL(file) : null;
        }
    }

    /**
     * Worker shaped for the dependency thread pool, but loadDependency calls execute() directly.
     */
    class UnpackDependency implements ThreadPoolAwareWorker<File> {
        private DependencyClassLoaderEntry dependencyClassLoaderEntry;

        UnpackDependency(DependencyClassLoaderEntry dependencyClassLoaderEntry) {
            this.dependencyClassLoaderEntry = dependencyClassLoaderEntry;
        }

        @Override
        public String getThreadPool() {
            return DEPENDENCY_MANAGER_THREAD_POOL;
        }

        @Override
        public String getName() {
            return "Unpack dependency : "
                    + dependencyClassLoaderEntry.getDependency().getLabel();
        }

        @Override
        public File execute() throws IOException {
            // Reads the unpacked location before install runs and returns it unchanged.
            File file = dependencyClassLoaderEntry.getUnpackedLocation();

            postLoadDependencyResource(dependencyClassLoaderEntry.getDependency());

            // add the package information to the manager
            AbstractDependencyManager.this
                    .addPackages(dependencyClassLoaderEntry.getPackages(),
                            dependencyClassLoaderEntry.getDependencyClassLoader());

            return file;
        }

        /**
         * Resolves the dependency resource again from the repository. Only AbstractDependency
         * subclasses get the install hook; other dependencies do nothing here.
         */
        protected void postLoadDependencyResource(Dependency dependency) throws IOException {
            FileResource resource = new SafeFileResourceResource(
                    AbstractDependencyManager.this.repository.resolve(dependency));
            if (dependency instanceof AbstractDependency) {
                ((AbstractDependency) dependency).install(resource);
            }
        }
    }

    /**
     * Makes any resource usable as a FileResource. getSupportFile returns the wrapped resource's
     * file when it exists and is a FileResource. Otherwise it returns a temporary file created
     * once and kept by this instance. An IOException becomes ApplicationInternalError.
     */
    static class SafeFileResourceResource extends ResourceProxy implements FileResource {
        private File file;

        SafeFileResourceResource(Resource resource) {
            super(resource);
        }

        @Override
        public File getSupportFile() {
            try {
                if ((exists()) && (getResource() instanceof FileResource)) {
                    return ((FileResource) getResource()).getSupportFile();
                } else {
                    if (this.file == null) {
                        this.file = FileUtilities.createTempFile("dependency", ".tmp");
                    }
                    return this.file;
                }
            } catch (IOException e) {
                throw new ApplicationInternalError("Cannot retrive resource file", e);
            }
        }
    }

    /**
     * Non-production loader: identity and name come from the dependency, while class, resource and
     * stream lookups all go to ClassUtilities.getClassLoader().
     */
    class SystemDependencyClassLoaderImpl implements DependencyClassLoader {
        private Dependency dependency;

        SystemDependencyClassLoaderImpl(Dependency dependency) {
            this.dependency = dependency;
        }

        @Override
        public String getId() {
            return this.dependency.getId();
        }

        @Override
        public String getName() {
            return this.dependency.getName();
        }

        @Override
        public Collection<Dependency> getDependencies() {
            // Fixed-size single-element list; callers cannot add or remove entries.
            return Arrays.asList(dependency);
        }

        @Override
        public Class<?> loadClass(String className) throws ClassNotFoundException {
            return ClassUtilities.getClassLoader().loadClass(className);
        }

        @Override
        public URL getResourceAsURL(String name) throws IOException {
            return ClassUtilities.getClassLoader().getResource(name);
        }

        @Override
        public long getResourceLastModified(String name) throws IOException {
            URL resourceURL = ClassUtilities.getClassLoader().getResource(name);
            // A missing resource reports a last-modified time of 0 instead of throwing.
            if (resourceURL == null) {
                return 0;
            }
            return URLUtilities.getLastModified(resourceURL);
        }

        @Override
        public Resource getResource(String name) throws IOException {
            // Resolution goes through the application's resource service, which is given the
            // application classloader.
            return application.getResourceService().resolve(ClassUtilities.getClassLoader(), name);
        }

        @Override
        public InputStream getResourceAsStream(String name) throws IOException {
            return ClassUtilities.getClassLoader().getResourceAsStream(name);
        }

        @Override
        public ClassLoader getClassLoader() {
            return ClassUtilities.getClassLoader();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("SystemDependencyClassLoaderImpl");
            sb.append("{dependency=").append(dependency);
            sb.append('}');
            return sb.toString();
        }
    }
}
