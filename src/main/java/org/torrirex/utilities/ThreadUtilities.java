package org.torrirex.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.exception.ExecutionPoint;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * Utility methods to work with threads.
 */
public final class ThreadUtilities {
	private static Logger LOGGER = LoggerFactory.getLogger(ThreadUtilities.class);

	/**
	 * The name of the default thread group.
	 */
	private static final String DEFAULT_THREAD_GROUP = "Default Group";

	/**
	 * The name of the default daemon thread group.
	 */
	private static final String DEFAULT_DAEMON_THREAD_GROUP = "Default Daemon Group";

	/**
	 * Each thread has has its own multiple context information.
	 */
	private static final ThreadLocal<ThreadContext> CONTEXT = new ThreadLocal<>();

	/**
	 * The default not-daemon thread group to use on the threads.
	 */
	private static final InternalThreadGroup defaultTheadGroup = new InternalThreadGroup(DEFAULT_THREAD_GROUP, false);

	/**
	 * The default daemon thread group to use on the threads.
	 */
	private static final InternalThreadGroup defaultDaemonTheadGroup = new InternalThreadGroup(
			DEFAULT_DAEMON_THREAD_GROUP, false);

	/**
	 * Return the current thread name.
	 *
	 * @return the current thread name.
	 */
	public static String getCurrentThreadName() {
		return Thread.currentThread().getName();
	}

	/**
	 * Return the default thread group used for the threads.
	 *
	 * @return the default thread group used for the threads.
	 */
	public static ThreadGroup getDefaultThreadGroup() {
		// Every caller receives the same shared group instance.
		return defaultTheadGroup;
	}

	/**
	 * Return the default daemon thread group used for the threads.
	 *
	 * @return the default daemon thread group used for the threads.
	 */
	public static ThreadGroup getDefaultDaemonThreadGroup() {
		return defaultDaemonTheadGroup;
	}

	/**
	 * Return the current execution point.
	 *
	 * @return the current execution point.
	 */
	public static ExecutionPoint getCurrentExecutionPoint() {
		return getCaller(1);
	}

	/**
	 * Return the current execution stack.
	 *
	 * @return the current execution stack.
	 */
	public static String getCurrentExecutionStack() {
		final Throwable t = new Throwable();
		t.fillInStackTrace();

		// The captured trace starts inside getCurrentExecutionStack, so its own frame is the first
		// line.
		return ExceptionUtilities.getStackTrace(t);
	}

	/**
	 * Return the caller of the method/function/block which calls this method.<br/> Returns the third elements in the
	 * stack,
	 *
	 * @return the current caller to the code.
	 */
	public static ExecutionPoint getCurrentCaller() {
		return getCaller(2);

	}

	/**
	 * Return the previous execution point in the stack.
	 *
	 * @return the previous execution point in the stack.
	 */
	public static ExecutionPoint getPreviousCaller() {
		return getCaller(3);
	}

	/**
	 * Sleep the current thread.
	 *
	 * @param ms The time in milliseconds to sleep.
	 */
	public static void sleep(final long ms) {
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			ExceptionUtilities.throwException(e);
		}
	}

	/**
	 * Init context for the current thread.
	 */
	public static void beginThreadContext() {
		// An existing context is replaced, not merged, so its entries are discarded after the
		// warning.
		if (CONTEXT.get() != null) {
			LOGGER.warn("Thread context for '" + getCurrentThreadName() + "' is already initialized with" + getContextDescription());
		}

		CONTEXT.set(new ThreadContext());
	}

	/**
	 * End context for the current thread.
	 */
	public static void endThreadContext() {
		// After this, any method going through getThreadContext silently creates a fresh, empty
		// context.
		CONTEXT.set(null);
	}

	/**
	 * Check if the current thread has any entry in the context.
	 *
	 * @return <code>true</code> if the current thread context has any entry, otherwise <code>false</code>.
	 */
	public static boolean hasThreadContext() {
		// Unlike getThreadContext, this never creates a context. An initialized but empty context
		// counts as false.
		final ThreadContext threadContext = CONTEXT.get();
		if (threadContext == null) {
			return false;
		} else {
			return !threadContext.isEmpty();
		}
	}

	/**
	 * Add a context information for the current thread.
	 *
	 * @param name The name of operation at context.
	 * @return the added {@link ContextEntry}.
	 */
	public static ContextEntry addContext(final String name) {
		// getCurrentCaller here resolves to the code that called addContext, and that point
		// becomes the entry's key.
		return pushContext(name, null, getCurrentCaller());
	}

	/**
	 * Add a context information for the current thread.
	 *
	 * @param name      The name of operation at context.
	 * @param reference Any additional reference to store with the information.
	 * @return the added {@link ContextEntry}.
	 */
	public static ContextEntry addContext(final String name, final Object reference) {
		return pushContext(name, reference, getCurrentCaller());
	}

	/**
	 * Remove the thread context entry added by the current caller.<br/> If there is no such entry returns
	 * <code>null</code>.
	 *
	 * @return the removed context information.
	 */
	public static ContextEntry removeContext() {
		final ThreadContext threadContext = getThreadContext();
		// The key is the code that called removeContext, so an entry is found only if this point
		// equals the one stored by addContext under ExecutionPoint's own equality. Otherwise null
		// is returned.
		return threadContext.remove(getCurrentCaller());
	}

	/**
	 * Return the context information in the current thread.
	 *
	 * @return the context information in the current thread.
	 */
	public static String getContextInformation() {
		return getThreadContext().getInformation();
	}

	/**
	 * Return the context information in text format.
	 *
	 * @return the context information in text format.
	 */
	public static String getContextDescription() {
		return getThreadContext().getDescription();
	}

	/**
	 * Return the thread context of the current thread.
	 *
	 * @return the thread context of the current thread.
	 */
	public static ThreadContext getThreadContext() {
		ThreadContext threadContext = CONTEXT.get();

		// Lazy creation means callers of getThreadContext never receive null.
		if (threadContext == null) {
			threadContext = new ThreadContext();
			CONTEXT.set(threadContext);
		}

		return threadContext;
	}

	/*******************************************************************************************************************
	 ************************ INNER METHODS ************************
	 ******************************************************************************************************************/

	private static ContextEntry pushContext(final String name, final Object reference, final ExecutionPoint caller) {
		final ThreadContext threadContext = getThreadContext();
		return threadContext.add(name, reference, caller);
	}

	/**
	 * Return the execution point n the N position.
	 *
	 * @param deep The number of positions to go on the stack.
	 * @return the caller of the code executing the code that calls this method.
	 */
	private static ExecutionPoint getCaller(int deep) {
		// Getting the trace.
		++deep;
		final Throwable t = new Throwable();
		t.fillInStackTrace();
		final StackTraceElement[] stackTrace = t.getStackTrace();

		// A stack shorter than the requested depth yields UNAVAILABLE rather than an exception.
		if (stackTrace.length <= deep) {
			return ExecutionPoint.UNAVAILABLE;
		} else {
			// Position zero is this method, so the requested depth is shifted by one
			final StackTraceElement stackTraceElement = stackTrace[deep];
			return ExecutionPoint.newExecutionPoint(stackTraceElement);
		}
	}

	/***********************************************************************************************
	 ********************************* INNER CLASSES AND ENUMS *********************************
	 **********************************************************************************************/

	/**
	 * Class to hold information about thread context as if it were a context stack, being each, a description of an
	 * operation.
	 */
	public static class ThreadContext {
		/**
		 * The entries are keyed by caller, so a second add from the same execution point replaces
		 * the earlier entry. Iteration follows HashMap order, not insertion order.
		 */
		private java.util.Map<ExecutionPoint, ContextEntry> entries = new HashMap<>();

		/**
		 * Return the entries stored for the thread.
		 *
		 * @return the entries stored for the thread.
		 */
		public List<ContextEntry> getEntries() {
			// The list is a snapshot: later add or remove calls do not change it, and it cannot be
			// modified.
			return Collections.unmodifiableList(new ArrayList<>(entries.values()));
		}

		/**
		 * Return <code>true</code> if the context is empty, otherwise <code>false</code>.
		 *
		 * @return <code>true</code> if the context is empty, otherwise <code>false</code>.
		 */
		public boolean isEmpty() {
			return entries.isEmpty();
		}

		/**
		 * Add a new context information for the current thread.
		 *
		 * @param name      The name/description of the context.
		 * @param reference Any additional reference to keep the object.
		 * @param caller    The <i>execution-point</i> identifying the caller of the method/function/block that adds
		 *                  information to the context.
		 * @return the added entry.
		 */
		public ContextEntry add(final String name, Object reference, final ExecutionPoint caller) {
			// Creating the entry.
			final ContextEntry contextEntry = new ContextEntry(name, reference, caller);
			// Adding the entry.
			entries.put(caller, contextEntry);

			// Returning it.
			return contextEntry;
		}

		/**
		 * Delete the context information added by the specified caller.
		 *
		 * @param caller The <i>execution-point</i> identifying the caller of the method/function/block that adds
		 *               information to the context.
		 * @return the information deleted or <code>null</code> if not entry was found.
		 */
		public ContextEntry remove(final ExecutionPoint caller) {
			// Deleting the entry of the caller and returning it.
			return entries.remove(caller);
		}

		/**
		 * Return the context information.
		 *
		 * @return the context information.
		 */
		public String getInformation() {
			return getText(false);
		}

		/**
		 * Return the context information with descriptions.
		 *
		 * @return the context information with descriptions.
		 */
		public String getDescription() {
			return getText(true);
		}

		/**
		 * Return the context information as a text block.
		 *
		 * @param shouldDescription <code>true</code> if each <i>reference</i> should be added.
		 * @return the context information as a text block.
		 */
		public String getText(final boolean shouldDescription) {
			// The output looks like "main[\n caller - name : ref\n]", and with no entries it is
			// "main[\n]". The name shown is that of the thread calling this method.
			final StringBuilder builder = new StringBuilder(200);

			// Writting the thread name.
			builder.append(ThreadUtilities.getCurrentThreadName());
			builder.append('[');

			// Processing all entries added to the context.
			for (final ContextEntry entry : entries.values()) {
				builder.append("\n");

				// Adding processing entry, caller's name and optional reference.
				builder.append(" ").append(entry.getCaller());
				builder.append(" - ").append(entry.getName());

				// Adding details if needed.
				if (shouldDescription && entry.getReference() != null) {
					builder.append(" : ").append(entry.getReference());
				}
			}

			builder.append("\n");
			builder.append(']');

			return builder.toString();
		}

	}

	/**
	 * The fields have no setters, so an entry does not change after construction. The two-argument
	 * constructor leaves reference null.
	 */
	public static class ContextEntry {
		/**
		 * The name or description of the context entry.
		 */
		private String name;
		/**
		 * An additional object or object linked with the context entry.
		 */
		private Object reference;
		/**
		 * The execution point object which identifies the caller of the method/function/block.
		 */
		private ExecutionPoint caller;

		public ContextEntry(final String name, final ExecutionPoint caller) {
			this.name = name;
			this.caller = caller;
		}

		public ContextEntry(final String name, final Object reference, final ExecutionPoint caller) {
			this.name = name;
			this.reference = reference;
			// All three values are stored as given, with no null checks.
			this.caller = caller;
		}

		/**
		 * Get the name or description of the context entry.
		 *
		 * @return the name or description of the context entry.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Get any additional object or object linked with the context entry.
		 *
		 * @return any additional object or object linked with the context entry.
		 */
		public Object getReference() {
			return reference;
		}

		/**
		 * Get the execution point object which identifies the caller of the method/function/block.
		 *
		 * @return the execution point object which identifies the caller of the method/function/block.
		 */
		public ExecutionPoint getCaller() {
			return caller;
		}

		/**
		 * Return a text representing this instance.
		 *
		 * @return a text representing this instance.
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("ContextEntry");
			sb.append("{name='").append(name).append('\'');
			sb.append(", reference=").append(reference);
			sb.append(", caller=").append(caller);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Thread group with a limited maximum priority.
	 */
	static class InternalThreadGroup extends ThreadGroup {
		public InternalThreadGroup(final String name, final boolean isDaemon) {
			// This ThreadGroup constructor uses the current thread's group as parent, which for
			// these static groups is the thread that initializes ThreadUtilities.
			super(name);
			setDaemon(isDaemon);
			// Thread.setPriority lowers any request above 6 to 6 for threads in this group. A
			// group's maximum also cannot exceed its parent's maximum.
			setMaxPriority(6);
		}
	}

}
