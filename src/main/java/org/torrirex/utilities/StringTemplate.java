package org.torrirex.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

/**
 * Supports string templates to populate content with information in objects.
 * <p>
 * The template content is lines of text with content references to values resolved through a context.
 * <p>
 * An example of a template is this: <code>
 *    # The ${school.name} library
 *    The book <B>${book.title}</B> with isbn ${book.isbn}, is already available in our library<BR>
 * </code>
 * <p>
 * Note the lines starting with character '#' are considered comments. Variables are resolved by name using the
 * context. See API of {@link Context#get(String)} for details
 */
public class StringTemplate {

    /**
     * Context to read properties.
     */
    public interface Context {

        /**
         * Returns the object corresponding with the identifier, or NULL if does not exist.
         * 
         * @param name
         *                 the object identifier.
         * @return the object corresponding with the identifier, or NULL if does not exist.
         */
        Object get(String name);

        /**
         * Associate an object value to a name identifier.
         * 
         * @param name
         *                 the name identifier.
         * @param object
         *                 the object to be associated with the name identifier.
         */
        void set(String name, Object object);
    }

    /**
     * Comment pattern.
     */
    private static final String COMMENT_PATTERN = "#"; //$NON-NLS-1$

    /**
     * Content of the template.
     */
    private String[] lines;

    /**
     * Returns a new instance of a template, loading all String templates using the passed stream.
     * 
     * @param is
     *                the input stream for loading templates.
     * @return a new instance of a template.
     * @throws IOException
     *                 if there is an error loading the templates.
     */
    public static StringTemplate getInstance(InputStream is) throws IOException {
        // The stream is read to its end but not closed here, so the caller keeps ownership of it.
        ArgumentUtilities.validateIfNotNull(is, "is"); //$NON-NLS-1$
        if (is == null) {
            throw new IllegalArgumentException("String templates stream cannot be NULL"); //$NON-NLS-1$
        }
        StringTemplate template = new StringTemplate();
        template.loadTemplates(is);
        return template;
    }

    /**
     * Makes a content substitution using a string templates and the given context. This method creates a StringWriter
     * and returns its string content.
     * <p>
     * The content will be searched for properties defined in the context using ${variable} format.
     * 
     * @param context
     *                data context
     * @return the string content substituting the variables with their values
     * @throws IOException
     *                 if there is an error merging the string template.
     */
    public String merge(Context context) throws IOException {
        // 1024 is only the initial buffer size, and the writer grows as needed.
        StringWriter writer = new StringWriter(1024);
        merge(writer, context);
        return writer.toString();
    }

    /**
     * Makes a content substitution using a string template and a given context.
     * <p>
     * The content will be searched for properties defined in the context using ${variable} format.
     * 
     * @param writer
     *                the writer where content will be copied.
     * @param context
     *                the context for substituting content.
     * @throws IOException
     *                 if there is an error writing merged content.
     */
    public void merge(Writer writer, Context context) throws IOException {
        // Each merge wraps the given context, so the template holds no per-merge state.
        merge(writer, new VariableContext(context));
    }

    /**
     * Makes a content substitution using a string template and the context.
     * 
     * @param writer
     *                the writer where content will be copied.
     * @param context
     *                the context for substituting content.
     * @throws IOException
     *                 if there is an error writing merged content.
     */
    private void merge(Writer writer, StringUtilities.VariableContext context) throws IOException {
        // Only non-comment lines are written. A template with no such lines produces empty output.
        for (String line : lines) {
            StringUtilities.replaceVariables(writer, line, context);
            // Every line, including the last, ends with '\n' whatever the source line endings
            // were.
            writer.write('\n');
        }
    }

    /**
     * Load content lines for the providen stream.
     * 
     * @param is
     *                the input stream.
     * @throws IOException
     *                 if there is an error reading content from stream.
     */
    private void loadTemplates(InputStream is) throws IOException {
        List<String> lines = CollectionUtilities.newList(100);
        // Decoded with the platform default charset.
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(is));
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            // Only lines whose first character is '#' are dropped. An indented '#' line is kept as
            // content.
            if (line.startsWith(COMMENT_PATTERN)) {
                continue;
            }
            lines.add(line);
        }
        // The loaded lines are fixed at load time and reused by every merge.
        this.lines = lines.toArray(new String[lines.size()]);
    }

    /**
     * Variable context implementation for building string substitutions.
     */
    static class VariableContext implements StringUtilities.VariableContext {

        /**
         * The original context to read properties.
         */
        private Context context;

        /**
         * Constructor.
         * 
         * @param context
         *                the context where to look for properties.
         */
        VariableContext(Context context) {
            this.context = context;
        }

        /**
         * @see org.torrirex.utilities.StringUtilities.VariableContext#getValue(java.lang.String)
         */
        @Override
        public String getValue(String name) {
            // Values are converted with StringUtilities.getString before substitution.
            return StringUtilities.getString(context.get(name));
        }
    }

}
