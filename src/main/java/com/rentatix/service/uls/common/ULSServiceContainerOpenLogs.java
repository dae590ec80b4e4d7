/*
 * Opens the folder that holds a service container's log file in the desktop file explorer. perform
 * takes the call's target, finds the container's LoggingDecorator, reads the file that decorator
 * logs to and launches the explorer on that file's parent directory, returning null in every path.
 */
package com.rentatix.service.uls.common;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.service.common.LoggingDecorator;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.io.File;

public class ULSServiceContainerOpenLogs implements IFunctor,
		IElementConfigurable {

	/** Messages for internationalization */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String directory;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.infoset.IElementConfigurable#configure(de.obvara.tools.infoset.IElement)
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Reads the optional directory attribute, which stays null when the element does not set
		// it.
		directory = element.attributeValue("directory", null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.functor.IFunctor#perform(de.obvara.tools.functor.IFunctorCall)
	 */
	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// 1. get service container to work on
		Object contexttarget = WidgetContributionTools.getTarget(call);
		// A target of any other type, including null, ends the call quietly without a report.
		if (!(contexttarget instanceof IServiceContainerContainer)) {
			// catch them all - fault tolerant
			return null;
		}
		IServiceContainerContainer serviceContainer = (IServiceContainerContainer) contexttarget;

		// 2. search logging decorator an extract log file
		LoggingDecorator decorator = ServiceContainerTools.getDecorator(
				serviceContainer, LoggingDecorator.class);
		// A missing decorator and a decorator with no log file both lead to the same report, which
		// names the container id.
		if (decorator == null) {
			Reporter.get().reportMessage(
					Msg.getString("ULSServiceContainerOpenLogs.report.title"), //$NON-NLS-1$
					Msg.getString(
							"ULSServiceContainerOpenLogs.reportNoLoggingActive", //$NON-NLS-1$
							serviceContainer.getId()),
					0);
			return null;
		}
		File logFile = decorator.getFileHandlerFile();
		if (logFile == null) {
			Reporter.get().reportMessage(
					Msg.getString("ULSServiceContainerOpenLogs.report.title"), //$NON-NLS-1$
					Msg.getString(
							"ULSServiceContainerOpenLogs.reportNoLoggingActive", //$NON-NLS-1$
							serviceContainer.getId()),
					0);
			return null;
		}
		// A log file given by a bare name has no parent, so in that case nothing is launched and
		// no report is made.
		File logDir = logFile.getParentFile();

		// 3. start explorer
		if (logDir != null) {
			ExplorerLauncher launcher = new ExplorerLauncher();
			// getPath passes the directory as stored, so a relative log path is not made absolute
			// here.
			launcher.launch(logDir.getPath());			
		}
		return null;
	}

}
