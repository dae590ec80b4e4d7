package com.rentatix.application.common;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.app.application.Application;

/**
 * The desktop application: beside the application services it keeps the application status
 * object (shown in the status area of the windows, e.g. the result of the application state
 * validation).
 */
public class CommonApplication extends Application {

	/**
	 * The window attribute holding the status object.
	 */
	public static final String ATTR_STATUS = "status"; //$NON-NLS-1$

	private Object status;

	public CommonApplication() {
		super();
	}

	public synchronized Object getStatus() {
		return status;
	}

	/**
	 * Sets the status object and hands it to every open window (as its
	 * {@value #ATTR_STATUS} attribute).
	 */
	public void setStatus(Object status) {
		// Only the field update is locked; the windows are told outside the lock.
		synchronized (this) {
			this.status = status;
		}
		// Only windows open now are updated; later windows can read getStatus.
		for (IApplicationWindow window : ApplicationTools.getApplicationWindows()) {
			window.setAttribute(ATTR_STATUS, status);
		}
	}
}
