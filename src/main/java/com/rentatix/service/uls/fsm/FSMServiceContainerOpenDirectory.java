/*
 * Opens one of an FSM service container's working directories in the desktop file explorer. The
 * directory attribute read by configure chooses which one. perform checks the call's target, picks
 * the matching directory from the container and launches the explorer on its absolute path,
 * returning null in every case.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.io.File;

public class FSMServiceContainerOpenDirectory implements IFunctor,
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
		// Stored as given; perform acts only on monitor, temp, output and error.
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
		Object containertarget = WidgetContributionTools.getTarget(call);
		if (!(containertarget instanceof FSMServiceContainer)) {
			// catch them all - fault tolerant
			return null;
		}
		FSMServiceContainer serviceContainer = (FSMServiceContainer) containertarget;

		// 2. evaluate directory to open
		File directoryFile;
		// The literal is the receiver of equals, so a null setting falls through to the final
		// else; for example, temp selects getTempDir.
		if ("monitor".equals(directory)) {
			directoryFile = serviceContainer.getMonitorDir();
		} else if ("temp".equals(directory)) {
			directoryFile = serviceContainer.getTempDir();
		} else if ("output".equals(directory)) {
			directoryFile = serviceContainer.getOutputDir();
		} else if ("error".equals(directory)) {
			directoryFile = serviceContainer.getErrorDir();
		} else {
			// An unset or unrecognised setting ends the call without any report.
			return null;
		}
		// When the setting matched but the container has no such directory, the user is told, with
		// the container id.
		if (directoryFile == null) {
			Reporter.get().reportMessage(
					Msg.getString("FSMServiceContainerOpenDirectory.report.title"), //$NON-NLS-1$
					Msg.getString(
							"FSMServiceContainerOpenDirectory.reportNoDirectory", //$NON-NLS-1$
							serviceContainer.getId()),
					0);
			return null;
		}

		// 3. start explorer
		ExplorerLauncher launcher = new ExplorerLauncher();
		launcher.launch(directoryFile.getAbsolutePath());
		return null;
	}

}
