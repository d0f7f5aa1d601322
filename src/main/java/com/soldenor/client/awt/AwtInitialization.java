/*
 * Puts the client's component into a plain AWT Frame and serves the client's callbacks for that
 * desktop setup, taking parameters from a map. run builds the frame content on the event dispatch
 * thread and only then starts the client. Later frame resizes update the client's size and
 * recentre the component, whose own size stays fixed by applySize. Window commands toggle frame
 * flags and report back through chat messages. All of these methods share the frame and the one
 * Client created in the constructor.
 */
package com.soldenor.client.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.swing.JOptionPane;

import render.AwtWindowListener;
import render.Client;
import render.ClientCallbacks;

@SuppressWarnings({"rawtypes", "Convert2Lambda"})
public final class AwtInitialization implements ComponentListener, Runnable, ClientCallbacks
{
	@SuppressWarnings("all")
	public static void main(String[] args)
	{
		throw new UnsupportedOperationException("Main-method not supported");
	}

	public static final Dimension DEFAULT_SIZE = new Dimension(765, 503);

	private final Frame frame;
	private final Map params;
	private final Client clientCore;

	public AwtInitialization(Frame frame, Map params)
	{
		this.clientCore = new Client(false, this);
		this.params = params;
		this.frame = frame;
	}

	private void logMessage(String message)
	{
		this.clientCore.sendMessage(message, 12, "Client");
	}

	@Override
	public final void run()
	{
		// Fixes the component at 765 by 503 and replaces everything in the frame with it. The
		// frame uses a null layout, so the component's position comes only from centerCanvas.
		Runnable runnable = () -> {
			this.applySize(DEFAULT_SIZE);
			final Component component = this.clientCore.component;
			this.frame.removeAll();
			this.frame.addComponentListener(this);
			this.frame.setLayout(null);
			this.frame.add(component);
			component.setVisible(true);
			this.centerCanvas();
			this.revalidateFrame();
		};

		// invokeAndWait blocks until setup is done, so initialize below never sees a half-built
		// frame. If the wait fails, the error is printed and initialize still runs.
		if(EventQueue.isDispatchThread())
		{
			runnable.run();
		}
		else
		{
			try
			{
				EventQueue.invokeAndWait(runnable);
			}
			catch(InvocationTargetException | InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		this.clientCore.initialize();
	}

	@Override
	public final void setDimensions(int width, int height)
	{
		// Off the dispatch thread the resize is queued with invokeLater, so this method returns
		// before it is applied, unlike run, which waits.
		Runnable op = () -> {
			this.applySize(new Dimension(width, height));
			if(false && this.frame != null)
			{
				Insets insets = this.frame.getInsets();
				this.frame.setResizable(true);
				this.frame.setSize(width + insets.top + insets.bottom, height + insets.left + insets.right);
			}

			this.centerCanvas();
			this.revalidateFrame();
		};

		if(EventQueue.isDispatchThread())
			op.run();
		else
			EventQueue.invokeLater(op);
	}

	@Override
	public final void controlWindow(String command)
	{
		// Commands are matched by prefix, so any text after the keyword is ignored, and any other
		// command does nothing.
		if(command.startsWith("::alwaysontop"))
		{
			if(this.frame.isAlwaysOnTopSupported())
			{
				// The flag is toggled and then read back, so the message reports the state
				// actually in effect.
				this.frame.setAlwaysOnTop(!this.frame.isAlwaysOnTop());
				if(this.frame.isAlwaysOnTop())
					this.logMessage("Client will be now always on top, even if you activate other windows.");
				else
					this.logMessage("Client is not longer always on top if you activate other windows.");
			}
			else
			{
				this.logMessage("Your operating system doesn't allow to set always on top window.");
			}
		}
		else if(command.startsWith("::resizable"))
		{
			this.frame.setResizable(!this.frame.isResizable());
			if(this.frame.isResizable())
				this.logMessage("Resizing client is now unlocked.");
			else
				this.logMessage("Resizing client is now locked.");
		}
	}

	@Override
	public final void installCloseListener()
	{
		// Every existing window listener is removed first, so closing the frame is handled by
		// AwtWindowListener alone.
		for(WindowListener listener : this.frame.getWindowListeners())
		{
			this.frame.removeWindowListener(listener);
		}

		this.frame.addWindowListener(new AwtWindowListener(this));
	}

	@Override
	public final void componentResized(ComponentEvent event)
	{
		// Only resizes of the frame itself count. The new content size goes to the client, and the
		// component is recentred on the dispatch thread.
		if(event.getComponent() == this.frame)
		{
			this.clientCore.clientSize = this.availableSize();

			if(EventQueue.isDispatchThread())
				this.centerCanvas();
			else
				EventQueue.invokeLater(AwtInitialization.this::centerCanvas);
		}
	}

	// Centres horizontally and pins to the top inset. With a 1000-pixel-wide content area and a
	// 765-pixel component, the left edge is the left inset plus 117; a narrower area clamps the
	// gap to 0, so the component starts at the left inset.
	private void centerCanvas()
	{
		Dimension dimension = this.availableSize();
		Component component = this.clientCore.component;
		Dimension size = component.getSize();
		Insets insets = this.frame.getInsets();
		component.setLocation(insets.left + Math.max((dimension.width - size.width) / 2, 0), insets.top);
	}

	// getSize returns a new Dimension, so subtracting the insets changes only this copy.
	private Dimension availableSize()
	{
		Dimension dimension = this.frame.getSize();
		Insets insets = this.frame.getInsets();
		dimension.height -= insets.top + insets.bottom;
		dimension.width -= insets.left + insets.right;
		return dimension;
	}

	@Override
	public final void componentMoved(ComponentEvent event)
	{
	}

	@Override
	public final void componentShown(ComponentEvent event)
	{
	}

	@Override
	public final void componentHidden(ComponentEvent event)
	{
	}

	// Setting the maximum, minimum, preferred and current size to one value keeps any layout from
	// stretching the component.
	private void applySize(Dimension size)
	{
		Component component = this.clientCore.component;
		component.setMaximumSize(size);
		component.setMinimumSize(size);
		component.setSize(size);
		component.setPreferredSize(size);
	}

	private void revalidateFrame()
	{
		if(this.frame != null)
			this.frame.revalidate();
	}

	// Missing keys and values that aren't Strings both yield null.
	@Override
	public final String getParameter(String key)
	{
		Object value;
		return (value = this.params.get(key)) instanceof String ? (String) value : null;
	}

	public static Frame getFrame(AwtInitialization app)
	{
		return app.frame;
	}

	// Follows the same rule as the embedded panel: nothing happens when exit is false, there is no
	// dialog when offline, and while online only a Yes answer exits.
	public static void confirmExit(AwtInitialization app, Component owner, boolean exit)
	{
		if(exit && (!app.clientCore.online || JOptionPane.showOptionDialog(owner, "Your account is currently online, are you sure you want to close the client?", "Exit Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION))
		{
			System.exit(0);
		}
	}
}
