/*
 * Undecorated window that hosts one SplashPanel and forwards progress and message calls to it. The
 * constructor sizes the window to the panel's preferred size and centres it using the screen size
 * from the default toolkit. It then keeps the window on top, which is the default for
 * "aurora.splash.ontop"; otherwise it captures a shadow picture at the window's bounds. Setting a
 * bar's maximum also makes that bar visible. hideSplash drops the panel, after which the
 * forwarding methods cannot be used.
 */
package org.torrirex.client;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JWindow;

import org.torrirex.impl.ApplicationImpl;

/**
 * Splash window.
 */
class SplashWindow extends JWindow {

    private SplashPanel splashPanel;

    SplashWindow(ApplicationImpl application) {
        splashPanel = new SplashPanel(application);
        splashPanel.setSize(splashPanel.getPreferredSize());
        setSize(splashPanel.getPreferredSize());
        getContentPane().add(splashPanel);

        setLocationRelativeTo(null);
        // setPosition recomputes the centre from the screen size, replacing the placement from
        // setLocationRelativeTo.
        setPosition();

        boolean onTop = application.getConfiguration().getBoolean("aurora.splash.ontop", true);
        if (onTop) {
            setAlwaysOnTop(true);
        } else {
            // The shadow capture is taken before the window is shown, so it records the screen
            // area the window will cover.
            splashPanel.createShadowPicture(getBounds());
        }
    }

    public void setMainProgressMax(int value) {
        splashPanel.getMainSplashProgress().setVisible(true);
        splashPanel.getMainSplashProgress().setMaximum(value);
    }

    public void setMainProgressValue(int value) {
        splashPanel.getMainSplashProgress().setValue(value);
    }

    public void setSecondProgressMax(int value) {
        splashPanel.getSecondSplashProgress().setVisible(true);
        splashPanel.getSecondSplashProgress().setMaximum(value);
    }

    public void setSecondProgressValue(int value) {
        splashPanel.getSecondSplashProgress().setValue(value);
    }

    public void resetSecondProgress() {
        // Returns the download bar to its minimum; the maximum is left as it was.
        splashPanel.getSecondSplashProgress().setValue(ApplicationImpl.SPLASH_PROGRES_MIN);
    }

    public void showMessage(String message) {
        splashPanel.showMessage(message);
    }

    public void showSplash() {
        setVisible(true);
    }

    public void hideSplash() {
        setVisible(false);
        getContentPane().remove(splashPanel);
        // Every forwarding method needs splashPanel, so none of them may be called after this.
        splashPanel = null;
    }

    public void setPosition() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = splashPanel.getPreferredSize();
        setSize(size);
        // For example, a 1920x1080 screen and a 414x314 panel place the window at (753, 383).
        setLocation(new Point((screenSize.width - size.width) / 2,
                (screenSize.height - size.height) / 2));
    }
}
