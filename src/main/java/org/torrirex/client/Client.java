/*
 * Boots a Swing desktop client around an ApplicationImpl and drives its splash screen and main
 * frame from application events. The constructor clears the security manager, chooses the client
 * or online Environment from the configuration, builds the application, and registers a listener
 * before anything starts. During startup, the listener turns each lifecycle event into work queued
 * on the Swing event thread. INITIALIZED creates the splash and blocks until it exists. Progress,
 * message and download events update the splash, PLUGINS_LOADED builds the frame,
 * PLUGINS_UI_POST_INITIALIZED sets the icon and title, and STARTED hides the splash and shows the
 * frame. frame and applicationSplash are created lazily in synchronized getters. Closing the
 * window exits only if application.stop() agrees.
 */
package org.torrirex.client;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ApplicationEvent;
import org.torrirex.ApplicationEventListener;
import org.torrirex.Environment;
import org.torrirex.configuration.Configuration;
import org.torrirex.configuration.ConfigurationFactory;
import org.torrirex.dependency.DependencyRegistry;
import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.impl.ApplicationDescriptor;
import org.torrirex.impl.ApplicationImpl;
import org.torrirex.impl.ApplicationModuleDescriptor;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.resource.ResourceService;
import org.torrirex.utilities.NumberUtilities;
import org.torrirex.utilities.ThreadUtilities;

/**
 * Aurora client.
 */
public class Client {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Client.class);

    /**
     * Built lazily by getFrame, which also hands it to the application as its container.
     */
    private JFrame frame;
    private ApplicationImpl application;
    /**
     * Created and shown by the first getSplash call. shutdownSplash clears it, so any later
     * getSplash would build a new splash.
     */
    private SplashWindow applicationSplash;

    public Client(String[] args) {
        // Command-line arguments are turned into a Configuration, then handled like the other
        // constructor.
        this(ConfigurationFactory.newCommandLineConfiguration(args));
    }

    public Client(Configuration configuration) {
        // The security manager is cleared before the application exists. A failure is logged only
        // at debug level and does not stop construction.
        resetSecurityManager();
        init(configuration);
    }

    public Application getApplication() {
        return application;
    }

    public void startup() {
        // Starting the application fires the events that ClientApplicationEventListener turns into
        // splash and frame updates.
        application.start();
    }

    public void shutdown() {
        // The boolean returned by stop() is not used here, unlike in windowClosing.
        application.stop();
    }

    private ApplicationModuleDescriptor getDefaultApplicationModuleDescriptor() {
        return application.getDefaultApplicationModuleDescriptor();
    }

    private ApplicationDescriptor getApplicationDescriptor() {
        return application.getApplicationDescriptor();
    }

    private void init(Configuration configuration) {
        // Presence of the name "aurora.online" in the configuration, whatever its value, switches
        // to the online environment. Download progress is shown only in that environment.
        Environment environment = Environment.newClientEnvironment();
        if (configuration.containsName("aurora.online")) {
            LOGGER.debug("Online environment");

            environment = Environment.newOnlineEnvironment();
        }

        application = new ApplicationImpl(environment, configuration);
        // The listener is registered before start(), so it receives INITIALIZED and every later
        // event.
        application.addApplicationEventListener(new ClientApplicationEventListener());
    }

    /**
     * Lazy, synchronized on this Client, like getSplash and shutdownSplash. The decoration flags
     * are set before the frame is created so that they apply to it.
     */
    private synchronized JFrame getFrame() {
        if (frame != null) {
            return frame;
        }

        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);

        try {
            // If the system look and feel cannot be set, Swing keeps its current one and the
            // failure is only logged.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            LOGGER.warn("Cannot initialize system look&feel, reason : " + e.getMessage());
        }

        frame = new ApplicationFrame();
        // The same 900x600 dimension is used as both the current and the preferred size.
        Dimension size = new Dimension(900, 600);
        frame.setSize(size);
        frame.addWindowListener(new ClientWindowAdapter());
        frame.setPreferredSize(size);
        // Closing is handled only by ClientWindowAdapter, which may refuse to close.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        application.setContainer(frame);

        return frame;
    }

    /**
     * The first call creates the splash and shows it; later calls return the same instance until
     * shutdownSplash clears it.
     */
    private synchronized SplashWindow getSplash() {
        if (applicationSplash != null) {
            return applicationSplash;
        }

        applicationSplash = new SplashWindow(application);
        applicationSplash.showSplash();

        return applicationSplash;
    }

    private synchronized void shutdownSplash() {
        // Assumes the splash already exists, as INITIALIZED creates it before STARTED arrives.
        applicationSplash.hideSplash();
        applicationSplash = null;

        // getFrame builds the frame here if PLUGINS_LOADED has not done so yet. The frame is then
        // made focusable and shown.
        getFrame().setFocusable(true);
        getFrame().setFocusableWindowState(true);
        getFrame().setVisible(true);
    }

    private synchronized void initFrameUI() {
        // The icon is applied to internal frames and the main frame only when the resource
        // resolves to an image.
        Image mainIcon = ResourceService.getInstance()
                .getImage(getDefaultApplicationModuleDescriptor().getIconResourceURI());
        if (mainIcon != null) {
            UIManager.put("InternalFrame.icon", mainIcon);
            getFrame().setIconImage(mainIcon);
        }

        String title = getApplicationDescriptor().getTitle();
        if (title != null) {
            getFrame().setTitle(title + " - " + getDefaultApplicationModuleDescriptor().getCopyrightVersion());
        }
    }

    private void resetSecurityManager() {
        try {
            // Catching Throwable also covers the SecurityException an installed manager may raise.
            System.setSecurityManager(null);
        } catch (Throwable e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Could not reset security manager...");
            }
        }
    }

    /**
     * Builds the client and starts its application.
     */
    public static void main(String[] args) {
        new Client(args).startup();
    }

    /**
     * Empty JFrame subclass used as the client's main window.
     */
    public class ApplicationFrame extends JFrame {

    }

    /**
     * Turns application events into splash and frame work. All Swing changes are queued with
     * invokeLater instead of being run on the notifying thread.
     */
    class ClientApplicationEventListener implements ApplicationEventListener {

        /**
         * Count of one, released by the event-thread task once the splash exists.
         */
        private CountDownLatch splashLatch = new CountDownLatch(1);

        @Override
        public void handleEvent(ApplicationEvent event) {
            switch (event.getType()) {
                case INITIALIZED:
                    LOGGER.info("Application initialized");
                    // create splash; the Swing thread is bound to the application, which the
                    // splash and the frame reach through ApplicationContext
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ApplicationContext.setApplication(application);
                            getSplash();
                            splashLatch.countDown();
                        }
                    });

                    try {
                        // Blocks the notifying thread until the splash is built, so later events
                        // find it. If INITIALIZED were delivered on the Swing event thread, the
                        // queued task could never run and this wait would not end.
                        splashLatch.await();
                    } catch (InterruptedException e) {
                        ExceptionUtilities.throwException(e);
                    }

                    break;

                case STARTED:
                    LOGGER.info("Application started");
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            shutdownSplash();
                        }
                    });

                    break;

                case PROGRESS:
                    final ApplicationEvent.ProgressInfo progress = (ApplicationEvent.ProgressInfo) event.getPayload();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The maximum is updated only when positive. The value is always set,
                            // and SplashProgress clamps it to the maximum.
                            if (progress.getMaximum() > 0) {
                                getSplash().setMainProgressMax(progress.getMaximum());
                            }

                            getSplash().setMainProgressValue(progress.getValue());
                        }
                    });
                    break;

                case MESSAGE:
                    final String message = (String) event.getPayload();
                    LOGGER.info("Message : " + message);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            getSplash().showMessage(message);
                            // Pauses the event thread briefly after each message so that it stays
                            // readable.
                            ThreadUtilities.sleep(50L);
                        }
                    });

                    break;

                case DEPENDENCY_RESOLVE:
                    final ApplicationEvent.DependencyInfo resolveInfo = (ApplicationEvent.DependencyInfo) event.getPayload();
                    LOGGER.info("Resolve dependency '%s'", resolveInfo.getDependency().getLabel());
                    // Slows resolution down so that the progress bar visibly moves.
                    waitForProgressBar();
                    break;

                case DEPENDENCY_BEGIN_DOWNLOAD:
                    final ApplicationEvent.DependencyInfo beginDownloadInfo = (ApplicationEvent.DependencyInfo) event.getPayload();
                    LOGGER.info("Download dependency '%s', size '%s'", beginDownloadInfo.getDependency().getLabel(),
                            NumberUtilities.getBytesAsString(beginDownloadInfo.getLength()));

                    // The download bar is used only in the online environment; otherwise download
                    // events are just logged or ignored.
                    if (application.isOnlineEnvironment()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                getSplash().resetSecondProgress();
                                getSplash().setSecondProgressMax(beginDownloadInfo.getLength());
                            }
                        });
                    }
                    break;

                case DEPENDENCY_DOWNLOAD:
                    final ApplicationEvent.DependencyInfo downloadInfo = (ApplicationEvent.DependencyInfo) event.getPayload();
                    if (application.isOnlineEnvironment()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                getSplash().setSecondProgressValue(downloadInfo.getPosition());
                            }
                        });
                    }
                    break;

                case DEPENDENCY_END_DOWNLOAD:
                    if (application.isOnlineEnvironment()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                getSplash().resetSecondProgress();
                            }
                        });
                    }
                    break;

                case PLUGINS_LOADED:
                    // prepare ui
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Builds the frame in advance, so that initFrameUI and the STARTED
                            // handler find it ready.
                            getFrame();
                        }
                    });
                    break;

                case PLUGINS_UI_POST_INITIALIZED:
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            initFrameUI();
                        }
                    });
                    break;

                default:
                    break;
            }
        }

        private void waitForProgressBar() {
            DependencyRegistry dependencyRegistry =
                    ApplicationContext.getApplication().getDependencyManager().getDependencyRegistry();

            // Fewer dependencies give a longer pause. For example, 10 dependencies give 100 - 20 =
            // 80; 50 or more give no pause.
            int step = 100 - (dependencyRegistry.getDependencies().size() * 2);
            if (step > 0) {
                ThreadUtilities.sleep(step);
            }
        }
    }

    class ClientWindowAdapter extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            // The window stays open unless the application agrees to stop; stop() asks canStop().
            if (!application.stop()) {
                return;
            }

            // The frame is hidden and the JVM exits with status 0 only after stop() has returned
            // true.
            frame.setVisible(false);
            System.exit(0);
        }
    }
}
