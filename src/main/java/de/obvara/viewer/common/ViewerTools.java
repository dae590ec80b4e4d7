/*
 * Keeps the viewers attached to a document in one attribute keyed by IViewer.class. That attribute
 * holds a single IViewer while there is one, and a List with the newest viewer first once a second
 * is added. addViewer, getViewer, getViewers and removeViewer all read this two-form shape, so any
 * new accessor must handle both forms. open and supports build viewers through
 * DocumentViewerFactory, and supports caches its answer on the document. updateViewers redraws
 * every running processor that is a viewer.
 */
package de.obvara.viewer.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

public class ViewerTools {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Per-document cache of the supports answer, held as a Boolean so that null means the document
	 * has not been probed yet.
	 */
	private static final Attribute ATTR_SUPPORTED = new Attribute(
			ViewerTools.class.getName() + ".supported");

	/**
	 * Inserts at the front so getViewer returns the newest viewer: adding A and then B leaves [B,
	 * A]. An attribute value that is neither a List nor an IViewer is overwritten.
	 */
	public static void addViewer(IAttributeSupport target, IViewer viewer) {
		Object attribute = target.getAttribute(IViewer.class);
		if (attribute instanceof List) {
			((List) attribute).add(0, viewer);
		} else if (attribute instanceof IViewer) {
			List<IViewer> list = new ArrayList(2);
			list.add(viewer);
			list.add((IViewer) attribute);
			target.setAttribute(IViewer.class, list);
		} else {
			target.setAttribute(IViewer.class, viewer);
		}
	}

	public static IViewer getViewer(IAttributeSupport document) {
		Object attribute = document.getAttribute(IViewer.class);
		if (attribute instanceof IViewer) {
			return (IViewer) attribute;
		} else if ((attribute instanceof List) && (((List) attribute).size() > 0)) {
			return (IViewer) ((List) attribute).get(0);
		}
		return null;
	}

	public static IViewer[] getViewers(IAttributeSupport document) {
		Object attribute = document.getAttribute(IViewer.class);
		if (attribute instanceof IViewer) {
			return new IViewer[] { (IViewer) attribute };
		} else if (attribute instanceof List) {
			return (IViewer[]) ((List) attribute).toArray(new IViewer[((List) attribute)
					.size()]);
		}
		return new IViewer[0];
	}

	/**
	 * Get a viewer providing a view onto a document.
	 * 
	 * @param document
	 * 
	 * @return The viewer for the document or null if none could be launched.
	 */
	public static IViewer open(IDocument document) {
		if (document == null) {
			return null;
		}
		Args args = Args.create();
		args.put("document", document);
		try {
			return (IViewer) FunctorTools.launch(DocumentViewerFactory.ID, args);
		} catch (Exception e) {
			return null;
		}
	}

	public static void removeViewer(IDocument document, IViewer viewer) {
		Object attribute = document.getAttribute(IViewer.class);
		// A list that shrinks to one viewer stays a list rather than going back to the single
		// form, and only an empty list clears the attribute.
		if (attribute instanceof List) {
			List list = (List) attribute;
			list.remove(viewer);
			if (list.isEmpty()) {
				document.setAttribute(IViewer.class, null);
			}
		} else if (attribute == viewer) {
			document.setAttribute(IViewer.class, null);
		}
	}

	public static boolean supports(IDocument<?> document) {
		if (document == null) {
			return false;
		}
		Boolean flag = (Boolean) document.getAttribute(ATTR_SUPPORTED);
		if (flag != null) {
			return flag;
		}
		// Probes by building a viewer in silent mode and disposing of it at once, so only whether
		// creation yields an object is recorded.
		Args args = Args.create();
		args.put("document", document);
		args.put("silent", true);
		try {
			Object viewer = FactoryTools.createInstance(DocumentViewerFactory.ID, args);
			if (viewer instanceof IDisposable) {
				((IDisposable) viewer).dispose();
			}
			flag = viewer != null;
			document.setAttribute(ATTR_SUPPORTED, flag);
		} catch (ObjectCreationException e) {
			Log.log(Level.DEBUG, e.getMessage(), e);
			return false;
		}
		return flag;
	}

	/**
	 * Repaint the views of all running viewers (e.g. after display preferences changed).
	 */
	public static void updateViewers() {
		for (IProcessor<?> processor : ProcessorWatchdog.getRunningProcessors()) {
			if (processor instanceof IViewer) {
				((IViewer<?, ?, ?>) processor).redraw();
			}
		}
	}

	private ViewerTools() {
		super();
	}
}
