/*
 * Composite for one list row that makes the row act like a single control toward its list. Each
 * listener added to it is also added to every child that exists at that moment, wrapped in a
 * ProxyListener that rewrites event.widget to the row, so a click on an inner label reaches the
 * list's listeners as if it hit the row. Color changes are pushed down to the current children the
 * same way. Children must therefore exist before listeners or colors are applied, because children
 * created later get neither.
 */
package de.obvara.swt.control.list;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class AbstractListElement extends Composite {
	/**
	 * One proxy per addListener call, kept so that removeListener can find the proxy that wraps a
	 * given listener.
	 */
	private List proxyListeners = new ArrayList(4);

	public AbstractListElement(final Composite parent, final int style) {
		super(parent, style);
	}

	/*
	 * @see org.eclipse.swt.widgets.Widget#addListener(int,
	 * org.eclipse.swt.widgets.Listener)
	 */
	@Override
	public void addListener(int eventType, Listener listener) {
		super.addListener(eventType, listener);
		// forward the children's events as if they came from this element
		Control[] children = getChildren();
		// A new proxy is created on each call, so adding one listener for two event types records
		// two proxies.
		ProxyListener proxy = new ProxyListener(listener);
		proxyListeners.add(proxy);
		for (int i = 0; i < children.length; i++) {
			children[i].addListener(eventType, proxy);
		}
	}

	/**
	 * Returns the first proxy whose wrapped listener is identical (==) to listener, or null.
	 */
	private ProxyListener getProxyListener(Listener listener) {
		for (Iterator iter = proxyListeners.iterator(); iter.hasNext();) {
			ProxyListener proxy = (ProxyListener) iter.next();
			if (proxy.listener == listener) {
				return proxy;
			}
		}
		return null;
	}

	/*
	 * @see org.eclipse.swt.widgets.Widget#removeListener(int,
	 * org.eclipse.swt.widgets.Listener)
	 */
	@Override
	public void removeListener(int eventType, Listener listener) {
		super.removeListener(eventType, listener);
		ProxyListener proxy = getProxyListener(listener);
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].removeListener(eventType, proxy);
		}
	}

	/*
	 * @see org.eclipse.swt.widgets.Control#setBackground(org.eclipse.swt.
	 * graphics.Color)
	 */
	@Override
	public void setBackground(Color color) {
		// Pushed down so that labels inside the row take the row's selection and highlight colors.
		super.setBackground(color);
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].setBackground(color);
		}
	}

	/*
	 * @see org.eclipse.swt.widgets.Control#setForeground(org.eclipse.swt.
	 * graphics.Color)
	 */
	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].setForeground(color);
		}
	}

	class ProxyListener implements Listener {
		public Listener listener;

		public ProxyListener(Listener listener) {
			this.listener = listener;
		}

		/*
		 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.
		 * widgets.Event)
		 */
		public void handleEvent(Event event) {
			// Rewriting widget makes the handler, and any typed event built from this event, see
			// the row as the source; the list casts that source to the row.
			event.widget = AbstractListElement.this;
			listener.handleEvent(event);
		}
	}

}
