package org.torrirex.client;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.torrirex.exception.InitializationException;
import org.torrirex.impl.ApplicationImpl;
import org.torrirex.impl.ApplicationModuleDescriptor;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceService;
import org.torrirex.utilities.StringUtilities;

/**
 * Splash panel.
 */
class SplashPanel extends JPanel {

    /**
     * Splash image to show.
     */
    public static Image splash = null;

    /**
     * Used only while shadowSplash is unset.
     */
    private static final Dimension DEFAULT_SPLASH_SIZE = new Dimension(400, 300);
    /**
     * Extra pixels added to the width and height when a shadow picture is built.
     */
    private static final int SHADOW_SIZE = 14;

    private ApplicationImpl application;
    private ApplicationModuleDescriptor moduleDescriptor;
    private Point messagePos;
    private Font messageFont;
    private ApplicationModuleDescriptor.ColorParams messageColors;

    private SplashProgress mainSplashProgress;
    private SplashProgress secondSplashProgress;

    private String message;

    private Image shadowSplash;

    /**
     * A null layout keeps the progress bars at the absolute bounds given by the descriptor.
     */
    public SplashPanel(ApplicationImpl application) {
        this.application = application;
        this.moduleDescriptor = application.getDefaultApplicationModuleDescriptor();

        setBorder(null);
        setLayout(null);

        // Throws InitializationException when the splash image cannot be loaded.
        initSplash();
    }

    private void initSplash() {
        try {
            Resource resource =
                    ResourceService.getInstance().resolve(moduleDescriptor.getSplashResourceURI());
            // This is a static field, so each new panel overwrites the image seen by every
            // instance.
            splash = ResourceService.getInstance().loadImage(resource);
        } catch (IOException e) {
            throw new InitializationException("Cannot load application splash image", e);
        }

        // Plain ARGB copy of the splash at its own size, with no shadow yet.
        shadowSplash = new BufferedImage(splash.getWidth(null), splash.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = shadowSplash.getGraphics();
        g.drawImage(splash, 0, 0, null);

        // set message descriptor
        messagePos = moduleDescriptor.getTextLocation();
        messageFont = moduleDescriptor.getTextFont();
        messageColors = moduleDescriptor.getTextColors();

        // create splash progressbar
        ApplicationModuleDescriptor.ProgressBar startupBar = moduleDescriptor.getStartup();
        Rectangle rect = startupBar.getBounds();
        // A bar is created only when the descriptor gives it bounds; otherwise mainSplashProgress
        // stays null.
        if (rect != null) {
            mainSplashProgress = new SplashProgress();
            // Starts on the application's splash range; SplashWindow later replaces the maximum.
            mainSplashProgress.setMinimum(ApplicationImpl.SPLASH_PROGRES_MIN);
            mainSplashProgress.setMaximum(ApplicationImpl.SPLASH_PROGRES_MAX);
            // Stays hidden until SplashWindow.setMainProgressMax shows it.
            mainSplashProgress.setVisible(false);
            mainSplashProgress.setBounds(rect);
            this.add(mainSplashProgress);

            ApplicationModuleDescriptor.ColorParams colors = startupBar.getColors();
            mainSplashProgress.setBackground(colors.getBackground());
            mainSplashProgress.setForeground(colors.getForeground());
        }

        // create download progressbar
        ApplicationModuleDescriptor.ProgressBar downloadBar = moduleDescriptor.getDownload();
        rect = downloadBar.getBounds();
        // Same rule as the startup bar: without bounds, secondSplashProgress stays null.
        if (rect != null) {
            secondSplashProgress = new SplashProgress();
            secondSplashProgress.setMinimum(ApplicationImpl.SPLASH_PROGRES_MIN);
            secondSplashProgress.setMaximum(ApplicationImpl.SPLASH_PROGRES_MAX);
            secondSplashProgress.setVisible(false);
            secondSplashProgress.setBounds(rect);
            this.add(secondSplashProgress);

            ApplicationModuleDescriptor.ColorParams colors = downloadBar.getColors();
            secondSplashProgress.setBackground(colors.getBackground());
            secondSplashProgress.setForeground(colors.getForeground());
        }
    }

    /**
     * Enlarges the picture by SHADOW_SIZE on each axis (a 400x300 splash becomes 414x314). It
     * fills the picture with a capture of the screen region under the window, so the shadow blends
     * with the desktop. If a Robot cannot be created, the AWTException is ignored and that area
     * stays transparent.
     */
    protected void createShadowPicture(Rectangle windowRect) {
        int width = splash.getWidth(null);
        int height = splash.getHeight(null);
        shadowSplash = new BufferedImage(width + SHADOW_SIZE, height + SHADOW_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D shadowSplashG2 = (Graphics2D) shadowSplash.getGraphics();

        try {
            Robot robot = new Robot(getGraphicsConfiguration().getDevice());
            BufferedImage capture = robot.createScreenCapture(
                    new Rectangle(windowRect.x, windowRect.y, windowRect.width + SHADOW_SIZE, windowRect.height + SHADOW_SIZE));
            shadowSplashG2.drawImage(capture, null, 0, 0);
        } catch (AWTException e) {
        }

        BufferedImage shadow = new BufferedImage(width + SHADOW_SIZE, height + SHADOW_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics g = shadow.getGraphics();
        g.setColor(new Color(0.0f, 0.0f, 0.0f, 0.3f));
        // Draws a 30% black rounded rectangle offset 6 pixels (14 - 8), which is then blurred.
        // Because the splash is drawn over it at the origin, the shadow shows only past the right
        // and bottom edges.
        g.fillRoundRect(SHADOW_SIZE - 8, SHADOW_SIZE - 8, width, height, 12, 12);
        shadowSplashG2.drawImage(shadow, getBlurOp(7), 0, 0);
        shadowSplashG2.drawImage(splash, 0, 0, null);
    }

    /**
     * Box blur: every weight is 1/(size*size). For size 7 that is 49 weights of 1/49 summing to 1,
     * so overall brightness is kept; ConvolveOp zero-fills the edges by default.
     */
    private ConvolveOp getBlurOp(int size) {
        float[] data = new float[size * size];
        float value = 1 / (float) (size * size);
        for (int i = 0; i < data.length; i++) {
            data[i] = value;
        }
        return new ConvolveOp(new Kernel(size, size, data));
    }

    @Override
    public Dimension getPreferredSize() {
        if (shadowSplash == null) {
            return DEFAULT_SPLASH_SIZE;
        }

        return new Dimension(shadowSplash.getWidth(null), shadowSplash.getHeight(null));
    }

    /**
     * Minimum and maximum equal the preferred size, so layouts keep the panel at its image size.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        ((Graphics2D)g).setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();
        // Centres the image. For example, a 500-pixel-wide panel with a 414-pixel image gives x =
        // 43.
        int xSplash = (width - getPreferredSize().width) / 2;
        int ySplash = (height - getPreferredSize().height) / 2;

        if (shadowSplash != null) {
            g.drawImage(shadowSplash, xSplash, ySplash, null);
        }

        // draw splash text
        if (moduleDescriptor.isShowCopyright()) {
            g.setFont(moduleDescriptor.getCopyrightFont());
            ApplicationModuleDescriptor.ColorParams colors = moduleDescriptor.getCopyrightColors();
            g.setColor(colors.getForeground());
            FontMetrics fm = g.getFontMetrics();

            Point location = moduleDescriptor.getCopyrightTextLocation();
            String vendor = moduleDescriptor.getCopyrightText();
            // Each baseline is placed one font height above its configured location.
            g.drawString(vendor, location.x, location.y - fm.getHeight());

            location = moduleDescriptor.getCopyrightVersionLocation();
            String version = moduleDescriptor.getCopyrightVersion();
            g.drawString(version, location.x, location.y - fm.getHeight());
        }

        // draw message
        if ((!StringUtilities.isEmpty(message))) {
            g.setFont(messageFont);
            FontMetrics fm = g.getFontMetrics();
            // StringTokenizer yields no empty tokens, so blank lines in the message are dropped.
            // Line height is ascent plus descent, without leading, and the first baseline is one
            // line below messagePos.
            StringTokenizer st = new StringTokenizer(message, "\n", false);
            int msgHeight = (fm.getAscent() + fm.getDescent());
            int y = 0;
            while (st.hasMoreTokens()) {
                g.setFont(messageFont);
                g.setColor(messageColors.getForeground());
                g.drawString(st.nextToken(), (messagePos.x), (messagePos.y + y + msgHeight));
                y += msgHeight;
            }
        }
    }

    protected void showMessage(String message) {
        this.message = message;
        repaint();
    }

    protected SplashProgress getMainSplashProgress() {
        return mainSplashProgress;
    }

    protected SplashProgress getSecondSplashProgress() {
        return secondSplashProgress;
    }

    /**
     * Minimal progress bar. Setters store values and repaint; paintComponent fills the background,
     * then a raised bar proportional to the position.
     */
    class SplashProgress extends JComponent {
        private int min;
        private int max;
        private int position;

        public void setMinimum(int i) {
            min = i;
            repaint();
        }

        public void setMaximum(int i) {
            max = i;

            // A maximum below the minimum is raised to the minimum.
            if (max < min) {
                max = min;
            }

            repaint();
        }

        public void setValue(int i) {
            position = i;

            // Only values above max are clamped; values below min are treated as empty when
            // painting.
            if (position > max) {
                position = max;
            }

            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            int width = getSize().width;
            int height = getSize().height;

            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);
            g.setColor(getForeground());
            double r = 0.0d;

            if ((max - min) > 0) {
                // For example, min 0, max 100, position 25 and width 200 give r = 0.25 and a
                // 50-pixel bar. If max equals min, r stays 0 and nothing is filled.
                r = ((double) (position - min) / (double) (max - min));

                if (r < 0) {
                    r = 0;
                }
            }

            // Rounding up means any positive fraction fills at least one pixel.
            int x = (int) (Math.ceil(width * r));

            if (x > 0) {
                g.fill3DRect(0, 0, x, height, true);
            }
        }

    }
}
