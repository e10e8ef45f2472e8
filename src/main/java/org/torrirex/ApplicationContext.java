package org.torrirex;

import org.torrirex.configuration.Configuration;
import org.torrirex.dependency.DependencyManager;
import org.torrirex.exception.ContextNotInitializedException;
import org.torrirex.impl.AbstractApplication;

/**
 * The thread's application context contains the current application instance.
 */
public class ApplicationContext {

    /**
     * application's instance.
     */
    private static ThreadLocal<Application> APPLICATION = new ThreadLocal<Application>();

    /**
     * Returns the application instance.
     *
     * @return The application instance.
     */
    public static Application getApplication() {
        // APPLICATION is a ThreadLocal, so only threads that called setApplication see an
        // instance. Any other thread, including one newly started, gets
        // ContextNotInitializedException here.
        Application context = APPLICATION.get();
        if (context == null) {
            throw new ContextNotInitializedException(String.format(
                    "Current thread '%s' doesn't have the application associated with it", Thread.
                    currentThread()));
        }
        return context;
    }

    /**
     * Determines if the application contains the application instance.
     *
     * @return True if the application contains the application instance.
     */
    public static boolean isAvailable() {
        return APPLICATION.get() != null;
    }

    /**
     * Sets the application instance on the current thread.
     *
     * @param context Context.
     */
    public static void setApplication(Application context) {
        APPLICATION.set(context);
    }

    /**
     * Reset the context.
     */
    public static void reset() {
        // This removes the thread's entry rather than storing null. isAvailable then returns
        // false, and getApplication throws.
        APPLICATION.remove();
    }

    /**
     * Return the application configuration.
     * @return The application configuration
     */
    public static Configuration getConfiguration() {
        return getApplication().getConfiguration();
    }

    /**
     * Return the dependency manager.
     * @return The dependency manager
     */
    public static DependencyManager getDependencyManager() {
        return getApplication().getDependencyManager();
    }

    /**
     * Return the application session.
     * @return The application session
     */
    public static Session getSession() {
        return getApplication().getSession();
    }

    /**
     * Checks if the application is in development stage.
     * @return True of the application runing in Development stage, False otherwise.
     */
    public static boolean isDevelopment() {
        // This goes through getApplication, so it throws on a thread with no application instead
        // of returning false.
        return getApplication().getStage() == Stage.DEVELOPMENT;
    }

    /**
     * Register a debug component.
     * @param component Component to register.
     */
    public static void registerDebugComponent(Object component) {
        // The cast assumes the current application extends AbstractApplication. Any other
        // Application implementation throws ClassCastException.
        AbstractApplication application = (AbstractApplication) getApplication();
        application.fireEvent(new
                ApplicationEvent(application, ApplicationEvent.Type.REGISTER_DEVEL_COMPONENT,
                component));
    }
}
