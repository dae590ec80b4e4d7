/*
 * Abstract base for file and directory nodes in the validation tree. Each node keeps its own
 * action registry holding a show-in-explorer action, which customizeMenu turns into a flat menu
 * item and which opens the nearest existing directory of the element's file. Validity is refined
 * by an initial state, meaning valid and either unsigned or signed by at least one trusted
 * certificate; this state selects both the valid icon and the valid message.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.directorysigner.validation.IVSSecureElement;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public abstract class SecureElementStateNode extends DefaultStateNode implements IMenuCustomizer {

	/**
	 * Action bound to this node; only the show-in-explorer id gets special handling, while other
	 * ids defer to the base Action for enabling and do nothing when performed.
	 */
	private class SecureElementAction extends Action {

		public SecureElementAction(String id) {
			super(id, SecureElementStateNode.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			String id = getId();
			if (id == null) {
				return super.isEnabled(call);
			}
			if (id.equals(CMD_SHOW_IN_EXPLORER)) {
				// Enabled only while the node's state resolves to a file, so that doShowInExplorer
				// has a starting point.
				return getFile() != null;
			}
			return super.isEnabled(call);
		}

		@Override
		public Object perform(IFunctorCall call) {
			String id = getId();
			if (id == null) {
				return null;
			}
			if (id.equals(CMD_SHOW_IN_EXPLORER)) {
				doShowInExplorer();
			}
			return null;
		}
	}

	protected static final String CMD_SHOW_IN_EXPLORER = "showInExplorer";

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Assigned once the super constructor returns and before declareActions runs, so registering
	 * actions in the constructor finds it.
	 */
	private final IActionRegistry actionRegistry = new StandardActionRegistry();

	public SecureElementStateNode(IValidationState state) {
		// Nodes created without a name take the default label from the message bundle.
		this(Msg.getString("SecureElementStateNode.DefaultLabel"), state);
	}

	public SecureElementStateNode(String name, IValidationState state) {
		super(name, state);
		declareActions();
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new SecureElementStateControl(parent, this);
	}

	public void customizeMenu(Menu menu) {
		WidgetDefinition definition = new WidgetDefinition(null);
		definition.setType("menuitem"); //$NON-NLS-1$
		definition.addStyle("flat"); //$NON-NLS-1$
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(getActionRegistry(), definition);
		builder.createTrigger(CMD_SHOW_IN_EXPLORER);
		WidgetTools.build(null, menu, (WidgetDefinition) builder.getRoot(), null);
	}

	protected void declareActions() {
		SecureElementAction act;
		act = new SecureElementAction(CMD_SHOW_IN_EXPLORER);
		act.setLabel(Msg.getString("SecureElementStateNode.ActionShowInExplorer"));
		getActionRegistry().registerAction(act);
	}

	protected void doShowInExplorer() {
		File file = getFile();
		// Walks up until an existing directory is found, because isDirectory is false for plain
		// files and for paths that do not exist; for example, a/b/c.txt opens a/b if it exists,
		// otherwise a, and nothing is launched if no ancestor exists.
		while (file != null && !file.isDirectory()) {
			file = file.getParentFile();
		}
		if (file == null) {
			return;
		}
		new ExplorerLauncher().launch(file.getAbsolutePath());
	}

	protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	protected File getFile() {
		IVSSecureElement state = getState();
		if (getState() == null) {
			return null;
		}
		IFSElement secureElement = state.getSecureElement();
		if (secureElement == null) {
			return null;
		}
		return secureElement.getFile();
	}

	@Override
	protected String getIconValid() {
		// The default initial-state icon equals the basic icon, so only subclasses that override
		// getIconValidInitialState show a difference.
		if (isInitialState()) {
			return getIconValidInitialState();
		}
		return getIconValidBasic();
	}

	protected String getIconValidBasic() {
		return super.getIconValid();
	}

	protected String getIconValidInitialState() {
		return getIconValidBasic();
	}

	@Override
	protected String getPrimaryValidMessage() {
		if (isInitialState()) {
			return Msg.getString("SecureElementStateNode.MessageValidInitial", getName());
		}
		return super.getPrimaryValidMessage();
	}

	@Override
	public IVSSecureElement getState() {
		return (IVSSecureElement) super.getState();
	}

	@SuppressWarnings("unchecked")
	protected boolean isInitialState() {
		// An invalid state is never initial; a valid element with no signer certificates always
		// is.
		if (!getState().isValid()) {
			return false;
		}
		List signerCertificates = getState().getSignerCertificates();
		if (signerCertificates.isEmpty()) {
			return true;
		}
		try {
			// Example: signers [A, B] with trusted set {B} give true, and with an empty trusted
			// set give false; matching relies on the certificates' equals.
			Collection<IX509Certificate> trustedCertificates = ApplicationStateValidatorTools.getTrustedCertificates();
			// one trusted signer certificate is enough for the initial state
			for (Iterator iter = signerCertificates.iterator(); iter.hasNext();) {
				if (trustedCertificates.contains(iter.next())) {
					return true;
				}
			}
			return false;
		} catch (CertificateException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}
