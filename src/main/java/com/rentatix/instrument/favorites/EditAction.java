/*
 * Asks the user for a file and appends it as a new node to the root of the favorites tree, then
 * refreshes the editor. The action runs only when the "newitem" id is set, the call's processor is
 * a LinkedTreeEditor and no one has switched it off.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.linkedtree.LinkedTreeEditor;
import com.rentatix.application.linkedtree.WDLinkedTreeContext;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.linkednode.FileLinkedItem;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * An editing action of the favorites ("newitem": add a file chosen by the user to the
 * favorites); it can be switched off with {@link #setEnabled(boolean)}.
 */
public class EditAction extends Action {

	public static final String CMD_NEWITEM = "newitem"; //$NON-NLS-1$

	private boolean enabled = true;

	public EditAction(WDLinkedTreeContext context, String id) {
		super(id, context);
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		// perform relies on this check before it casts the processor to LinkedTreeEditor.
		return enabled && WidgetContributionTools.getProcessor(call) instanceof LinkedTreeEditor;
	}

	@Override
	public Object perform(IFunctorCall call) {
		// An action created with any other id does nothing and returns null.
		if (!isEnabled(call) || !CMD_NEWITEM.equals(getId())) {
			return null;
		}
		LinkedTreeEditor editor = (LinkedTreeEditor) WidgetContributionTools.getProcessor(call);
		// Display.getCurrent is null off the UI thread, so the dialog opens only from the UI
		// thread.
		Display display = Display.getCurrent();
		if (display == null) {
			return null;
		}
		FileDialog dialog = new FileDialog(display.getActiveShell(), SWT.OPEN);
		String path = dialog.open();
		// A cancelled dialog returns null, and the tree is left unchanged.
		if (path == null) {
			return null;
		}
		FileLinkedItem item = new FileLinkedItem();
		item.setTarget(new File(path));
		editor.getRoot().addNode(item);
		// Without the refresh, the new node is in the model but not yet shown.
		editor.refresh();
		return null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
