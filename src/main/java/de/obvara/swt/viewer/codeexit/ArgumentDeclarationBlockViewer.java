/*
 * Shows the elements of a declaration block as rows of a single-selection table and lets the user
 * add, edit and remove argument declarations. Each row keeps its element as item data, and
 * getSelected reads it back to drive editing, removal and button enablement. Changes are made only
 * when the value is a DeclarationBlock, and only after the ArgumentDeclarationDialog is closed
 * with OK. After each change the view is rebuilt and valueChanged is called.
 */
package de.obvara.swt.viewer.codeexit;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import de.obvara.swt.dialog.ArgumentDeclarationDialog;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.message.IMessageBundle;

/**
 * Shows the argument declarations of a declaration block in a table and adds, edits and removes
 * them (edited in an {@link ArgumentDeclarationDialog}).
 */
public class ArgumentDeclarationBlockViewer extends Viewer<IDeclarationBlock> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button addButton;

	private Button editButton;

	private Button removeButton;

	private Table table;

	public ArgumentDeclarationBlockViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Rebuilds every row from the block. Example: a declaration named "count" with no modifiers,
	 * no default functor and default value 5 gives the row {"count", "", "5"}. A null block leaves
	 * the table empty and returns before the buttons are updated.
	 */
	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		table.removeAll();
		IDeclarationBlock block = basicGetValue();
		if (block == null) {
			return;
		}
		for (IDeclarationElement element : block.getDeclarationElements()) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(element);
			if (element instanceof ArgumentDeclaration) {
				ArgumentDeclaration declaration = (ArgumentDeclaration) element;
				Object value = null;
				// A default value is shown only when no default functor is set. A failing
				// getDefaultValue(null) shows as an empty cell.
				if (declaration.getDefaultFunctor() == null) {
					try {
						value = declaration.getDefaultValue(null);
					} catch (Exception e) {
						value = null;
					}
				}
				String modifiers = declaration.getModifierString();
				item.setText(new String[] { declaration.getName(), modifiers == null ? "" : modifiers, //$NON-NLS-1$
						value == null ? "" : String.valueOf(value) }); //$NON-NLS-1$
			} else {
				// Elements other than argument declarations are shown by their string form only;
				// getSelected returns null for them, so they cannot be edited or removed here.
				item.setText(new String[] { String.valueOf(element), "", "" }); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Rows are recreated, so any earlier selection is gone and edit and remove are disabled
		// again.
		updateButtons();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		composite.setLayout(new GridLayout(2, false));
		table = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		String[] titles = { Msg.getString("ArgumentDeclarationBlockViewer.name"), //$NON-NLS-1$
				Msg.getString("ArgumentDeclarationBlockViewer.modifiers"), //$NON-NLS-1$
				Msg.getString("ArgumentDeclarationBlockViewer.default") }; //$NON-NLS-1$
		for (String title : titles) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(title);
			column.setWidth(120);
		}
		// Selecting a row only refreshes the buttons; a default selection (double-click or Enter)
		// opens the editor as the edit button does.
		table.addListener(SWT.Selection, e -> updateButtons());
		table.addListener(SWT.DefaultSelection, e -> onEdit());
		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		addButton = createButton(buttons, Msg.getString("ArgumentDeclarationBlockViewer.add")); //$NON-NLS-1$
		addButton.addListener(SWT.Selection, e -> onAdd());
		editButton = createButton(buttons, Msg.getString("ArgumentDeclarationBlockViewer.edit")); //$NON-NLS-1$
		editButton.addListener(SWT.Selection, e -> onEdit());
		removeButton = createButton(buttons, Msg.getString("ArgumentDeclarationBlockViewer.remove")); //$NON-NLS-1$
		removeButton.addListener(SWT.Selection, e -> onRemove());
		return composite;
	}

	private Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return button;
	}

	/**
	 * Returns null when no row is selected or when the selected row holds an element that is not
	 * an ArgumentDeclaration.
	 */
	protected ArgumentDeclaration getSelected() {
		int index = table.getSelectionIndex();
		if (index < 0) {
			return null;
		}
		Object data = table.getItem(index).getData();
		return data instanceof ArgumentDeclaration ? (ArgumentDeclaration) data : null;
	}

	protected void onAdd() {
		IDeclarationBlock block = basicGetValue();
		// Blocks that are not DeclarationBlocks cannot take new elements here, so adding does
		// nothing for them.
		if (!(block instanceof DeclarationBlock)) {
			return;
		}
		// Starts with an empty name, a String type and the block's declaration context; it becomes
		// part of the block only if the dialog ends with OK.
		ArgumentDeclaration declaration = new ArgumentDeclaration(((DeclarationBlock) block).getDeclarationContext(), "", null, "", //$NON-NLS-1$ //$NON-NLS-2$
				String.class);
		ArgumentDeclarationDialog dialog = new ArgumentDeclarationDialog(getControl().getShell(), declaration);
		if (dialog.open() == Window.OK) {
			((DeclarationBlock) block).addDeclarationElement(declaration);
			updateView();
			valueChanged();
		}
	}

	protected void onEdit() {
		ArgumentDeclaration selected = getSelected();
		if (selected == null) {
			return;
		}
		// The dialog edits a copy, so cancelling leaves the selected declaration unchanged.
		ArgumentDeclaration copy = selected.copy();
		ArgumentDeclarationDialog dialog = new ArgumentDeclarationDialog(getControl().getShell(), copy);
		if (dialog.open() == Window.OK && basicGetValue() instanceof DeclarationBlock) {
			DeclarationBlock block = (DeclarationBlock) basicGetValue();
			// the edited copy takes the place of the selected element
			IDeclarationElement[] elements = block.getDeclarationElements();
			// The block is emptied and refilled in the old order, so the edited copy keeps the
			// position of the original. The elements are read before clear() so that the loop has
			// them to put back.
			block.clear();
			for (IDeclarationElement element : elements) {
				// The match is by identity, so only the selected instance is swapped, even if
				// another element is equal to it.
				block.addDeclarationElement(element == selected ? copy : element);
			}
			updateView();
			valueChanged();
		}
	}

	protected void onRemove() {
		ArgumentDeclaration selected = getSelected();
		if (selected != null && basicGetValue() instanceof DeclarationBlock) {
			((DeclarationBlock) basicGetValue()).removeDeclarationElement(selected);
			updateView();
			valueChanged();
		}
	}

	@Override
	protected void updateEnablement() {
		if (table != null) {
			table.setEnabled(isEnabled());
			updateButtons();
		}
	}

	protected void updateButtons() {
		// Adding needs a DeclarationBlock value and an enabled viewer; edit and remove also need a
		// selected argument declaration.
		boolean editable = isEnabled() && basicGetValue() instanceof DeclarationBlock;
		addButton.setEnabled(editable);
		editButton.setEnabled(editable && getSelected() != null);
		removeButton.setEnabled(editable && getSelected() != null);
	}
}
