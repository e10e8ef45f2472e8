package org.torrirex.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;

/**
 * Command line configuration. This class loads parameters from command line arguments. Each argument is converted to a
 * string.
 */
public class CommandLineConfiguration extends AbstractConfiguration {
    private static Logger LOGGER = LoggerFactory.getLogger(CommandLineConfiguration.class);

    /**
     * Command line arguments.
     */
    private String[] args;

    /**
     * Constructor.
     *
     * @param parameters parameters
     * @param args       command line arguments
     */
    private CommandLineConfiguration(Parameters parameters, String[] args) {
        // The base constructor builds all the layers from params before args is stored.
        super(parameters);
        this.args = args;
    }

    /**
     * Returns command line arguments.
     *
     * @return the arguments
     */
    public String[] getArgs() {
        return args;
    }

    /**
     * Returns the command line string from the passed in parameters.
     *
     * @param parameters parameters
     * @return the command line string from the parameters
     */
    public static String newCommandLineString(Parameters parameters) {
        StringBuilder builder = new StringBuilder(100);
        String[] args = newCommandLine(parameters);
        for (String arg : args) {
            // A space goes only between arguments, so no parameters gives "". Values are not
            // quoted, so a value containing spaces can no longer be told apart from two values.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(arg);
        }
        return builder.toString();
    }

    /**
     * Returns the command line from the passed in parameters.
     * <br><br>
     * Example :
     * <pre>
     *  aurora.boot = io.torrirex:simpleboot:1.0
     *  myparam.value1 = 23
     *  myparam.value2 = hello world
     * </pre>
     *
     * Will generate the following command line :
     * <pre>
     *  -aurora.boot io.torrirex:simpleboot:1.0
     *  -myparam.value1 23
     *  -myparam.value2 hello world
     * </pre>
     *
     * @param parameters parameters
     * @return the command line string from the parameters
     */
    public static String[] newCommandLine(Parameters parameters) {
        List<String> args = new ArrayList<>();
        for (String name : parameters.getNames()) {
            // Every name is emitted with a leading dash, followed by all its values in order.
            args.add("-" + name);
            if (parameters.containsName(name)) {
                args.addAll(Arrays.asList(parameters.getStrings(name)));
            }
        }
        return args.toArray(new String[args.size()]);
    }

    /**
     * Creates a configuration from the command line arguments.
     * <br><br>
     * For example :
     * <pre>
     *     -myparam.value1 23
     *     -myparam.value2 hello world
     * </pre>
     *
     * Will generate a configuration containing 2 parameters :
     * <pre>
     *  myparam.value1 = "23"
     *  myparam.value2 = {"hello","world"}
     * </pre>
     *
     * @param args the command line arguments
     * @return the configuration
     */
    public static Configuration newCommandLineConfiguration(String[] args) {
        Parameters params = ParameterUtilities.newParameters(false);
        String param = null;
        // One-based position, used only in the warning message.
        int index = 1;
        boolean paramProcessed = false;
        for (String arg : args) {
            if (arg == null) {
                LOGGER.warn("NULL argument in command line at index %d", index);
            } else {
                // Any argument starting with "-" is taken as a new name, so a negative number such
                // as "-5" becomes a name rather than a value.
                if (arg.startsWith("-")) {
                    // previous parameter without value is kept as a flag
                    if (param != null && !paramProcessed) {
                        params.addString(param, "");
                    }
                    param = arg.substring(1);
                    paramProcessed = false;
                } else if (param == null) {
                    LOGGER.warn("Argument without parameter name in command line at index %d", index);
                } else {
                    // Several values after one name are all added to that name, e.g. "-p a b"
                    // gives p = {"a","b"}.
                    params.addString(param, arg);
                    paramProcessed = true;
                }
            }
            index++;
        }
        // A name at the very end with no value is kept as a flag with an empty string value.
        if (param != null && !paramProcessed) {
            params.addString(param,"");
        }
        return new CommandLineConfiguration(params,args);
    }
}
