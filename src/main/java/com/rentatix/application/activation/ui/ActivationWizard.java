/*
 * Runs the top-level activation wizard, which begins with the welcome and protocol-selection pages
 * plus an error page and attaches a nested protocol wizard when "online" is chosen. The
 * "protocolProcessor" instance spec in the wizard args is shared state. Its args seed the nested
 * wizard when it is created and are replaced by the nested wizard's args on finish. Without a
 * prior setActivationProtocol("online"), finishing copies nothing.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class ActivationWizard extends CommonWizard {

	protected static final int LABELINDENT = 20;

	protected static final int MAXLABELWIDTH = 400;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Open the activation wizard. Any failure is ignored.
	 */
	public static void openActivationWizard() {
		try {
			// The wizard is looked up by its factory id and run with empty args, and every
			// exception is swallowed so a startup caller is never interrupted.
			WizardTools.processWizardFactoryId(ActivationWizardFactory.ID, Args.create());
		} catch (Exception e) {
		}
	}

	private ActivationProtocolWizard activationProtocolWizard;

	public ActivationWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/activation");
	}

	@Override
	protected boolean basicPerformFinish() {
		// Without a nested protocol wizard, the args pass to super unchanged.
		if (activationProtocolWizard != null) {
			InstanceSpec instanceSpec = InstanceSpec.get(getArgs(), "protocolProcessor", Object.class, InstanceSpec.EMPTY_SPEC);
			// Clearing first makes the spec's args an exact copy of the protocol wizard's args, so
			// no keys are left over from creation.
			instanceSpec.getArgs().clear();
			ArgTools.putAll(instanceSpec.getArgs(), activationProtocolWizard.getArgs());
		}
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new ActivationWelcomePage("ActivationWelcomePage"));
		addPage(new ActivationProtocolSelectionPage("ActivationProtocolSelectionPage"));
		setErrorPage(new ActivationErrorPage("ActivationErrorPage"));
	}

	protected ActivationProtocolWizard createActivationOnlineWizard() {
		try {
			InstanceSpec instanceSpec = InstanceSpec.get(getArgs(), "protocolProcessor", Object.class, InstanceSpec.EMPTY_SPEC);
			// The nested wizard is created from the protocolProcessor spec's args, and if creation
			// fails null is returned and the caller skips attaching it.
			ActivationProtocolWizard wizard = (ActivationProtocolOnlineWizard) WizardTools.createWizard(ActivationProtocolOnlineWizardFactory.ID, instanceSpec.getArgs());
			return wizard;
		} catch (ObjectCreationException e) {
		}
		return null;
	}

	public String getActivationProtocol() {
		return (String) getArgs().get("protocol");
	}

	public String getErrorPageText() {
		// The error text comes from the nested wizard when there is one, otherwise from a generic
		// message when no exception is recorded, otherwise from the exception's localized message.
		if (activationProtocolWizard != null) {
			return activationProtocolWizard.getErrorPageText();
		} else if (getException() == null) {
			return Msg.getString("ActivationWizard.ErrorUnknown");
		} else {
			return getException().getLocalizedMessage();
		}
	}

	public void setActivationProtocol(String type) {
		getArgs().put("protocol", type);
		// Any earlier protocol wizard is detached before a new one is made, so choosing again
		// never leaves two attached, and any type other than "online" leaves none.
		if (activationProtocolWizard != null) {
			removeWizard(activationProtocolWizard);
		}
		activationProtocolWizard = null;
		if ("online".equals(type)) {
			activationProtocolWizard = createActivationOnlineWizard();
			if (activationProtocolWizard != null) {
				activationProtocolWizard.setLaunchTarget(true);
				// the dialog finishes the protocol wizard itself: its failure shows this wizard's
				// error page, which reads the protocol wizard's error
				activationProtocolWizard.setErrorPage(new ActivationErrorPage("ActivationErrorPage") { //$NON-NLS-1$
					@Override
					public ActivationWizard getWizard() {
						return ActivationWizard.this;
					}
				});
				addWizard(activationProtocolWizard);
			}
		}
	}

}
