/*
 * Static reflection helpers that resolve classes by name or by a short alias through a
 * configurable class loader, load resources, create instances, and pick constructors or overloaded
 * methods that fit runtime arguments. They also classify types as primitives, wrappers, numbers or
 * integers, and convert between class names, packages and file paths. A static initializer fills
 * lookup tables that the classification and matching methods read: aliases, byte sizes, a two-way
 * primitive/wrapper map and the integer wrapper set. The loader returned by getClassLoader is
 * shared state: setClassLoader overrides it for every caller, and findClass, getResource and the
 * resource lookups with a null reference all go through it. Reflective failures are wrapped in
 * UninstantiableClassException during creation and in InvocationException during invocation.
 */
package org.torrirex.utilities.reflect;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;

public final class ClassUtilities {

    /**** Fields *************************************************************/

    private static Logger LOGGER = LoggerFactory.getLogger(ClassUtilities.class);

    /**
     * Shared zero-length array; a zero-length array has no elements to change, so one instance can
     * serve every caller.
     */
    public static final Object[] EMPTY_ARGUMENTS = new Object[0];

    /**
     * Shared zero-length type array, used by findBestMethod when it is given a null argument array
     * so that only zero-parameter methods match.
     */
    public static final Class<?>[] EMPTY_ARGUMENT_TYPES = new Class[0];

    public static final String CLASS_EXTENSION = ".class";

    /**
     * Cached length of the extension, used by fileToClass to cut the suffix off a file name.
     */
    private static final int CLASS_EXTENSION_LENGTH = CLASS_EXTENSION.length();

    /**
     * Lower-case short names mapped to fully qualified class names; findClass matches keys
     * exactly, so "Int" or "INT" are not aliases, and addClassAlias may add entries at runtime.
     */
    private static final Map<String, String> CLASS_ALIASES = new HashMap<String, String>();

    /**
     * Byte sizes of primitive types keyed by their primitive Class objects; read only by
     * getPrimitiveLength.
     */
    private static final Map<Class<?>, ClassMetadata> PRIMITIVE_CLASSES = new HashMap<Class<?>, ClassMetadata>();

    /**
     * Wrapper and other value-like classes with a size, or -1 where no fixed size is recorded;
     * lookups match the exact class only, so a subclass or a concrete enum type is not a key.
     */
    private static final Map<Class<?>, ClassMetadata> BASE_CLASSES = new HashMap<Class<?>, ClassMetadata>();

    /**
     * Holds both directions in one map, so one lookup turns int into Integer and Integer into int;
     * any other class gives null.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVE_BASE_MAPPING = new HashMap<Class<?>, Class<?>>();

    /**
     * Only the four integral wrappers; Character and the floating-point wrappers are left out on
     * purpose, so isInteger rejects them.
     */
    private static final Set<Class<?>> INTEGER_CLASSES = new HashSet<Class<?>>();

    /**
     * Loader set through setClassLoader; while it is null, getClassLoader falls back to the thread
     * context loader and then to this class's loader.
     */
    protected static ClassLoader classLoader;

    static {
        // Primitive names map to wrapper class names, so findClass("int") returns Integer.class
        // rather than int.class, which Class.forName could not load by name.
        CLASS_ALIASES.put("byte", Byte.class.getName());
        CLASS_ALIASES.put("char", Character.class.getName());
        CLASS_ALIASES.put("short", Short.class.getName());
        CLASS_ALIASES.put("int", Integer.class.getName());
        CLASS_ALIASES.put("integer", Integer.class.getName());
        CLASS_ALIASES.put("long", Long.class.getName());
        CLASS_ALIASES.put("float", Float.class.getName());
        CLASS_ALIASES.put("double", Double.class.getName());
        CLASS_ALIASES.put("boolean", Boolean.class.getName());
        CLASS_ALIASES.put("bool", Boolean.class.getName());
        CLASS_ALIASES.put("string", String.class.getName());
        // Array aliases map to the binary name of the wrapper array type, a form Class.forName
        // accepts; "int[]" therefore yields Integer[] and not int[].
        CLASS_ALIASES.put("byte[]", Byte[].class.getName());
        CLASS_ALIASES.put("char[]", Character[].class.getName());
        CLASS_ALIASES.put("short[]", Short[].class.getName());
        CLASS_ALIASES.put("int[]", Integer[].class.getName());
        CLASS_ALIASES.put("integer[]", Integer[].class.getName());
        CLASS_ALIASES.put("long[]", Long[].class.getName());
        CLASS_ALIASES.put("float[]", Float[].class.getName());
        CLASS_ALIASES.put("double[]", Double[].class.getName());
        CLASS_ALIASES.put("boolean[]", Boolean[].class.getName());
        CLASS_ALIASES.put("bool[]", Boolean[].class.getName());
        CLASS_ALIASES.put("string[]", String[].class.getName());
        CLASS_ALIASES.put("date", Date.class.getName());
        CLASS_ALIASES.put("sql.date", java.sql.Date.class.getName());
        CLASS_ALIASES.put("sql.time", Time.class.getName());
        CLASS_ALIASES.put("time", Time.class.getName());
        CLASS_ALIASES.put("sql.timestamp", Timestamp.class.getName());
        CLASS_ALIASES.put("timestamp", Timestamp.class.getName());
        CLASS_ALIASES.put("object[]", Object[].class.getName());

        // Sizes are in bytes as the JVM stores each primitive, e.g. long is 8 and char is 2.
        registerPrimitive(byte.class, 1);
        registerPrimitive(boolean.class, 1);
        registerPrimitive(char.class, 2);
        registerPrimitive(short.class, 2);
        registerPrimitive(int.class, 4);
        registerPrimitive(long.class, 8);
        registerPrimitive(float.class, 4);
        registerPrimitive(double.class, 8);

        // Wrappers repeat the primitive sizes, except Character, which gets -1, so
        // getPrimitiveLength(char.class) is 2 while getPrimitiveLength(Character.class) is -1.
        registerBaseClass(Byte.class, 1);
        registerBaseClass(Boolean.class, 1);
        registerBaseClass(Character.class, -1);
        registerBaseClass(Short.class, 2);
        registerBaseClass(Integer.class, 4);
        registerBaseClass(Long.class, 8);
        registerBaseClass(Float.class, 4);
        registerBaseClass(Double.class, 8);
        // String, Enum and the date types are registered only so that isBaseClass accepts them; -1
        // marks that they have no fixed size.
        registerBaseClass(String.class, -1);
        registerBaseClass(Enum.class, -1);
        registerBaseClass(Date.class, -1);
        registerBaseClass(java.sql.Date.class, -1);
        registerBaseClass(Timestamp.class, -1);

        // Primitive to wrapper direction, used by autobox and isNumber.
        PRIMITIVE_BASE_MAPPING.put(byte.class, Byte.class);
        PRIMITIVE_BASE_MAPPING.put(boolean.class, Boolean.class);
        PRIMITIVE_BASE_MAPPING.put(char.class, Character.class);
        PRIMITIVE_BASE_MAPPING.put(short.class, Short.class);
        PRIMITIVE_BASE_MAPPING.put(int.class, Integer.class);
        PRIMITIVE_BASE_MAPPING.put(long.class, Long.class);
        PRIMITIVE_BASE_MAPPING.put(float.class, Float.class);
        PRIMITIVE_BASE_MAPPING.put(double.class, Double.class);

        // Wrapper to primitive direction, used by baseTypeToPrimitive and by the reverse check in
        // isCompatible.
        PRIMITIVE_BASE_MAPPING.put(Byte.class, byte.class);
        PRIMITIVE_BASE_MAPPING.put(Boolean.class, boolean.class);
        PRIMITIVE_BASE_MAPPING.put(Character.class, char.class);
        PRIMITIVE_BASE_MAPPING.put(Short.class, short.class);
        PRIMITIVE_BASE_MAPPING.put(Integer.class, int.class);
        PRIMITIVE_BASE_MAPPING.put(Long.class, long.class);
        PRIMITIVE_BASE_MAPPING.put(Float.class, float.class);
        PRIMITIVE_BASE_MAPPING.put(Double.class, double.class);

        // Only wrapper classes are listed; isInteger maps a primitive to its wrapper before
        // checking this set.
        INTEGER_CLASSES.add(Byte.class);
        INTEGER_CLASSES.add(Short.class);
        INTEGER_CLASSES.add(Integer.class);
        INTEGER_CLASSES.add(Long.class);
    }

    /**
     * Entries are keyed by the class, so registering the same class twice keeps only the later
     * size.
     */
    private static void registerPrimitive(Class<?> cls, int size) {
        PRIMITIVE_CLASSES.put(cls, new ClassMetadata(cls, size));
    }

    private static void registerBaseClass(Class<?> cls, int size) {
        BASE_CLASSES.put(cls, new ClassMetadata(cls, size));
    }

    /**** Class Loading Methods **********************************************/

    public static ClassLoader getClassLoader() {

        // An explicitly set loader always wins, so a call to setClassLoader affects every later
        // class and resource lookup in the process.
        if (classLoader != null) {
            return classLoader;
        }

        // The thread context loader is tried before this class's own loader, which lets code
        // running in a container see classes its own loader cannot.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        if (contextClassLoader != null) {
            return contextClassLoader;
        }
        return ClassUtilities.class.getClassLoader();
    }

    /**
     * The argument may be a Class, a ClassLoader or any object; for an object the loader of its
     * runtime class is used.
     */
    public static void setClassLoader(Object reference) {

        ArgumentUtilities.validateIfNotNull(reference, "reference");

        ClassLoader classLoader = null;

        // The Class test comes first; a class from the bootstrap loader, such as String.class,
        // gives a null loader here, which makes getClassLoader fall back to its defaults again.
        if (reference instanceof Class) {
            classLoader = ((Class)reference).getClassLoader();
        } else if (reference instanceof ClassLoader) {
            classLoader = (ClassLoader)reference;
        } else {
            classLoader = reference.getClass().getClassLoader();
        }
        ClassUtilities.classLoader = classLoader;
    }

    /**
     * With a null reference the lookup goes through getClassLoader, so the name is taken as a path
     * from the classpath root.
     */
    public static InputStream getRequiredResourceAsStream(String resourceName) throws MissingResourceException {

        return getRequiredResourceAsStream(null, resourceName);
    }

    public static InputStream getRequiredResourceAsStream(Object reference, String resourceName) {

        // Found resources are returned unread; the caller owns the stream and must close it.
        InputStream is = getResourceAsStream(reference, resourceName);

        if (is == null) {
            // The default loader replaces a null reference so the exception message names where
            // the search actually happened.
            if (reference == null) {
                reference = getClassLoader();
            }
            // MissingResourceException takes the message, a class name and a key; the reference's
            // string is passed as the class name and the resource name as the key.
            throw new MissingResourceException("Resource '" + resourceName + "' " +
                    "wasn't found with reference " + referenceToString(reference), referenceToString(reference), resourceName);
        }
        return is;
    }


    /**
     * A null reference is reported as the default loader, matching the loader getResourceAsStream
     * used for it.
     */
    private static String referenceToString(Object reference) {

        if (reference == null) {
            return toString(ClassUtilities.getClassLoader());
        }
        return toString(reference);
    }

    public static String toString(Object reference) {

        if (reference == null) {
            return "null";
        }

        // Class objects go to the overload below so they print in the short form rather than as
        // "class x.y.Z".
        if (reference instanceof Class) {
            return toString((Class)reference);
        }
        return reference.toString();
    }

    /**
     * Builds a readable type name: arrays print as the element name followed by one "[]" per
     * dimension, and common JDK prefixes are dropped.
     */
    public static String toString(Class<?> type) {

        String typeName = null;
        if (type == null) {
            typeName = "null";
        } else if (type.isArray()) {
            Class elementType = type.getComponentType();

            int count = 1;
            // Unwraps nested array types and counts dimensions, e.g. String[][] ends with
            // elementType String and count 2.
            while(elementType.isArray()) {
                elementType = elementType.getComponentType();
                count++;
            }
            typeName = elementType.getName();
            for(int i = 0; i < count; i++) {
                typeName += "[]";
            }

        } else {
            typeName = type.getName();
        }

        // All three prefixes are ten characters long, so cutting by the length of "java.lang."
        // removes whichever one matched; java.util.Map gives "Map" and java.lang.reflect.Method
        // gives "reflect.Method".
        if(typeName.startsWith("java.lang.") || typeName.startsWith("java.util.") || typeName.startsWith("java.math.")) {
            typeName = typeName.substring("java.lang.".length());
        }
        return typeName;
    }

    public static InputStream getResourceAsStream(String resourceName) {

        return getResourceAsStream(null, resourceName);
    }

    /**
     * Returns null when nothing is found instead of throwing; getRequiredResourceAsStream turns
     * that case into an exception.
     */
    public static InputStream getResourceAsStream(Object reference, String resourceName) {

        InputStream is = null;

        // A Class reference resolves a relative name against that class's package, while a
        // ClassLoader resolves every name from the classpath root; a plain object is treated as
        // its runtime class.
        if (reference == null) {
            is = getClassLoader().getResourceAsStream(resourceName);
        } else if (reference instanceof Class) {
            is = ((Class)reference).getResourceAsStream(resourceName);
        } else if (reference instanceof ClassLoader) {
            is = ((ClassLoader)reference).getResourceAsStream(resourceName);
        } else {
            is = reference.getClass().getResourceAsStream(resourceName);
        }

        return is;
    }

    /**
     * Resolves the name through the current default loader and returns null when it is missing.
     */
    public static URL getResource(String resourceName) {

        return getClassLoader().getResource(resourceName);
    }

    public static Class<?> findClass(String name) throws ClassNotFoundException {

        return findClass(name, getClassLoader());
    }

    /**
     * Aliases are checked before loading, so alias names win over any real class with the same
     * name.
     */
    public static Class<?> findClass(String name, ClassLoader classLoader) throws ClassNotFoundException {

        ArgumentUtilities.validateIfNotNull(name, "name");
        ArgumentUtilities.validateIfNotNull(classLoader, "classLoader");

        if (CLASS_ALIASES.containsKey(name)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Resolve class based on alias : " + name);
            }
            // The alias target is loaded by the one-argument overload, which uses getClassLoader
            // rather than the loader passed in.
            return findClass(CLASS_ALIASES.get(name));
        }
        // The false flag loads the class without running its static initializers; they run later,
        // on first use such as instantiation.
        return Class.forName(name, false, classLoader);
    }

    /**
     * A null superClass skips the check; otherwise a class that does not extend or implement it
     * raises IncompatibleClassType, which is unchecked and not wrapped.
     */
    public static <T> Class<T> findClass(String name, Class<T> superClass) throws ClassNotFoundException {

        Class<T> clazz = (Class<T>)findClass(name);

        if (superClass != null) {
            ClassUtilities.<T>checkIfSubClassOf(clazz, (Class<?>) superClass);
        }
        return clazz;
    }

    /**** Instance Creation **************************************************/

    public static <T> T newInstance(Class<T> clazz) throws UninstantiableClassException {

        return newInstance(clazz, (Class)null);
    }

    /**
     * The supertype check runs before construction, so an incompatible class fails with
     * IncompatibleClassType and no instance is created.
     */
    public static <T> T newInstance(Class<T> clazz, Class<?> superClass) throws UninstantiableClassException {

        if (superClass != null) {
            ClassUtilities.<T>checkIfSubClassOf(clazz, superClass);
        }

        try {

            // Needs an accessible no-argument constructor; an abstract class, an interface or a
            // missing constructor end up as UninstantiableClassException.
            return clazz.newInstance();

        } catch (InstantiationException e) {
            throw new UninstantiableClassException(e);
        } catch (IllegalAccessException e) {
            throw new UninstantiableClassException(e);
        }
    }

    public static Object newInstance(String className) throws UninstantiableClassException {

        return newInstance(className, (Class)null);
    }

    /**
     * The class is loaded through findClass, so aliases and the shared loader apply;
     * ClassNotFoundException is wrapped so callers handle a single exception type.
     */
    public static <T> T newInstance(String className, Class<T> superClass) throws UninstantiableClassException {

        try {
            Class<?> clazz = findClass(className);
            return (T) newInstance(clazz, superClass);

        } catch (UninstantiableClassException e) {
            throw e;
        } catch (ClassNotFoundException e) {
            throw new UninstantiableClassException(e);
        }
    }

    /**
     * The constructor is chosen by exact parameter types rather than by the arguments, and it may
     * be non-public because getConstructor also searches declared constructors.
     */
    public static <T> T newInstance(Class<T> clazz, Class[] types, Object... arguments) throws UninstantiableClassException {

        Constructor<?> constructor = null;
        try {
            constructor = getConstructor(clazz, types);

        } catch (NoSuchMethodException e) {
            throw new UninstantiableClassException(e);
        }

        try {
            // An exception thrown inside the constructor arrives as InvocationTargetException and
            // is wrapped like the lookup failures.
            return (T)constructor.newInstance(arguments);

        } catch (InstantiationException e) {
            throw new UninstantiableClassException(e);
        } catch (IllegalAccessException e) {
            throw new UninstantiableClassException(e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new UninstantiableClassException(e);
        }
    }

    /**
     * The constructor is picked from the runtime classes of the arguments by findConstructor,
     * which considers public constructors only.
     */
    public static <T> T newInstance(Class<T> clazz, Object... arguments) throws UninstantiableClassException {

        Constructor<?> constructor = ClassUtilities.findConstructor(clazz, arguments);

        // A null from findConstructor means no public constructor has this many parameters with
        // types that accept the arguments.
        if (constructor == null) {
            throw new UninstantiableClassException("Cannot find a contructor matching these arguments: " + Arrays.toString(arguments));
        }

        try {
            return (T)constructor.newInstance(arguments);

        } catch (InstantiationException e) {
            throw new UninstantiableClassException(e);
        } catch (IllegalAccessException e) {
            throw new UninstantiableClassException(e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new UninstantiableClassException(e);
        }
    }

    /**** Verifications ******************************************************/

    public static Constructor getConstructor(Class<?> clazz, Class<?>... types) throws NoSuchMethodException {

        try {
            // looks for a public constructor
            return clazz.getConstructor(types);
        } catch(NoSuchMethodException e) {
            // looks for a non-public constructor
            return clazz.getDeclaredConstructor(types);
        }
    }

    /**
     * Turns the lookup into a yes/no answer, so public and non-public constructors both count as
     * existing.
     */
    public static boolean constructorExists(Class<?> clazz, Class<?>... types) {

        try {

            getConstructor(clazz, types);
            return true;

        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * The fallback searches only methods declared on this class, so a non-public method inherited
     * from a superclass is not found.
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... types) throws NoSuchMethodException {

        try {
            // looks for a public method
            return clazz.getMethod(methodName, types);
        } catch(NoSuchMethodException e) {
            // looks for a non-public method
            return clazz.getDeclaredMethod(methodName, types);
        }
    }

    /**
     * Same rule as getMethod, so an inherited non-public method reports false.
     */
    public static boolean methodExists(Class<?> clazz, String methodName, Class<?>... types) {

        try {

            getMethod(clazz, methodName, types);
            return true;

        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * The method is looked up on the runtime class of obj, so obj must not be null;
     * NoSuchMethodException propagates unwrapped.
     */
    public static Object invoke(Object obj, String methodName, Class<?>[] paramTypes, Object... params)
            throws NoSuchMethodException, InvocationException {

        try {
            Method method = getMethod(obj.getClass(), methodName, paramTypes);
            // getMethod may return a non-public method, and no accessibility change is made here,
            // so calling one from outside its access scope raises IllegalAccessException, which is
            // wrapped below.
            return method.invoke(obj, params);

        } catch (IllegalAccessException e) {
            throw new InvocationException(e);
        } catch (java.lang.reflect.InvocationTargetException e) {

            throw new InvocationException(e);
        }
    }

    /**
     * A null instance is reported as not a subclass instead of raising an exception.
     */
    public static boolean isSubClassOf(Object instance, Class<?> superClass) {

        return instance != null && isSubClassOf(instance.getClass(), superClass);
    }

    /**
     * isAssignableFrom is true for the same class, for subclasses and for implemented interfaces;
     * both arguments must be non-null.
     */
    public static boolean isSubClassOf(Class<?> clazz, Class<?> superClass) {

        // the following line replaces a large number of nested looping constructions
        return superClass.isAssignableFrom(clazz);
    }

    /**
     * Returns the instance cast to the supertype so a caller can check and assign in one step.
     */
    public static <T> T checkIfSubClassOf(Object instance, Class<T> superClass) {

        if (instance == null) {
            throw new IncompatibleClassType("NULL is not a subclass of '" + superClass.getName() + "'");
        }

        ClassUtilities.<Object>checkIfSubClassOf((Class) instance.getClass(), (Class<?>) superClass);
        return (T)instance;
    }

    /** Checks that a class is a subclass of another class. The superClass should be either a super class
     * or an interface. */
    public static <T> Class<T> checkIfSubClassOf(Class<T> clazz, Class<?> superClass) {

        // Also passes when clazz equals superClass, because a class is assignable to itself.
        if (!superClass.isAssignableFrom(clazz)) {
            throw new IncompatibleClassType("Class '" + clazz.getName() + "' must be a super class or super interface of '" + superClass.getName() + "'");
        }
        return clazz;
    }

    /**
     * Primitive sizes are checked first and wrapper sizes second; e.g. int.class and Integer.class
     * both give 4, while String.class and unregistered classes give -1.
     */
    public static int getPrimitiveLength(Class<?> clazz) {

        ClassMetadata type = PRIMITIVE_CLASSES.get(clazz);
        if (type == null) {
            type = BASE_CLASSES.get(clazz);
            if (type == null) {
                return -1;
            }
        }
        return type.getLength();
    }

    /**
     * Primitives pass through Class.isPrimitive, so void.class counts too; other types must be
     * registered keys exactly.
     */
    public static boolean isBaseClass(Class<?> clazz) {

        return isPrimitive(clazz) || BASE_CLASSES.containsKey(clazz);
    }

    public static boolean isPrimitive(Class<?> clazz) {

        return clazz.isPrimitive();
    }

    public static boolean isEnum(Class<?> clazz) {

        return clazz.isEnum();
    }

    /**
     * A char array counts as a string type alongside String.
     */
    public static boolean isString(Class<?> clazz) {

        return clazz == String.class || clazz == char[].class;
    }

    /** Checks the class and, recursively, its interfaces against the given super class. */
    public static boolean isSubClassNOf(Class<?> clazz, Class<?> superClass) {

        // Recurses depth-first into each interface's own superinterfaces and stops at the first
        // match.
        if (isSubClassOf(clazz, superClass)) { return true; }

        Class[] interfaces = clazz.getInterfaces();

        for (Class _interface : interfaces) {
            if (isSubClassNOf(_interface, superClass)) { return true; }
        }
        return false;
    }

    /**** Annotated Classes & Methods Search Methods *************************/

    public static Collection<Field> findAnnotatedFields(Class<?> clazz, Class<? extends Annotation> annotationClass) {

        // Superclasses come first, from the topmost down, and the class itself last; Object and
        // interfaces are never searched.
        Collection<Field> fields = CollectionUtilities.newList();

        for (Class<?> superClass : getSuperClasses(clazz)) {

            getAnnotatedFields(fields, superClass, annotationClass);
        }
        getAnnotatedFields(fields, clazz, annotationClass);

        return fields;
    }

    /**
     * getDeclaredFields includes private fields but not inherited ones, which is why the caller
     * visits each class in the chain separately.
     */
    private static void getAnnotatedFields(Collection<Field> fields, Class<?> clazz, Class<? extends Annotation> annotationClass) {

        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(annotationClass)) {
                fields.add(field);
            }
        }
    }

    /**** Class & Interface Retrieval ****************************************/

    public static Class[] getAllInterfaces(Class<?> clazz) {

        // A null class gives a null array; otherwise every interface of the class, its
        // superclasses and their superinterfaces, each listed once.
        Set<Class<?>> interfaces = getAllInterfacesImpl(clazz, new HashSet<Class<?>>());
        return (interfaces == null ? null : interfaces.toArray(new Class[interfaces.size()]));
    }

    /**
     * Walks up from the direct superclass and stops before Object, then reverses; for ArrayList
     * this gives AbstractCollection then AbstractList, and an interface or primitive gives an
     * empty array.
     */
    public static Class[] getSuperClasses(Class<?> clazz) {

        List<Class<?>> superClasses = CollectionUtilities.newList();

        while ((clazz = clazz.getSuperclass()) != null && clazz != Object.class) {

            superClasses.add(clazz);
        }

        Collections.reverse(superClasses);

        return superClasses.toArray(new Class[superClasses.size()]);
    }

    /**
     * The set is shared through the recursion, so an interface reached by several paths is stored
     * once; the recursion still descends into it each time it is met.
     */
    private static Set<Class<?>> getAllInterfacesImpl(Class clazz, Set<Class<?>> list) {

        if(clazz == null) { return null; }

        // The loop climbs the superclass chain so that interfaces implemented by ancestors are
        // collected too.
        while(clazz != null) {

            Class[] interfaces = clazz.getInterfaces();

            for(Class _interface : interfaces) {

                if(!list.contains(_interface)) {
                    list.add(_interface);
                }
                getAllInterfacesImpl(_interface, list);
            }

            clazz = clazz.getSuperclass();
        }

        return list;
    }

    /**
     * An empty array yields true because no element fails the test.
     */
    public static boolean isInterfaces(Class[] classes) {

        for (Class clazz : classes) {
            if (!clazz.isInterface()) { return false; }
        }
        return true;
    }

    /**** Conversion Related methods *****************************************/

    public static boolean isNumber(Class<?> clazz) {

        // Covers the wrappers and any other Number subclass first; a primitive is then checked
        // through its wrapper, so boolean and char are rejected because Boolean and Character are
        // not numbers.
        if (Number.class.isAssignableFrom(clazz)) { return true; }

        Class<?> objPrimitiveClass = PRIMITIVE_BASE_MAPPING.get(clazz);

        return objPrimitiveClass != null && Number.class.isAssignableFrom(objPrimitiveClass);
    }

    /**
     * Accepts byte, short, int and long in primitive or wrapper form; BigInteger and char are not
     * accepted.
     */
    public static boolean isInteger(Class<?> clazz) {

        if (INTEGER_CLASSES.contains(clazz)) {
            return true;
        }
        Class<?> objPrimitiveClass = PRIMITIVE_BASE_MAPPING.get(clazz);

        return objPrimitiveClass != null && INTEGER_CLASSES.contains(objPrimitiveClass);
    }

    public static boolean isBoolean(Class<?> clazz) {

        return Boolean.class == clazz || boolean.class == clazz;
    }

    /**
     * True for identical classes or a primitive paired with its own wrapper, e.g. int with
     * Integer; int with Long is false.
     */
    public static boolean isCompatible(Class<?> cls1, Class<?> cls2) {

        return cls1 == cls2 || cls2 == PRIMITIVE_BASE_MAPPING.get(cls1) ||
                cls1 == PRIMITIVE_BASE_MAPPING.get(cls2);
    }

    /**
     * Because the map holds both directions, Integer gives int, int gives Integer, and any other
     * type gives null.
     */
    public static Class<?> baseTypeToPrimitive(Class<?> type) {

        return PRIMITIVE_BASE_MAPPING.get(type);
    }

    /** Auto-box a class. */
    @SuppressWarnings({"unchecked"})
    public static Class autobox(Class clazz) {

        return clazz.isPrimitive() ? PRIMITIVE_BASE_MAPPING.get(clazz) : clazz;
    }

    /** Attempt to find the best-matching of overloaded methods, with given arguments.  Note that there may be more
     * than one match, in which case only one will be returned.
     */

    public static Method findBestMethod(Object obj, String methodName, Object[] args) {

        // A null array becomes no argument types, so only zero-parameter methods can match.
        Class<?>[] c_args = EMPTY_ARGUMENT_TYPES;

        if(args != null) {
            c_args = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                // A null argument leaves its type null, which the matcher treats as fitting any
                // parameter.
                c_args[i] = args[i] != null ? args[i].getClass() : null;
            }
        }
        return findBestMethod(obj, methodName, c_args);
    }

    /**
     * Two passes: first collect public constructors whose arity matches and whose parameters
     * accept every non-null argument, then rank them when more than one fits.
     */
    public static java.lang.reflect.Constructor findConstructor(Class<?> clazz, Object ...args) {
        List<Constructor> matchList = CollectionUtilities.newList(2);

        Constructor[] constructors = clazz.getConstructors();

        for (Constructor constructor : constructors) {
            if (constructor.getParameterTypes().length == args.length) {
                boolean found = true;
                for (int j = 0; j < args.length; j++) {
                    Object arg = args[j];
                    Class paramType = constructor.getParameterTypes()[j];
                    // Parameters are boxed so that, e.g., an int parameter accepts an Integer
                    // argument; a null argument fits every parameter, primitive ones included.
                    if (arg != null && !autobox(paramType).isAssignableFrom(arg.getClass())) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    matchList.add(constructor);
                }
            }
        }

        if (matchList.size() > 1) {
            Constructor best = null;
            int goodness = -1;

            for (Constructor constructor : matchList) {
                int closeness = 0;
                for (int j = 0; j < args.length; j++) {
                    Object arg = args[j];
                    Class paramType = constructor.getParameterTypes()[j];
                    // Since the first pass already made the parameter a supertype of the argument,
                    // this reverse test is true only when the boxed parameter type equals the
                    // argument's class, so closeness counts exact matches.
                    if (arg != null && args[j].getClass().isAssignableFrom(autobox(paramType))) {
                        closeness++;
                    }
                }
                // A constructor matching every argument exactly is returned at once; otherwise the
                // first one with the most exact matches wins, because ties do not replace it.
                if (closeness == args.length) {
                    return constructor;
                } else if (closeness > goodness) {
                    best = constructor;
                    goodness = closeness;
                }
            }
            return best;
        } else {
            return matchList.size() > 0 ? matchList.get(0) : null;
        }
    }

    /**
     * Considers only public methods, inherited ones included, with the given name and arity; a
     * null entry in args fits any parameter type.
     */
    public static Method findBestMethod(Object obj, String methodName, Class<?>[] args) {

        List<Method> matchList = CollectionUtilities.newList(2);

        Method[] methods = obj.getClass().getMethods();

        next_method:
        for (Method method : methods) {
            if (method.getName().equals(methodName) &&
                    method.getParameterTypes().length == args.length) {

                for (int j = 0; j < args.length; j++) {
                    // Boxing the parameter lets a wrapper type such as Integer match an int
                    // parameter; one mismatch moves on to the next candidate method.
                    if (args[j] == null || autobox(method.getParameterTypes()[j]).isAssignableFrom(args[j])) {
                        continue;
                    } else {
                        continue next_method;
                    }
                }
                matchList.add(method);
            }
        }

        if (matchList.size() > 1) {
            Method best = null;
            int goodness = -1;

            for (Object matchObject : matchList) {
                int closeness = 0;
                Method m = (Method)matchObject;
                for (int j = 0; j < args.length; j++) {
                    // As in findConstructor, this counts parameters whose boxed type equals the
                    // argument type; e.g. for arguments (Integer, String), m(Integer, String)
                    // scores 2 and is returned, while m(Number, String) and m(Integer, Object)
                    // score 1 each and the first of them is kept.
                    if (args[j] != null && args[j].isAssignableFrom(autobox(m.getParameterTypes()[j]))) {
                        closeness++;
                    }
                }
                if (closeness == args.length) {
                    return m;
                } else if (closeness > goodness) {
                    best = m;
                    goodness = closeness;
                }
            }
            return best;
        } else {
            return matchList.size() > 0 ? matchList.get(0) : null;
        }
    }

    /**** Class File Related Methods  ****************************************/

    public static String classToFile(String name) {

        // Uses the platform separator, e.g. "a.b.C" becomes "a/b/C.class" on Unix; nested classes
        // keep their "$" as in "C$D.class".
        return name.replace('.', File.separatorChar).concat(CLASS_EXTENSION);
    }

    public static String packageToFile(String name) {

        return name.replace('.', File.separatorChar);
    }

    /**
     * Strips the extension and turns separators into dots, e.g. "org/x/Foo.class" gives
     * "org.x.Foo"; the platform separator is replaced first and "/" afterwards, so both path
     * styles work.
     */
    public static String fileToClass(String name) {

        if(name.endsWith(CLASS_EXTENSION)) {
            name = name.substring(0, name.length() - CLASS_EXTENSION_LENGTH);
        }
        name = name.replace(File.separatorChar, '.');
        name = name.replace('/', '.'); // some cleans where the files have posix paths
        return name;
    }

    /**
     * An alias that already has a mapping is rejected rather than overwritten, and the table is
     * shared by every caller.
     */
    public static void addClassAlias(String alias, String className) {

        ArgumentUtilities.validateIfNotNull(alias, "alias");
        ArgumentUtilities.validateIfNotNull(className, "className");

        String oldClassName = CLASS_ALIASES.get(alias);

        if (oldClassName != null) {
            throw new IllegalArgumentException("Alias  " + alias + " has a mapping to " + className);
        }
        CLASS_ALIASES.put(alias, className);
    }

    /**
     * Falls back to the input itself, so a full class name can be passed wherever an alias is
     * accepted.
     */
    public static String getClassByAlias(String alias) {

        ArgumentUtilities.validateIfNotNull(alias, "alias");

        String className = CLASS_ALIASES.get(alias);
        if (className != null) {
            return className;
        }
        return alias;
    }

    /**
     * Drops the package and shows nesting with dots, e.g. java.util.Map$Entry gives "Map.Entry".
     */
    public static String shortClassName(Class<?> clazz) {

        String name = clazz.getName();
        int i = name.lastIndexOf('.');
        if (i != -1) {
            name = name.substring(i + 1);
        }
        i = name.indexOf('$');
        if (i != -1) {
            name = name.replace('$', '.');
        }
        return name;
    }

    public static String getPackage(Class<?> clazz) {

        return getPackage(clazz.getName());
    }


    /**
     * Parent of a given class package.
     * Returns the given class package itself if it has no parent.
     */
    public static String getParentPackage(Class<?> clazz) {
        // Example: for a.b.c.Foo the package a.b.c gives a.b; a one-segment package is returned
        // unchanged and the default package gives null.
        String _package = getPackage(clazz.getName());
        int index = _package == null ? -1 : _package.lastIndexOf('.');
        if (index == -1) {
            return _package;
        } else {
            return _package.substring(0, index);
        }
    }

    public static String getPackage(String className) {

        // Everything before the last dot; a name without a dot, i.e. the default package, gives
        // null.
        int i = className.lastIndexOf('.');
        if (i != -1) {
            return className.substring(0, i);
        }
        return null;
    }

    /**
     * Uses "/" whatever the platform, the separator resource names expect, and "" for the default
     * package so the result can be joined without a null check.
     */
    public static String getPackagePath(Class<?> clazz) {
      String packageName = getPackage(clazz);

      if (packageName == null) {
          return "";
      } else {
         return packageName.replace('.', '/');
      }
    }

    /**
     * Pairs a class with its byte size; the maps above store it as the value, and equality depends
     * on the class only.
     */
    private static class ClassMetadata {
        private Class<?> clazz;
        private int length;

        private ClassMetadata(Class<?> clazz, int length) {
            this.clazz = clazz;
            this.length = length;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public int getLength() {
            return length;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ClassMetadata that = (ClassMetadata) o;

            // The length is ignored, so two entries for the same class with different sizes
            // compare equal, consistent with hashCode below.
            return clazz.equals(that.clazz);
        }

        @Override
        public int hashCode() {
            return clazz.hashCode();
        }
    }
}
