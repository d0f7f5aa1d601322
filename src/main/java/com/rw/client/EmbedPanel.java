/*
 * Hosts the client's applet component inside a Swing panel and answers the client's callbacks when
 * it runs embedded in a window. The constructor builds the Client and a WindowController around
 * it. addNotify then hooks the enclosing frame's resize events and calls the applet's init, so the
 * panel must be added to a container before the client starts. After that, frame resizes feed the
 * client's size and window commands go through the owning JFrame, which is found once and cached.
 */
package com.rw.client;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import render.Client;
import render.ClientCallbacks;
import render.EmbedWindowListener;
import render.WindowController;

@SuppressWarnings("all")
public final class EmbedPanel extends JPanel implements ComponentListener, ClientCallbacks {

    public static void main(String[] args) {
        throw new UnsupportedOperationException("Main-method not supported");
    }

    private static Dimension DEFAULT_SIZE = new Dimension(765, 503);
    private final Client clientCore;
    private final Applet applet;
    private final WindowController controller;
    /**
     * Starts true and drops to false for good once controlWindow finds no JFrame above the panel;
     * after that every window command only warns.
     */
    private boolean controllable = true;
    /**
     * Set by the first successful controlWindow lookup, so later commands skip the ancestor
     * search.
     */
    private JFrame ownerFrame;

    public EmbedPanel() {
        this.setLayout(new BorderLayout());
        this.setPreferredSize(DEFAULT_SIZE);
        this.setSize(DEFAULT_SIZE);
        this.revalidateParent();
        this.setBackground(Color.BLACK);
        // The panel listens to its own events too, but componentResized acts only when the source
        // is a JFrame.
        this.addComponentListener(this);
        this.clientCore = new Client(true, this);
        // The client's component must be an Applet; getParameter reads its parameters.
        this.applet = (Applet) this.clientCore.component;
        this.add(this.clientCore.component, BorderLayout.CENTER);
        this.controller = new WindowController(this.clientCore);
    }

    // Once in its frame, the panel follows the frame's resizing and starts the client, whose
    // parameters come from the stub the launcher gave the applet.
    @Override
    public final void addNotify() {
        super.addNotify();
        Container frame = SwingUtilities.getAncestorOfClass(JFrame.class, this);
        if (frame != null)
            frame.addComponentListener(this);
        this.applet.init();
    }

    /**
     * Sets both the preferred and the current size to the requested value, then revalidates the
     * parent so its layout picks up the new preferred size.
     */
    @Override
    public final void setDimensions(int width, int height) {
        Dimension dimension = new Dimension(width, height);
        super.setPreferredSize(dimension);
        super.setSize(dimension);
        this.revalidateParent();
    }

    @Override
    public final void controlWindow(String command) {
        // The loop runs at most twice. The first pass either caches a JFrame ancestor and breaks,
        // or marks the panel uncontrollable so the second pass warns and returns.
        while (true) {
            if (!this.controllable) {
                this.controller.warn("You can't control the window, since you aren't using desktop version.");
                return;
            }

            if (this.ownerFrame != null)
                break;

            Container ancestor;
            if ((ancestor = SwingUtilities.getAncestorOfClass(JFrame.class, this)) == null)
                SwingUtilities.getAncestorOfClass(JApplet.class, this);

            if (ancestor != null && ancestor instanceof JFrame) {
                this.ownerFrame = (JFrame) ancestor;
                break;
            }

            this.controllable = false;
        }

        // Reached only once an owner frame is cached.
        this.controller.control(this.ownerFrame, command);
    }

    /**
     * Only a JFrame ancestor gets the listener, and closing that window then does nothing by
     * itself, leaving the decision to EmbedWindowListener. With no JFrame above the panel the call
     * has no effect.
     */
    @Override
    public final void installCloseListener() {
        Container ancestor;
        if ((ancestor = SwingUtilities.getAncestorOfClass(JFrame.class, this)) != null && ancestor instanceof JFrame) {
            JFrame frame;
            (frame = (JFrame) ancestor).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new EmbedWindowListener(this, frame));
        }
    }

    /**
     * Subtracts the frame's insets to get its content area. For example, a 781 by 542 frame with
     * insets of 31 top, 8 bottom, 8 left and 8 right gives the client 765 by 503.
     */
    @Override
    public final void componentResized(ComponentEvent event) {
        Component component;
        if ((component = event.getComponent()) instanceof JFrame) {
            Dimension size = component.getSize();
            Insets insets = ((JFrame) component).getInsets();
            size.height -= insets.top + insets.bottom;
            size.width -= insets.left + insets.right;
            this.clientCore.clientSize = size;
        }
    }

    @Override
    public final void componentMoved(ComponentEvent event) {
    }

    @Override
    public final void componentShown(ComponentEvent event) {
    }

    @Override
    public final void componentHidden(ComponentEvent event) {
    }

    /**
     * Invalidates and then validates the parent so it lays out again with this panel's new size.
     * It does nothing while the panel has no parent.
     */
    private void revalidateParent() {
        Component parent;
        if ((parent = this.getParent()) != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    @Override
    public final String getParameter(String key) {
        return this.applet.getParameter(key);
    }

    /**
     * Does nothing when exit is false. Otherwise the JVM exits with status 0 at once if the client
     * is offline; while online a confirmation dialog appears, and only a Yes answer exits.
     */
    public static void confirmExit(EmbedPanel panel, Component owner, boolean exit) {
        if (exit && (!panel.clientCore.online || JOptionPane.showOptionDialog(owner, "Your account is currently online, are you sure you want to close the client?", "Exit Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION))
            System.exit(0);
    }
}
