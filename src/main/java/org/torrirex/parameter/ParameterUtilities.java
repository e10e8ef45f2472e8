package org.torrirex.parameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.EncodingUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.URLUtilities;

/**
 * Collection of utility methods for the framework.
 */
public class ParameterUtilities {

    /**
     * Shared Parameters instance that holds no values.
     */
    public static final Parameters EMPTY = new EmptyParameters();

    /**
     * Auxiliary Parameters implementation that acts as a safe proxy for
     * another Parameters instance. It disallows any modification of the base
     * instance.
     */
    static class UnmodifiableParameters extends ParametersProxy {

        /**
         * Constructs an UnmodifiableParameters instance.
         * 
         * @param configuration
         *            The base configuration to act as a proxy for
         */
        public UnmodifiableParameters(Parameters configuration) {
            super(configuration);
        }

        @Override
        protected void validateChanges() {
            // Every write path in ParametersProxy calls this hook before delegating, so clear,
            // remove and setString throw here before the wrapped instance changes. Reads pass
            // straight through.
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Backs EMPTY. Writes are discarded: doClear, doRemove and doSetString change nothing, and
     * doSetString returns null rather than this.
     */
    static class EmptyParameters extends AbstractParameters {

        public boolean containsName(String key) {
            return false;
        }

        public boolean isEmpty() {
            return true;
        }

        protected void doClear() {
        }

        public int size() {
            return 0;
        }

        protected String doGetString(String key) {
            return null;
        }

        protected String doRemove(String key) {
            return null;
        }

        protected Parameters doSetString(String key, String value) {
            return null;
        }

        public Collection<String> getNames() {
            return CollectionUtilities.emptyList();
        }
    }

    /**
     * HashMapParameters variant that reports itself as read-only.
     */
    static class ReadOnlyHashMapParameters extends HashMapParameters {

        /**
         * @see HashMapParameters#HashMapParameters(boolean)
         */
        ReadOnlyHashMapParameters(boolean threadSafe) {
            super(threadSafe);
        }

        /**
         * @see HashMapParameters#HashMapParameters(boolean, Map)
         */
        ReadOnlyHashMapParameters(boolean threadSafe, Map<?, ?> values) {
            super(threadSafe, values);
        }

        /**
         * @see HashMapParameters#HashMapParameters(boolean, InputStream)
         */
        ReadOnlyHashMapParameters(boolean threadSafe, InputStream is)
                throws IOException {
            super(threadSafe, is);
        }

        /**
         * @see HashMapParameters#HashMapParameters(boolean,Parameters)
         */
        ReadOnlyHashMapParameters(boolean threadSafe, Parameters parameters) {
            super(threadSafe, parameters);
        }


        /**
         * Only isReadOnly is overridden; the inherited write methods are kept as they are.
         */
        @Override
        public boolean isReadOnly() {
            return true;
        }

    }

    /**
     * Constructs a Parameters implementation.
     * 
     * @return The new instance
     */
    public static Parameters newParameters() {
        // Backed by a plain HashMap, so this instance is not thread-safe.
        return new HashMapParameters(false);
    }

    /**
     * Constructs a Parameters implementation.
     * 
     * @param threadSafe
     *            A token used by the concrete implementations that indiciates
     *            if the Parameters instance must be thread-safe.
     * 
     * @return The new instance
     */
    public static Parameters newParameters(boolean threadSafe) {
        return new HashMapParameters(threadSafe);
    }

    /**
     * Factory method for creating a new Parameters instance by populating
     * initial contents from a InputStream. The data in that InputStream is
     * expected to be in the properties file.
     * 
     * @param threadSafe
     *            A token used by the concrete implementations that indiciates
     *            if the Parameters instance must be thread-safe.
     * @param is
     *            The InputStream from which to read the data to populate the
     *            new Parameters instance
     * 
     * @return The new Parameters instance
     * 
     * @throws IOException
     *             If is generated when reading the InputStream
     */
    public static Parameters newParameters(boolean threadSafe, InputStream is)
            throws IOException {
        return new HashMapParameters(threadSafe, is);
    }

    /**
     * Constructor that initializes contents from a Parameters instance.
     * 
     * @param threadSafe
     *            A token used by the concrete implementations that indiciates
     *            if the Parameters instance must be thread-safe.
     * @param parameters
     *            The parameters instance from which keys and values will be
     *            initialized
     * 
     * @return The new Parameters instance
     */
    public static Parameters newParameters(boolean threadSafe,
            Parameters parameters) {
        ArgumentUtilities.validateIfNotNull(parameters, "parameters");
        Parameters newParameters = newParameters(threadSafe);
        // The entries are copied, so the new instance and the source change independently
        // afterwards. The source may be any Parameters implementation.
        parameters.copyTo(newParameters);
        return newParameters;
    }

    /**
     * Constructs a Parameters implementation initialized with the data from a
     * map. The data in the map will be converted to String using the
     * framework's utilities.
     * 
     * @param values
     *            a Map whose keys and values will be used to initialize the
     *            new instance
     * 
     * @return The new Parameters instance
     */
    public static Parameters newParameters(Map<String, String> values) {
        // Delegates with threadSafe set to false.
        return newParameters(false, values);

    }

    /**
     * Constructs a Parameters implementation initialized with the data from a
     * map. The data in the map will be converted to String using the
     * framework's utilities. Will be thread-safe depending on whether the
     * final implementation chosen supports it.
     * 
     * @param threadSafe
     *            Token indicating if the new instance should be thread-safe.
     *            The final implementation will be chosen according to this
     *            parameter.
     * 
     * @param values
     *            a Map whose keys and values will be used to initialize the
     *            new instance
     * 
     * @return The new Parameters instance
     */
    public static Parameters newParameters(boolean threadSafe,
            Map<String, String> values) {
        // Keys and values are copied once at construction, and the map is not referenced
        // afterwards.
        return new HashMapParameters(threadSafe, values);
    }

    /**
     * Creates a new CompositeParameters implementation.
     * 
     * @return The new instance
     */
    public static CompositeParameters newCompositeParameters() {
        return new CompositeParametersImpl(false);
    }

    /**
     * Creates a new CompositeParameters implementation.
     * 
     * @param threadSafe
     *            Token indicating if the new instance should be thread-safe.
     *            The final implementation will be chosen according to this
     *            parameter.
     * 
     * @return The new instance
     */
    public static CompositeParameters newCompositeParameters(boolean threadSafe) {
        return new CompositeParametersImpl(threadSafe);
    }

    /**
     * Creates a new CompositeParameters implementation and adds
     * <code>parameters</code> as the first element in the collection of
     * composed Parameters instances.
     * 
     * @param parameters
     *            The first Parameters instance to add to the newly constructed
     *            CompositeParameters instance. Must be non-null.
     * 
     * @return The new instance
     */
    public static CompositeParameters newCompositeParameters(
            Parameters parameters) {
        return newCompositeParameters(false, parameters);
    }

    /**
     * Creates a new CompositeParameters implementation and adds
     * <code>parameters</code> as the first element in the collection of
     * composed Parameters instances, constructing a thread-safe implementation
     * if <code>threadSafe</code> is true.
     * 
     * @param threadSafe
     *            Token indicating if the new instance should be thread-safe.
     *            The final implementation will be chosen according to this
     *            parameter.
     * @param parameters
     *            The first Parameters instance to add to the newly constructed
     *            CompositeParameters instance. Must be non-null.
     * 
     * @return The new instance
     */
    public static CompositeParameters
    newCompositeParameters(
            boolean threadSafe, Parameters parameters) {
        CompositeParametersImpl compositeParameters =
                new CompositeParametersImpl(threadSafe);
        // parameters becomes the first element of the composed collection.
        compositeParameters.addParameters(parameters);
        return compositeParameters;
    }

    /**
     * Creates a PersistableParameters with loading and saving capabilities
     * through Properties and XML formats.
     * 
     * @param threadSafe
     *            Token indicating if the new instance should be thread-safe.
     *            The final implementation will be chosen according to this
     *            parameter.
     * @param file
     *            The file to store the contents of the returned
     *            PersistableParameters
     * 
     * @return The new instance
     */
    public static PersistableParameters newPersistableParameters(
            boolean threadSafe, File file) {
        // Autosave is on through the two-argument constructor, so each change rewrites the file.
        return new FilePersistableHashMapParameters(threadSafe, file);
    }

    /**
     * Creates a {@link PersistableParameters} instance, by also specifying
     * whether you want the file to be auto-saved when values are changed.
     * 
     * @param threadSafe
     *            Token indicating if the new instance should be thread-safe.
     * @param file
     *            The file to store the contents of the returned
     *            PersistableParameters
     * @param autoSave
     *            Whether the returned instance should be automatically stored
     *            in case changes in its values are performed.
     * 
     * @return The new instance
     */
    public static PersistableParameters newPersistableParameters(
            boolean threadSafe, File file, boolean autoSave) {
        // With autoSave false, contents reach the file only through save() or saveAsXML().
        return new FilePersistableHashMapParameters(threadSafe, file, autoSave);
    }

    /**
     * Decorates an instance of {@link Parameters} so that variables within its
     * values can be interpolated.
     * 
     * @param parameter
     *            The Parameters instance to decorate
     * 
     * @return A Parameters instance decorated for variable interpolation
     */
    public static Parameters newVariableInterpolationParameters(
            Parameters parameter) {
        return new VariableInterpolationParameters(parameter);
    }

    /**
     * Returns a {@link Parameters} instance containing the values in
     * {@link System#getProperties()}.
     * 
     * @return The properties proxied to a Parameters instance
     */
    public static Parameters getSystemParameters() {
        return new SystemParameters();
    }

    /**
     * Returns a {@link Parameters} instance containing the values for the
     * environment's variables, as given by {@link System#getenv()}.
     * 
     * @return The environment variables proxied to a Parameters instance
     */
    public static Parameters getEnvironmentParameters() {
        return new EnvironmentParameters();
    }

    /**
     * Returns a Properties instance that proxies a {@link Parameters} instance.
     * 
     * @param parameters
     *            The proxied Parameters instance. Must be non-null.
     * 
     * @return The new Properties instance, backed by a Parameters
     */
    public static Properties getParameters2Properties(Parameters parameters) {
        // This is a live view, not a copy: reads and writes go straight to parameters.
        return new Parameters2Properties(parameters);
    }

    /**
     * Returns a Map instance that proxies a {@link Parameters} instance.
     * 
     * @param parameters
     *            The proxied Parameters instance. Must be non-null.
     * 
     * @return The new Map instance, backed by a Parameters
     */
    public static Map<String, Object> getParameters2Map(Parameters parameters) {
        // This is a live view: put, get and remove act on parameters directly.
        return new Parameters2Map<String, Object>(parameters);
    }

    /**
     * Constructs an unmodifiable view of a Parameters instance. This method
     * allows modules to provide users with "read-only" access to external or
     * internal Parameters objects. Query operations on the returned Parameters
     * object "read through" to the underlying instance, and attempts to modify
     * the values or keys in the returned Parameters instance will always throw
     * a UnsupportedOperationException.
     * 
     * @param parameters
     *            The Parameters instance that will be used as a backing store
     *            for the returned Parameters object. Must be non-null.
     * 
     * @return An immutable view of <code>parameters</code>
     */
    public static Parameters unmodifiableParameters(Parameters parameters) {
        // The wrapper reads through, so changes made to parameters through other references remain
        // visible here.
        return new UnmodifiableParameters(parameters);
    }

    /**
     * Copies all the values from the parameters instance to a Map object.
     * 
     * @param parameters
     *            A non-null parameters instance
     * @param map
     *            A non-null Map object
     */
    public static void copyTo(Parameters parameters, Map<String, String> map) {
        // Entries of map under other names are kept, and equal names are overwritten. A null value
        // is put as null.
        Collection<String> names = parameters.getNames();
        for (String name : names) {
            map.put(name, parameters.getString(name));
        }
    }

    /**
     * Returns true if for every key/value pair in <code>parameters1</code>, the
     * same exists in <code>parameters2</code>.
     * 
     * @param parameters1
     *            a non-null Parameters instance
     * @param parameters2
     *            another non-null Parameters instance
     * 
     * @return true if <code>parameters1</code> is contained in
     *         <code>parameters2</code>, false if otherwise
     */
    public static boolean isContainedIn(
            Parameters parameters1, Parameters parameters2) {
        // The check runs one way only: {a=1} is contained in {a=1, b=2} but not the reverse. An
        // empty parameters1 yields true.
        Collection<String> names = parameters1.getNames();
        for (String name : names) {
            // Checking containsName first tells a missing name apart from one stored with a null
            // value, which getString alone returns identically.
            if (!parameters2.containsName(name)) {
                return false;
            }
            String value1 = parameters1.getString(name);
            String value2 = parameters2.getString(name);
            if (!StringUtilities.equals(value1, value2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encodes parameters in a request string.
     * 
     * @param parameters
     *            A not-null Parameters object.
     * 
     * @return The request string according to the encoded parameters
     */
    public static String encodeParameters(
            Parameters parameters) {
        StringBuilder buffer = new StringBuilder();
        Iterator<String> iterator = parameters.getNames().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            Object value = parameters.getString(name);
            // Names and values are encoded once; values by URLUtilities.encodeParameter.
            buffer.append(EncodingUtilities.encode(name));
            // A null value emits the bare name with no '='. For example, names a and b with b null
            // produce "a=…&b".
            if (value != null) {
                buffer.append('=');
                buffer.append(URLUtilities.encodeParameter(value));
            }
            // The separator goes only between pairs, so there is no trailing '&'. Empty parameters
            // give an empty string.
            if (iterator.hasNext()) {
                buffer.append("&");
            }
        }
        return buffer.toString();
    }

    /**
     * Parses a String into a Parameters implementation, using default
     * separators for parameter item separator and for value separator.
     * 
     * @param values
     *            The String to parse.
     * 
     * @return the new parameters object
     */
    public static Parameters parseParameters(String values) {
        // The defaults read comma-separated name=value pairs, for example "a=1,b=2".
        return parseParameters(values, ",", "=");
    }

    /**
     * Parses a String representing parameters delimited by
     * <code>paramSeparator</code> into a Parameters implementation, using
     * <code>valueSeparator</code> as the separator between the key and the
     * value for the parameter.
     * 
     * @param values
     *            The String to parse.
     * @param paramSeparator
     *            the string used to separate multiple parameters
     * @param valueSeparator
     *            the string used to separate parameter names and values
     * 
     * @return the new parameters object
     */
    public static Parameters parseParameters(String values,
            String paramSeparator, String valueSeparator) {
        // Always a new non-thread-safe instance. Splitting, blank entries and repeated names are
        // handled by StringUtilities.parseParameters.
        return new HashMapParameters(false, StringUtilities.parseParameters(
                values, paramSeparator, valueSeparator));
    }

}
