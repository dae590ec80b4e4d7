/*
 * Provides the application-wide status indicator. A lazily created singleton wraps a VSApplication
 * state, builds an ApplicationStateNode from it on demand, and presents that node's name as label,
 * tip and description, with a certificate icon chosen from the state's validity. It also listens
 * to mouse events on the status control: a primary double click opens the state dialog, and a
 * secondary button release shows a context menu built from its registered actions. setState swaps
 * in a new state, drops the cached node so it is rebuilt, logs the node tree and republishes this
 * object to the application's status display.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateDialog;

import de.obvara.app.application.Application;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Handle the status display.
 *
 */
public class ApplicationStatusObject extends MouseAdapter implements IPresentationSupport, MouseListener {

	/**
	 * Action ids shared by declareActions, showContextMenu and StateAction, which compares against
	 * them to decide what to do.
	 */
	private static final String CMD_SHOW_DETAILS = "showDetails";

	private static final String CMD_VALIDATE = "validate";

	private static ApplicationStatusObject Instance;

	private static ILogger Log = PACKAGE.Log;

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Returns the single instance, creating it with a new VSApplication on the first call; later
	 * calls return the same object, even after setState has replaced its state.
	 */
	public static ApplicationStatusObject get() {
		if (Instance == null) {
			Instance = new ApplicationStatusObject(new VSApplication());
		}
		return Instance;
	}

	private final IActionRegistry actionRegistry = new StandardActionRegistry();

	private VSApplication state;

	private ApplicationStateNode stateNode;

	/**
	 * Private so that instances come only from get; actions are registered here so the context
	 * menu can later look them up by id.
	 */
	private ApplicationStatusObject(VSApplication state) {
		super();
		this.state = state;
		declareActions();
	}

	protected void declareActions() {
		StateAction action = new StateAction(CMD_SHOW_DETAILS);
		action.setLabel(MessageTools.getMessage(this, "LabelShowDetails"));
		actionRegistry.registerAction(action);
		// The validate action is registered only outside macOS, and showContextMenu repeats the
		// same check so it never looks up an action that was not registered.
		if (!SystemTools.isMac()) {
			StateAction validate = new StateAction(CMD_VALIDATE);
			validate.setLabel(MessageTools.getMessage(this, "LabelValidate"));
			actionRegistry.registerAction(validate);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.obvara.tools.presentation.IPresentationSupport#getDescription()
	 */
	public String getDescription() {
		return getLabel();
	}

	/*
	 * (non-Javadoc)
	 * @see de.obvara.tools.presentation.IPresentationSupport#getIconName()
	 */
	public String getIconName() {
		// Valid gives the ok icon and invalid gives the error icon; unknown and any state that is
		// neither valid, invalid nor unknown both end up with the warning icon.
		if (getState().isValid()) {
			return "icons/certificate_ok";
		}
		if (getState().isInvalid()) {
			return "icons/certificate_error";
		}
		if (getState().isUnknown()) {
			return "icons/certificate_warning";
		}
		return "icons/certificate_warning";
	}

	/*
	 * (non-Javadoc)
	 * @see de.obvara.tools.presentation.IPresentationSupport#getLabel()
	 */
	@Override
	public String getLabel() {
		// Label, tip and description all come from the state node's name, so they change only
		// after setState discards the cached node.
		return getStateNode().getName();
	}

	/**
	 * @return Returns the state.
	 */
	public VSApplication getState() {
		return state;
	}

	/**
	 * @return Returns the state node, created lazily.
	 */
	public ApplicationStateNode getStateNode() {
		// Built once per state; setState nulls this field so the next call builds a node for the
		// new state.
		if (stateNode == null) {
			stateNode = new ApplicationStateNode(getState());
		}
		return stateNode;
	}

	/*
	 * (non-Javadoc)
	 * @see de.obvara.tools.presentation.IPresentationSupport#getTip()
	 */
	public String getTip() {
		return getLabel();
	}

	/**
	 * Writes the node and its direct children to the log: a leading line break, then "Label:
	 * message", then each child on its own line as five spaces plus "Label: message".
	 */
	protected void logState() {
		String nl = StringTools.LS;
		String ind = "     ";
		StringBuilder sb = new StringBuilder(nl);
		sb.append(getStateNode().getLabel()).append(": ").append(getStateNode().getPrimaryMessage()).append(nl);
		// The raw children list is cast unchecked, so an element that is not an IStateNode fails
		// here with a ClassCastException.
		for (IStateNode child : (List<IStateNode>) getStateNode().getChildren()) {
			sb.append(ind).append(child.getLabel()).append(": ").append(child.getPrimaryMessage()).append(nl);
		}
		Log.info(sb.toString());

	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Only button 1, the primary button in SWT numbering, opens the dialog.
		if (e.button == 1) {
			openStateDialog();
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Button 3 is the secondary button, and the menu opens on release rather than on press.
		if (e.button == 3) {
			showContextMenu(e);
		}
	}

	protected void openStateDialog() {
		StateDialog dialog = new StateDialog(SWTStageTools.getParentShellOrDefault(), getStateNode(), false);
		dialog.setTitle(Msg.getString("ApplicationStatusObject.TitleStateDialog"));
		dialog.open();
	}

	/**
	 * @param state
	 *            The state to set.
	 */
	public void setState(VSApplication state) {
		this.state = state;
		// Must be cleared before logState and updateGUI run; otherwise both would still read the
		// node built from the old state.
		stateNode = null;
		logState();
		updateGUI();
	}

	protected void showContextMenu(MouseEvent e) {
		// The menu is parented to the event source, so this listener must be attached to an SWT
		// Control or the cast fails.
		Control control = (Control) e.getSource();
		Menu menu = new Menu(control);
		SWTStageTools.createMenuItem(menu, actionRegistry.lookupAction(CMD_SHOW_DETAILS));
		if (!SystemTools.isMac()) {
			SWTStageTools.createMenuItem(menu, actionRegistry.lookupAction(CMD_VALIDATE));
		}
		menu.setVisible(true);
	}

	/**
	 * Registers this object as the application's status presentation. The cast goes through Object
	 * so it compiles whatever type Application.get declares, and it throws a ClassCastException at
	 * run time if the application is not a CommonApplication.
	 */
	protected void updateGUI() {
		((CommonApplication) (Object) Application.get()).setStatus(this);
	}

	protected void validate() {
		// Runs validation with both flags set; when the listener receives its event, opening the
		// dialog is handed to Toolkit.invokeNow instead of being done directly inside the
		// listener.
		ApplicationStateValidatorTools.validate(true, true, new INotificationListener() {
			public void handleEvent(Event event) {
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						openStateDialog();
					}
				});
			}
		});
	}

	/**
	 * Routes both context-menu commands back to the enclosing object by their id.
	 */
	private class StateAction extends Action {

		public StateAction(String id) {
			super(id, ApplicationStatusObject.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			// Both known ids are always enabled; a null or unknown id is disabled.
			String id = getId();
			if (id == null) {
				return false;
			}
			if (id.equals(CMD_SHOW_DETAILS)) {
				return true;
			}
			if (id.equals(CMD_VALIDATE)) {
				return true;
			}
			return false;
		}

		@Override
		public Object perform(IFunctorCall call) {
			String id = getId();
			if (id == null) {
				return null;
			}
			// Unknown ids do nothing, and perform returns null in every case.
			if (id.equals(CMD_SHOW_DETAILS)) {
				openStateDialog();
			}
			else if (id.equals(CMD_VALIDATE)) {
				validate();
			}
			return null;
		}
	}

}
