/*
 * Registers two actions on the selected linked node, open and delete, for LinkedTreeEditor
 * contexts only. It places them in the popup menu as one group with a separator and also binds
 * delete to the Del key. Both actions share one NodeAction class that branches on its id; the node
 * comes from the call's selection and the editor from the call's processor.
 */
package com.rentatix.application.linkedtree;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;

import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedItem;
import de.obvara.tools.linkednode.ILinkedNode;

/**
 * The actions of link tree editors: open the selected item, remove the selected node from its
 * folder.
 */
public class WDLinkedTreeContext extends CommonWidgetDefinitionsFactory {

	public static final String CMD_DELETE = "delete"; //$NON-NLS-1$

	public static final String CMD_OPEN = "open"; //$NON-NLS-1$

	/**
	 * The actions on the selected node.
	 */
	protected class NodeAction extends Action {

		public NodeAction(String id) {
			super(id, WDLinkedTreeContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			ILinkedNode node = getNode(call);
			// Open needs an item, so folders cannot be opened; delete needs a node whose parent
			// folder is set.
			if (CMD_OPEN.equals(getId())) {
				return node instanceof ILinkedItem;
			}
			return node != null && node.getParent() != null;
		}

		@Override
		public Object perform(IFunctorCall call) {
			ILinkedNode node = getNode(call);
			LinkedTreeEditor editor = getEditor(call);
			// Without a node or a LinkedTreeEditor processor nothing happens; every path returns
			// null.
			if (node == null || editor == null) {
				return null;
			}
			if (CMD_OPEN.equals(getId()) && node instanceof ILinkedItem) {
				editor.openChecked((ILinkedItem) node);
			} else if (CMD_DELETE.equals(getId())) {
				// Removal goes through the parent folder; items listed from a directory have a
				// null parent and are skipped, matching isEnabled.
				ILinkedFolder parent = node.getParent();
				if (parent != null) {
					parent.removeNode(node);
					// The editor redraws its tree asynchronously so the removed node disappears.
					editor.refresh();
				}
			}
			return null;
		}
	}

	public WDLinkedTreeContext() {
		super();
	}

	@Override
	protected void declareActions(IActionRegistry registry) {
		NodeAction open = new NodeAction(CMD_OPEN);
		// Labels come from this package's message bundle under these keys.
		open.setLabel(PACKAGE.Messages.getMessage("WDLinkedTreeContext.open")); //$NON-NLS-1$
		registry.registerAction(open);
		NodeAction delete = new NodeAction(CMD_DELETE);
		delete.setLabel(PACKAGE.Messages.getMessage("WDLinkedTreeContext.delete")); //$NON-NLS-1$
		registry.registerAction(delete);
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		// The group follows the super class's popup entries and holds open, then delete.
		builder.startGroup(null, "flat; separator"); //$NON-NLS-1$
		builder.createTrigger(CMD_OPEN);
		builder.createTrigger(CMD_DELETE);
		builder.endGroup();
	}

	@Override
	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsShortcuts(builder);
		builder.createShortcut(CMD_DELETE, "Del"); //$NON-NLS-1$
	}

	protected LinkedTreeEditor getEditor(IFunctorCall call) {
		Object processor = WidgetContributionTools.getProcessor(call);
		return processor instanceof LinkedTreeEditor ? (LinkedTreeEditor) processor : null;
	}

	protected ILinkedNode getNode(IFunctorCall call) {
		ISelection selection = WidgetContributionTools.getSelection(call);
		Object element = selection == null ? null : selection.getFirstElement();
		// Only the first selected element counts; an element that is not a node gives null, which
		// disables both actions.
		return element instanceof ILinkedNode ? (ILinkedNode) element : null;
	}

	@Override
	protected boolean supports(Object context, Object type) {
		// Any other context is declined, whatever the type.
		return context instanceof LinkedTreeEditor;
	}
}
