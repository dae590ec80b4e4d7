package com.rentatix.claptz.common.license;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The licence checks of the application framework, made against the
 * {@link LicenseEnvironment}: command line automation needs an automation account, some
 * command line options a professional licence; editing without a basic licence marks the
 * document (after the user agreed), and unlicensed automated output is reported.
 */
public class ClaptzLicenseTools {

	private static final IMessageBundle Msg = MessageTools.getMessageBundle(ClaptzLicenseTools.class);

	/**
	 * The licence account charged for a command line run.
	 */
	public static final String LICPROP_AUTOMATION_CLI = "account_automation_cli"; //$NON-NLS-1$

	/**
	 * The data key of the command line processor holding the automation ticket.
	 */
	public static final String DATA_AUTOMATION_TICKET = "claptz.license.automation"; //$NON-NLS-1$

	/**
	 * Refuse the command line option <code>option</code> unless a professional licence is
	 * installed.
	 */
	public static void cliCheckProfessional(String option) throws CLIException {
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			throw new CLIException(Msg.getString("ClaptzLicenseTools.ProfessionalRequired", option)); //$NON-NLS-1$
		}
	}

	/**
	 * Start the automated run of the command line (once per processor), charged to the account
	 * {@value #LICPROP_AUTOMATION_CLI}; refused when automation is not licensed.
	 */
	public static void cliStartAutomation(ICLIProcessor processor) throws CLIException {
		// A processor already holding a ticket has started automation; calling again starts none
		// and adds no second shutdown hook.
		if (processor != null && processor.getData(DATA_AUTOMATION_TICKET) != null) {
			return;
		}
		Object ticket;
		try {
			ticket = LicenseEnvironment.get().startAutomation(LICPROP_AUTOMATION_CLI);
		} catch (LicenseException e) {
			// A refused licence becomes a CLIException, so callers handle it like any other
			// command line error.
			throw new CLIException(Msg.getString("ClaptzLicenseTools.AutomationRefused", e.getMessage()), e); //$NON-NLS-1$
		}
		// Without a processor the ticket is not remembered, so each such call starts another
		// automation.
		if (processor != null) {
			processor.setData(DATA_AUTOMATION_TICKET, ticket);
		}
		// The ticket is stopped when the JVM shuts down; the lambda needs this effectively final
		// copy.
		final Object started = ticket;
		Runtime.getRuntime().addShutdownHook(new Thread(() -> LicenseEnvironment.get().stopAutomation(started)));
	}

	/**
	 * Before a change of a document by <code>editor</code> without a basic licence: ask the user
	 * to accept that the document is marked; <code>false</code> if the user refuses (nothing may
	 * be changed). Licensed, or without a user to ask, the change may go on (the caller marks the
	 * document when unlicensed).
	 */
	public static boolean markIfUnauthorizedBasic(Object editor) {
		if (LicenseEnvironment.get().isAuthorizedBasic()) {
			return true;
		}
		// Silent runs have no user to ask, so the change goes on and the caller marks the
		// document.
		if (Toolkit.get().isSilent()) {
			return true;
		}
		// A one-element array lets the lambda hand the answer out; it is read after invokeNow
		// returns.
		boolean[] accepted = { false };
		Toolkit.get().invokeNow(() -> accepted[0] = MessageDialog.openConfirm(
				com.rentatix.claptz.tools.ui.swt.SWTStageTools.getParentShellOrDefault(),
				Msg.getString("ClaptzLicenseTools.UnlicensedTitle"), //$NON-NLS-1$
				Msg.getString("ClaptzLicenseTools.MarkDocument"))); //$NON-NLS-1$
		return accepted[0];
	}

	/**
	 * Report that automated output is made without a licence for it.
	 */
	public static void reportIfUnauthorizedAutomation() {
		LicenseEnvironment environment = LicenseEnvironment.get();
		// Reported only without a basic licence, and only for automated output: a silent run or
		// one with automation started.
		if ((Toolkit.get().isSilent() || environment.getAutomationCount() > 0) && !environment.isAuthorizedBasic()) {
			Reporter.get().reportMessage(Msg.getString("ClaptzLicenseTools.UnlicensedTitle"), //$NON-NLS-1$
					Msg.getString("ClaptzLicenseTools.UnlicensedAutomation"), 0); //$NON-NLS-1$
		}
	}

	private ClaptzLicenseTools() {
		super();
	}

}
