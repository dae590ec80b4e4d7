/*
 * Base for actions that work on one named servlet container. The name comes from the "container"
 * attribute of the configured element, and the matching holder is looked up from the launcher
 * singleton the first time it is asked for. Each instance listens for started and stopped events
 * on the launcher and on its current holder. Any such event calls touch, which drops the cached
 * label, so the next getDefaultLabel rebuilds it through the subclass's createDefaultLabel.
 * Changing the name discards the holder, so the next lookup resolves the new name.
 */
package com.rentatix.uls.common;

import com.rentatix.uls.kernel.ULSLauncher;
import com.rentatix.uls.kernel.ULSServletContainerHolder;

import de.obvara.tools.action.Action;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

public abstract class CommonServletContainerAction extends Action
		implements
			INotificationListener {
	/**
	 * Id used to find the holder through the launcher; while it is null no lookup is attempted.
	 */
	private String servletContainerName;

	private ULSServletContainerHolder servletContainerHolder;

	private String defaultLabel;

	public CommonServletContainerAction() {
		super();
		// Registering with the launcher lets the label refresh when the launcher starts or stops,
		// not only when the holder does.
		ULSLauncher.get().addNotificationListener(StartedEvent.ID, this);
		ULSLauncher.get().addNotificationListener(StoppedEvent.ID, this);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		servletContainerName = ElementTools.getString(getElement(), "container",
				null);
	}

	protected abstract String createDefaultLabel();

	/**
	 * Built once and cached until touch clears it.
	 */
	protected String getDefaultLabel() {
		if (defaultLabel == null) {
			defaultLabel = createDefaultLabel();
		}
		return defaultLabel;
	}

	public ULSServletContainerHolder getServletContainerHolder() {
		// A failed lookup leaves the field null, so the lookup is retried on every call until the
		// launcher knows the id.
		if (servletContainerHolder == null && getServletContainerName() != null) {
			setServletContainerHolder(ULSLauncher.get()
					.getServletContainerHolder(getServletContainerName()));
			// Clears a label built while no holder was known, which would have shown "undefined".
			touch();
		}
		return servletContainerHolder;
	}

	protected String getServletContainerLabel() {
		if (getServletContainerHolder() == null) {
			return "undefined";
		}
		return getServletContainerHolder().getLabel();
	}

	public String getServletContainerName() {
		return servletContainerName;
	}

	public void handleEvent(Event event) {
		touch();
	}

	public void setServletContainerHolder(
			ULSServletContainerHolder servletContainerHolder) {
		// Listeners move from the old holder to the new one, so events from a replaced holder stop
		// reaching this action.
		if (this.servletContainerHolder != null) {
			this.servletContainerHolder.removeNotificationListener(
					StartedEvent.ID, this);
			this.servletContainerHolder.removeNotificationListener(
					StoppedEvent.ID, this);
		}
		this.servletContainerHolder = servletContainerHolder;
		if (this.servletContainerHolder != null) {
			this.servletContainerHolder.addNotificationListener(StartedEvent.ID,
					this);
			this.servletContainerHolder.addNotificationListener(StoppedEvent.ID,
					this);
		}
	}

	public void setServletContainerName(String servletContainerName) {
		this.servletContainerName = servletContainerName;
		// Dropping the holder makes the next getServletContainerHolder resolve the new name.
		setServletContainerHolder(null);
	}

	/**
	 * Clears the cached label, then runs the inherited touch.
	 */
	public void touch() {
		defaultLabel = null;
		super.touch();
	}
}
