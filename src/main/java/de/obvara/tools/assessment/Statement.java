/*
 * Base of the statement tree: it stores presentation text, a subject, optional fix actions,
 * attributes and a parent link. Presentation values are copied once from an IPresentationSupport
 * subject at construction, and setters can then overwrite them. Fix actions are wrapped so that
 * performing one passes this statement as the named statement argument. The action's id is then
 * recorded at the root of the tree, where isFixed and the icon choice read it. Subject and
 * performed-action lookups climb parent links, so they depend on the tree being linked first.
 */
package de.obvara.tools.assessment;

import de.obvara.tools.action.ActionForwarder;
import de.obvara.tools.action.IAction;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Statement implements IStatement, IPresentationSupport, IAttributeSupport {

	private static final Attribute ATTR_VISIBLE = new Attribute("visible");
	/**
	 * Holds null for no actions, a single IAction, or a List once a second action is added;
	 * getActions hides this difference.
	 */
	private Object actions = null;

	/**
	 * Shares the immutable empty set until the first record. Identity comparison against it tells
	 * the two states apart, and it must be replaced before anything is added.
	 */
	private Set performedActions = Collections.EMPTY_SET;

	private AttributeMap attributes;

	private IStatement parent;

	private Object subject;

	private String label;

	private String tip;

	private String description;

	private String iconName;

	private Object detail;

	public Statement(Object subject) {
		this.subject = subject;
		if (subject instanceof IPresentationSupport) {
			IPresentationSupport presentationSubject = (IPresentationSupport) subject;
			label = presentationSubject.getLabel();
			tip = presentationSubject.getTip();
			description = presentationSubject.getDescription();
			iconName = presentationSubject.getIconName();
		}
	}

	public IAction addAction(IAction action) {
		ActionForwarder forwarder = new ActionForwarder(action) {
			@Override
			public Object perform(IFunctorCall call) throws FunctorException {
				// The statement argument passed on is the enclosing Statement.
				Args args = Args.createNamed(Statement.ARGNAME_STATEMENT, Statement.this);
				FunctorCall callAction = new FunctorCall(this, args);
				// An exception from the wrapped action is reported and turned into a null result,
				// and the action is then not recorded as performed.
				try {
					Object result = getAction().perform(callAction);
					Statement.this.addPerformedAction(this);
					return result;
				} catch (Exception e) {
					Reporter.get().reportError("Fix failed", e.getMessage(), e, 0);
					return null;
				}
			}
		};
		if (actions == null) {
			actions = forwarder;
		} else if (actions instanceof IAction) {
			// When the single action becomes a list, the earlier action stays first, so actions
			// keep the order in which they were added.
			IAction currentAction = (IAction) actions;
			actions = new ArrayList();
			((List) actions).add(currentAction);
			((List) actions).add(forwarder);
		} else {
			((List) actions).add(forwarder);
		}
		return forwarder;
	}

	@Override
	public void addPerformedAction(IAction action) {
		// Records are kept only at the root, so an action performed from any node counts for the
		// whole tree; ids are stored rather than action objects.
		if (getParent() != null) {
			getParent().addPerformedAction(action);
			return;
		}
		if (performedActions == Collections.EMPTY_SET) {
			performedActions = new HashSet();
		}
		performedActions.add(action.getId());
	}

	protected boolean basicIsFixed() {
		// At least one action or child is needed to count as fixed. An error statement with
		// neither stays unfixed, while one performed action plus one fixed child gives true.
		boolean hasPerformed = false;
		for (IAction action : (List<IAction>) getActions()) {
			hasPerformed = true;
			if (!isPerformedAction(action)) {
				return false;
			}
		}
		// A null child list, as the base returns, counts as no children.
		for (IStatement child : (List<IStatement>) (getChildren() == null ? Collections.EMPTY_LIST
				: getChildren())) {
			hasPerformed = true;
			if (!child.isFixed()) {
				return false;
			}
		}
		return hasPerformed;
	}

	@Override
	public List getActions() {
		if (actions == null) {
			return Collections.EMPTY_LIST;
		}
		if (actions instanceof IAction) {
			return ListTools.with(actions);
		}
		// A copy, so callers cannot change the stored actions.
		return new ArrayList((List<?>) actions);
	}

	@Override
	public final Object getAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.getAttribute(key);
	}

	@Override
	public List getChildren() {
		return null;
	}

	@Override
	public String getDescription() {
		if (description != null) {
			return description;
		}
		return getTip();
	}

	/**
	 * @see IStatement#getDetail()
	 */
	@Override
	public Object getDetail() {
		return detail;
	}

	@Override
	public String getIconName() {
		if (iconName != null) {
			return iconName;
		}
		List allFixes = StatementTools.getAllActions(this);
		// Icon choice runs from most to least specific: an explicitly set icon, then fixed errors,
		// then fixable errors, then plain severities; NONE gets no icon.
		if (isFixed() && (!allFixes.isEmpty()) && getSeverity().isError()) {
			return "icons/statement_fixed";
		}
		if ((!allFixes.isEmpty()) && getSeverity().isError()) {
			return "icons/statement_error_fixable";
		}
		if (getSeverity().isError()) {
			return "icons/statement_error";
		}
		if (getSeverity().isWarning()) {
			return "icons/statement_warning";
		}
		if (getSeverity().isInformation()) {
			return "icons/statement_information";
		}
		if (getSeverity().isOK()) {
			return "icons/statement_ok";
		}
		if (getSeverity().isUnderConstruction()) {
			return "icons/statement_underconstruction";
		}
		return null;
	}

	@Override
	public String getLabel() {
		if (label != null) {
			return label;
		}
		return null;
	}

	@Override
	public IStatement getParent() {
		return parent;
	}

	@Override
	public Object getSubject() {
		// A missing subject is taken from the nearest ancestor that has one.
		if (subject == null && getParent() != null) {
			return getParent().getSubject();
		}
		return subject;
	}

	@Override
	public String getTip() {
		if (tip != null) {
			return tip;
		}
		return getLabel();
	}

	@Override
	public boolean isFixable() {
		// Statements that need no fix count as fixable; an error counts only when some action is
		// available for it.
		if (!needsFix()) {
			return true;
		}
		if (StatementTools.getAllActions(this).size() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isFixed() {
		// Only errors can be unfixed; any other severity counts as fixed.
		if (!getSeverity().isError()) {
			return true;
		}
		return basicIsFixed();
	}

	@Override
	public boolean isPerformedAction(IAction action) {
		// Delegates to the root, matching where addPerformedAction stores ids, so two actions
		// sharing an id count as one.
		if (getParent() != null) {
			return getParent().isPerformedAction(action);
		}
		if (performedActions == Collections.EMPTY_SET) {
			return false;
		}
		return performedActions.contains(action.getId());
	}

	public boolean isVisible() {
		// Visible unless explicitly set to false, so an unset attribute means visible. setVisible
		// autoboxes to the shared Boolean.FALSE instance that this identity test expects.
		return getAttribute(ATTR_VISIBLE) != Boolean.FALSE;
	}

	@Override
	public boolean needsFix() {
		if (getSeverity().isError()) {
			return true;
		}
		return false;
	}

	public final Object removeAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.removeAttribute(key);
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		if (attributes == null) {
			// The map is created on first set; reads and removals before that return null without
			// creating it.
			attributes = new AttributeMap(1);
		}
		return attributes.setAttribute(key, value);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetail(Object detail) {
		this.detail = detail;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setParent(IStatement parent) {
		this.parent = parent;
	}

	@Override
	public void setSubject(Object subject) {
		this.subject = subject;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setVisible(boolean visible) {
		setAttribute(ATTR_VISIBLE, visible);
	}

}
