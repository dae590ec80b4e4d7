/*
 * Action that starts the resolved servlet container holder. It is enabled only while a holder
 * exists and reports itself not started. Started and stopped events handled by the base class
 * refresh its label.
 */
package com.rentatix.uls.common;

import com.rentatix.uls.kernel.ULSServletContainerHolder;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

/**
 * This action starts the servlet container.
 * 
 */
public class StartServletContainer extends CommonServletContainerAction {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected String createDefaultLabel() {
		// The container label is the message's argument, and it reads "undefined" while no holder
		// is found.
		return Msg.getString("StartServletContainer.label",
				new Object[]{getServletContainerLabel()});
	}

	@Override
	public String getIconName() {
		String iconName = super.getIconName();
		// A configured icon name takes precedence over this path.
		if (iconName == null) {
			iconName = "icons/StartServletContainer";
		}
		return iconName;
	}

	public boolean isEnabled(IFunctorCall call) {
		if (getServletContainerHolder() == null) {
			return false;
		}
		// Disabled for a running holder, so a start is never offered twice.
		return !getServletContainerHolder().isStarted();
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		if (getServletContainerHolder() == null) {
			return null;
		}
		ULSServletContainerHolder servletContainerHolder = getServletContainerHolder();
		if (servletContainerHolder == null) {
			return null;
		}
		// A runtime failure from start is wrapped as a FunctorExecutionException; on success the
		// holder is returned.
		try {
			servletContainerHolder.start();
			return servletContainerHolder;
		} catch (RuntimeException e) {
			throw new FunctorExecutionException(e);
		}
	}
}
