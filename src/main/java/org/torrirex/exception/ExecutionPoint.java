package org.torrirex.exception;

import java.io.Serializable;

/**
 * A point of the code: class, method, file and line. Two points are equal when they stand in the
 * same method of the same class, so two lines of one method (an add and its remove) pair.
 */
public class ExecutionPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Point used when the stack trace is not available. */
    public static final ExecutionPoint UNAVAILABLE = new ExecutionPoint("?", "?", null, -1);

    private final String className;
    private final String methodName;
    private final String fileName;
    private final int lineNumber;

    /**
     * Constructor.
     *
     * @param className  the class name.
     * @param methodName the method name.
     * @param fileName   the source file name or null if unknown.
     * @param lineNumber the line number or a negative value if unknown.
     */
    private ExecutionPoint(String className, String methodName, String fileName, int lineNumber) {
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }

    /**
     * Create the execution point of a stack trace element.
     *
     * @param element the stack trace element.
     * @return the execution point.
     */
    public static ExecutionPoint newExecutionPoint(StackTraceElement element) {
        return new ExecutionPoint(element.getClassName(), element.getMethodName(), element.getFileName(),
                element.getLineNumber());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExecutionPoint)) {
            return false;
        }
        final ExecutionPoint other = (ExecutionPoint) obj;
        return className.equals(other.className) && methodName.equals(other.methodName);
    }

    @Override
    public int hashCode() {
        return 31 * className.hashCode() + methodName.hashCode();
    }

    @Override
    public String toString() {
        return className + "." + methodName + "(" + (fileName == null ? "Unknown Source" : fileName)
                + (lineNumber >= 0 ? ":" + lineNumber : "") + ")";
    }
}
