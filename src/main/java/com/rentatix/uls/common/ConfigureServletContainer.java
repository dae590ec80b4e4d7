/*
 * Action that opens a properties dialog for the resolved servlet container holder, titled with the
 * holder's label. It is enabled whenever the inherited lookup finds a holder. Its label and icon
 * fall back to a message-bundle text and a fixed icon path.
 */
package com.rentatix.uls.common;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.uls.kernel.ULSServletContainerHolder;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

/**
 * This action opens the properties dialog for the configuration of the servlet
 * container.
 * 
 */
public class ConfigureServletContainer extends CommonServletContainerAction {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected String createDefaultLabel() {
		// The container label is the message's single argument, and it reads "undefined" while no
		// holder is found.
		return Msg.getString("ConfigureServletContainer.label",
				new Object[]{getServletContainerLabel()});
	}

	@Override
	public String getIconName() {
		String iconName = super.getIconName();
		// A configured icon name takes precedence; this path is used only when none is set.
		if (iconName == null) {
			iconName = "icons/ConfigureServletContainer";
		}
		return iconName;
	}

	/**
	 * Enabled once a holder is resolved, whether or not it is started.
	 */
	public boolean isEnabled(IFunctorCall call) {
		if (getServletContainerHolder() == null) {
			return false;
		}
		return true;
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		if (getServletContainerHolder() == null) {
			return null;
		}
		ULSServletContainerHolder servletContainerHolder = getServletContainerHolder();
		if (servletContainerHolder == null) {
			return null;
		}
		// A runtime failure from the dialog is wrapped so callers see a FunctorExecutionException;
		// on success the holder itself is the result.
		try {
			PropertiesTools.showProperties(
					null,
					getServletContainerHolder(),
					getServletContainerHolder().getLabel(),
					true);
			return servletContainerHolder;
		} catch (RuntimeException e) {
			throw new FunctorExecutionException(e);
		}
	}
}
