package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationAspect;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the validation detail nodes. The node's messages and icon follow its state (valid,
 * invalid, unknown, undefined); a valid state with warnings below is shown as warning. By default
 * the children are the nodes of the state's aspects.
 */
public abstract class StateNode implements IStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Computed on first use and kept; later changes to the state or the nodes below are not seen.
	 */
	private Boolean warning;

	private final String name;

	private final IValidationState state;

	protected StateNode(IValidationState state) {
		this(null, state);
	}

	protected StateNode(String name, IValidationState state) {
		this.name = name;
		this.state = state;
	}

	@Override
	public void accept(MessageCollector collector) {
		collector.visit(this);
	}

	/**
	 * Add the node for <code>childState</code> (if not <code>null</code>) to
	 * <code>children</code>.
	 */
	protected void addChild(List<IStateNode> children, IStateNode child) {
		// Null is ignored, so callers can pass the result of a lookup that may find nothing.
		if (child != null) {
			children.add(child);
		}
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new CommonStateControl(parent, this);
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = new ArrayList<IStateNode>();
		// A null state or aspect list gives an empty list. Each call builds a new list, which
		// subclasses may extend.
		if (getState() == null || getState().getAspects() == null) {
			return children;
		}
		for (IValidationAspect aspect : getState().getAspects()) {
			// Aspects without a state get no node; the aspect's name becomes the node name.
			if (aspect.getState() != null) {
				children.add(StateNodeTools.createNode(aspect.getState(), aspect.getName()));
			}
		}
		return children;
	}

	/**
	 * The name used when none was given.
	 */
	protected String getDefaultName() {
		return Msg.getString("StateNode.DefaultName"); //$NON-NLS-1$
	}

	@Override
	public String getDisplayMessage() {
		String primary = getPrimaryMessage();
		// isWarning is only true for valid states, so only the valid message gets the warning
		// wording.
		if (isWarning()) {
			return Msg.getString("StateNode.MessageWithWarnings", primary); //$NON-NLS-1$
		}
		return primary;
	}

	@Override
	public String getIconName() {
		IValidationState s = getState();
		// Order matters: undefined is tested before valid, valid before unknown, and anything else
		// counts as invalid. getPrimaryMessage follows the same order.
		if (s == null || s.isUndefined()) {
			return getIconUndefined();
		}
		if (s.isValid()) {
			return isWarning() ? getIconWarning() : getIconValid();
		}
		if (s.isUnknown()) {
			return getIconUnknown();
		}
		return getIconInvalid();
	}

	protected String getIconInvalid() {
		return "icons/quill-no"; //$NON-NLS-1$
	}

	protected String getIconUndefined() {
		return "icons/quill"; //$NON-NLS-1$
	}

	protected String getIconUnknown() {
		return "icons/quill-unknown"; //$NON-NLS-1$
	}

	protected String getIconValid() {
		return "icons/quill-ok"; //$NON-NLS-1$
	}

	protected String getIconWarning() {
		return "icons/quill-maybe"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getName() {
		// Resolved on every call, so a subclass's default name can follow its state.
		return name == null ? getDefaultName() : name;
	}

	protected String getPrimaryInvalidMessage() {
		return Msg.getString("StateNode.MessageInvalid", getName()); //$NON-NLS-1$
	}

	@Override
	public String getPrimaryMessage() {
		IValidationState s = getState();
		if (s == null || s.isUndefined()) {
			return getPrimaryUndefinedMessage();
		}
		if (s.isValid()) {
			return getPrimaryValidMessage();
		}
		if (s.isUnknown()) {
			return getPrimaryUnknownMessage();
		}
		return getPrimaryInvalidMessage();
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("StateNode.MessageUndefined", getName()); //$NON-NLS-1$
	}

	protected String getPrimaryUnknownMessage() {
		return Msg.getString("StateNode.MessageUnknown", getName()); //$NON-NLS-1$
	}

	protected String getPrimaryValidMessage() {
		return Msg.getString("StateNode.MessageValid", getName()); //$NON-NLS-1$
	}

	@Override
	public IValidationState getState() {
		return state;
	}

	/**
	 * A valid state is a warning when this node or any node below carries a warning message or is
	 * not valid itself.
	 */
	@Override
	public boolean isWarning() {
		if (warning == null) {
			warning = Boolean.valueOf(computeWarning());
		}
		return warning.booleanValue();
	}

	protected boolean computeWarning() {
		IValidationState s = getState();
		if (s == null || !s.isValid()) {
			return false;
		}
		// A fresh collector each time. The state range stays at the default 0 to 2, so every node
		// below is searched. The message range 0 to 1 counts errors and warnings but not infos.
		MessageCollector collector = new MessageCollector();
		collector.setMinMessageSeverity(IValidationMessage.SEVERITY_ERROR);
		collector.setMaxMessageSeverity(IValidationMessage.SEVERITY_WARNING);
		accept(collector);
		return !collector.getMessages().isEmpty();
	}

	@Override
	public String toString() {
		return getLabel() + ": " + getPrimaryMessage(); //$NON-NLS-1$
	}
}
