package org.torrirex.annotation;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Set;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.reflect.ClassLoaderUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * The annotated class scanner extracts classes with the giving annotations.
 */
public class AnnotatedClassScanner {
    /**
     * Logger instance.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(AnnotatedClassScanner.class);

    /**
     * Annotation classes.
     */
    private Set<Class<?>> classes;

    /**
     * Annotations to scan.
     */
    private Class<? extends Annotation>[] annotations;

    /**
     * Class loader to use to read the classes.
     */
    private final ClassLoader classloader;

    /**
     * Creates a class scanner instance.
     *
     * @param annotations annotations to scan.
     */
    public AnnotatedClassScanner(Class<? extends Annotation>... annotations) {
        this(ClassUtilities.getClassLoader(), annotations);
    }

    /**
     * Creates a class scanner instance.
     *
     * @param classloader Class loader to use to read the classes.
     * @param annotations annotations to scan.
     */
    public AnnotatedClassScanner(ClassLoader classloader, Class<? extends Annotation>... annotations) {
        this.classloader = classloader;
        this.classes = new HashSet<Class<?>>();
        this.annotations = annotations;
    }

    /**
     * Returns classes extracted with the scan method.
     *
     * @return Annotation classes.
     */
    public Set<Class<?>> getMatchingClasses() {
        // This is the same set that scan clears and refills, so an earlier result changes when
        // scan runs again.
        return classes;
    }

    /**
     * Scans the given folders for annotated classes.
     *
     * @param packages Packages.
     * @return Annotated classes.
     */
    public Set<Class<?>> scan(String[] packages) {
        return scan(packages, true);
    }

    /**
     * Scans the given folders for annotated classes.
     *
     * @param packages  Packages.
     * @param recursive Scan recursive.
     * @return Annotated classes.
     */
    public Set<Class<?>> scan(String[] packages, boolean recursive) {
        // Clearing keeps a scan from returning matches of a previous call. The returned set is the
        // shared field, not a copy.
        classes.clear();
        try {
            ClassLoaderUtilities.findResources(classloader, packages, recursive, new AnnotatedClassResourceScanner());
        } catch (IOException e) {
            // IOException from resource lookup is rethrown as the unchecked AnnotationException,
            // which aborts the whole scan.
            throw new AnnotationException("Cannot extract classes with annotations", e);
        }
        return classes;
    }

    /**
     * Class scanner.
     */
    class AnnotatedClassResourceScanner implements ClassLoaderUtilities.ResourceCallback {
        /**
         * Determine if the annotation class is required.
         *
         * @param annotation Annotaiton to check.
         * @return True if the annotation is required, False otherwise.
         */
        private boolean isAnnotationRequired(Annotation annotation) {
            for (Class<? extends Annotation> annotationClass : annotations) {
                // Matching uses exact identity of the annotation type. Meta-annotations and
                // subtypes do not count.
                if (annotation.annotationType() == annotationClass) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Handles only the class file.
         *
         * @param resource Resource.
         */
        @Override
        public void onResource(ClassLoaderUtilities.Resource resource) {
            String name = resource.getName();
            // Only class files are loaded. Every other resource under the packages is ignored.
            if (name.endsWith(".class")) {
                String className = ClassUtilities.fileToClass(name);
                try {
                    Class<?> clazz = classloader.loadClass(className);
                    // A null or empty annotation list means every loadable class is collected.
                    if (annotations != null && annotations.length != 0) {
                        // Class.getAnnotations also returns annotations inherited through
                        // @Inherited, so a subclass can match through its super class.
                        for (Annotation annotation : clazz.getAnnotations()) {
                            if (isAnnotationRequired(annotation)) {
                                classes.add(clazz);
                                break;
                            }
                        }
                    } else {
                        classes.add(clazz);
                    }
                } catch (ClassNotFoundException e) {
                    // A class that cannot be loaded is logged and skipped, and the scan continues
                    // with the next resource.
                    LOGGER.warn("Cannot load class '%s' to extrct annotations, reason : %s", className, e.getMessage());
                }
            }
        }
    }
}
