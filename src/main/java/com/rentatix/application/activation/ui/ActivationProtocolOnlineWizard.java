/*
 * Online activation wizard. It adds a data-entry page and a summary page, and builds the summary
 * text from the product key and e-mail in the wizard arguments. It also turns the stored exception
 * into a localized error message. process runs the superclass processing, then shows a success
 * acknowledgement; a service error with code 33554433 is also treated as success, with a different
 * message.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.application.activation.ActivationProcessor;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.biz.ws.server.onlineactivation.OnlineActivationException;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.xml.ws.soap.SOAPFaultException;

public class ActivationProtocolOnlineWizard extends
		ActivationProtocolWizard {
	private static ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param factory
	 */
	public ActivationProtocolOnlineWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/activation"); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// Pages are added in display order: data entry first, summary second.
		addPage(new ActivationLicenseDataPage("ActivationLicenseDataPage")); //$NON-NLS-1$
		addPage(new ActivationSummaryPage("ActivationSummaryPage")); //$NON-NLS-1$
	}

	@Override
	public String getErrorPageText() {
		// Order of checks: service faults are matched by error code first, then SOAP faults by
		// their cause, then license errors, with a generic message as the fallback.
		Throwable exception = this.getException();
		if (exception instanceof OnlineActivationException) {
			OnlineActivationException faultException = (OnlineActivationException) exception;
			if (faultException.getFaultInfo().getErrorCode() == 16777217) {
				return Msg.getString("ActivationProtocolOnlineWizard.ErrorProductKeyInvalid"); //$NON-NLS-1$
			}
			if (faultException.getFaultInfo().getErrorCode() == 33554433) {
				return Msg.getString("ActivationProtocolOnlineWizard.SummaryEMailSent"); //$NON-NLS-1$
			}
			if (faultException.getFaultInfo().getErrorCode() == 33554434) {
				return Msg.getString("ActivationProtocolOnlineWizard.SummaryEMailFailed"); //$NON-NLS-1$
			}
			if (faultException.getFaultInfo().getErrorCode() == 16777218) {
				return Msg.getString("ActivationProtocolOnlineWizard.ErrorAlreadyUsed"); //$NON-NLS-1$
			}
			if (faultException.getFaultInfo().getErrorCode() == 2) {
				return Msg.getString("ActivationProtocolOnlineWizard.ErrorSystem"); //$NON-NLS-1$
			}
			// Any other code falls through to the generic message, with the numeric code as its
			// parameter.
			return Msg.getString("ActivationProtocolOnlineWizard.ErrorGeneric", faultException.getFaultInfo().getErrorCode()); //$NON-NLS-1$
		} 
		if (exception instanceof SOAPFaultException) {
			SOAPFaultException soapFaultException = (SOAPFaultException) exception;
			// The wrapped cause is inspected when there is one, otherwise the fault itself, so
			// transport failures inside the SOAP fault are recognized.
			Throwable cause = (soapFaultException.getCause() == null) ? soapFaultException				: soapFaultException.getCause();
			if (cause instanceof ConnectException) {
				return Msg.getString("ActivationProtocolOnlineWizard.ErrorConnection"); //$NON-NLS-1$
			}
			if (cause instanceof SocketTimeoutException) {
				return Msg.getString("ActivationProtocolOnlineWizard.ErrorTimeout"); //$NON-NLS-1$
			}
			// IOException is checked after its subclasses ConnectException and
			// SocketTimeoutException. Checking it first would hide their more specific messages.
			if (cause instanceof IOException) {
				return Msg.getString("ActivationProtocolOnlineWizard.ErrorIO"); //$NON-NLS-1$
			}
			return Msg.getString("ActivationProtocolOnlineWizard.ErrorGeneric", exception.getLocalizedMessage()); //$NON-NLS-1$
		}
		if (exception instanceof LicenseException) {
			// Only this branch logs, at WARN with the stack trace; the others just return a
			// message.
			Log.log(Level.WARN, "error reading license file", exception); //$NON-NLS-1$
			return Msg.getString("ActivationProtocolOnlineWizard.ErrorLicense"); //$NON-NLS-1$
		}
		// Also reached when no exception is stored, since instanceof is false for null.
		return Msg.getString("ActivationProtocolOnlineWizard.ErrorGeneric"); //$NON-NLS-1$
	}

	@Override
	public String getSummaryPageText() {
		StringBuilder sb = new StringBuilder();
		// The details start with a newline, and the e-mail line is added only for a non-empty
		// e-mail. With only a key, the result is a newline, the key label and the key.
		sb.append("\n"); //$NON-NLS-1$
		// productKey
		String productKey = (String) getArgs().get(
				ActivationProcessor.ARG_PRODUCTKEY);
		sb.append(Msg.getString("ActivationProtocolOnlineWizard.LabelProductKey")); //$NON-NLS-1$
		sb.append(productKey);
		// email
		String email = (String) getArgs().get(ActivationProcessor.ARG_EMAIL);
		if (!StringTools.isEmpty(email)) {
			sb.append("\n"); //$NON-NLS-1$
			sb.append(Msg.getString("ActivationProtocolOnlineWizard.LabelEMail")); //$NON-NLS-1$
			sb.append(email);
		}
		return Msg.getString("ActivationProtocolOnlineWizard.SummaryPageText", sb.toString()); //$NON-NLS-1$
	}

	@Override
	protected boolean process() throws FunctorException {
		IMessage title = Msg.getMessage("ActivationProtocolOnlineWizard.TitleSuccess"); //$NON-NLS-1$
		IMessage message = Msg.getMessage("ActivationProtocolOnlineWizard.MessageSuccess");		 //$NON-NLS-1$

		// Starts as true so the acknowledgement is still shown in the e-mail case, where
		// super.process threw before assigning a value.
		boolean requestConfirmation = true;
		try {
			requestConfirmation = super.process();
		} catch (FunctorExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof OnlineActivationException) {
				OnlineActivationException oae = (OnlineActivationException) cause;
				// Only this code is recovered, and it only swaps the success message. Every other
				// failure, and any non-OnlineActivationException cause, is rethrown unchanged.
				if (oae.getDetail().getErrorCode() == 33554433) {
					// activation succeeded, license was sent by mail
					message = Msg.getMessage("ActivationProtocolOnlineWizard.MessageSuccessMail");					 //$NON-NLS-1$
				} else {
					throw e;
				}
			} else {
				throw e;
			}
		}

		// The acknowledgement appears only when processing reported success or the e-mail case was
		// caught; the same flag is returned to the caller.
		if (requestConfirmation) {
			RequestConfirmation.requestAcknowledge(null, title, message, 10);
		}
		return requestConfirmation;
	}

}
