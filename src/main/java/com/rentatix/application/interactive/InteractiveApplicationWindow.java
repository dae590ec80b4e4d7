package com.rentatix.application.interactive;

import com.rentatix.application.processor.interactive.PagedDocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.document.location.ILocationSupport;
import de.obvara.document.location.Location;
import de.obvara.document.location.LocationManager;

/**
 * An application window with a navigation history: {@link #cmdBackward()} and
 * {@link #cmdForward()} go back and forth through the locations (pages) the window's current
 * viewer has shown.
 */
public abstract class InteractiveApplicationWindow implements IApplicationWindow {

	protected InteractiveApplicationWindow() {
		super();
	}

	/**
	 * Goes to the previous location of the current viewer.
	 */
	public void cmdBackward() {
		ILocationSupport viewer = getLocationSupport();
		if (viewer != null) {
			// LocationManager keeps the history per viewer; show ignores a null result, so the
			// view stays where it is.
			show(viewer, LocationManager.get(viewer).back());
		}
	}

	/**
	 * Goes to the next location of the current viewer.
	 */
	public void cmdForward() {
		ILocationSupport viewer = getLocationSupport();
		if (viewer != null) {
			show(viewer, LocationManager.get(viewer).forward());
		}
	}

	protected ILocationSupport getLocationSupport() {
		IApplicationSubject subject = getSubject();
		// Only a subject that supports locations has a history; with any other subject both
		// commands do nothing.
		return subject instanceof ILocationSupport ? (ILocationSupport) subject : null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void show(ILocationSupport viewer, Location<?> location) {
		// Only paged document views are moved; other location supports and a null location are
		// ignored.
		if (location != null && viewer instanceof PagedDocumentViewPartProcessor) {
			((PagedDocumentViewPartProcessor) viewer).setLocation(location);
		}
	}
}
