/*
 * Pairs a text field that callers create in the container with a push button that inserts template
 * variable references into it. The constructor lays out a two-column grid: the container fills the
 * first column, and the button sits at the end of the second. The button stays disabled until
 * setTextVariableRoot receives a non-null palette tree. Each press builds a new menu from that
 * tree via addItems, places it below the button and shows it. Choosing an expression finds the
 * first Text in the container and inserts "${expression}" at its caret.
 */
package de.obvara.swt.viewer.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;
import de.obvara.tools.template.model.TaggedStringPaletteNode;

/**
 * Decorates a text field with a button offering template variables: the text field is made in
 * {@link #getContainer()}; choosing a variable from the button's menu inserts "${expression}" at
 * the caret.
 */
public class TextVariableDecorator extends Composite {

	private final Button button;

	private final Composite container;

	private TaggedStringPaletteNode root;

	public TextVariableDecorator(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		container = new Composite(this, SWT.NONE);
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.marginWidth = 0;
		containerLayout.marginHeight = 0;
		container.setLayout(containerLayout);
		// The container takes the spare width, while the button keeps its preferred size at the
		// end of the row.
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(this, SWT.PUSH);
		button.setText("${...}"); //$NON-NLS-1$
		button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		button.addListener(SWT.Selection, e -> showMenu());
		button.setEnabled(false);
	}

	/**
	 * Children that are containers become cascade items, each with its own submenu filled
	 * recursively; other children go straight into the current menu. A root that is a container
	 * gets no item of its own, so its children form the top level. An expression shows its label,
	 * or the raw expression when the label is null. Nodes that are neither a container nor an
	 * expression add nothing.
	 */
	protected void addItems(Menu menu, TaggedStringPaletteNode node) {
		if (node instanceof TaggedStringPaletteContainer) {
			for (TaggedStringPaletteNode child : ((TaggedStringPaletteContainer) node).getNodes()) {
				if (child instanceof TaggedStringPaletteContainer) {
					MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
					cascade.setText(child.getLabel());
					Menu sub = new Menu(menu);
					cascade.setMenu(sub);
					addItems(sub, child);
				} else {
					addItems(menu, child);
				}
			}
		} else if (node instanceof TaggedStringPaletteExpression) {
			String expression = ((TaggedStringPaletteExpression) node).getExpression();
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(node.getLabel() == null ? expression : node.getLabel());
			item.addListener(SWT.Selection, e -> insert("${" + expression + "}")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Depth-first in child order: the first Text met wins, and nested composites are searched
	 * before later siblings. Returns null when there is no Text.
	 */
	protected Text findText(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text text = findText((Composite) child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/**
	 * The composite to make the text field in.
	 */
	public Composite getContainer() {
		return container;
	}

	public TaggedStringPaletteNode getTextVariableRoot() {
		return root;
	}

	protected void insert(String string) {
		Text text = findText(container);
		// Does nothing when the field is missing, disposed or read-only; after inserting, focus
		// goes back to the field.
		if (text != null && !text.isDisposed() && text.getEditable()) {
			text.insert(string);
			text.setFocus();
		}
	}

	public void setTextVariableRoot(TaggedStringPaletteNode root) {
		this.root = root;
		button.setEnabled(root != null);
	}

	protected void showMenu() {
		if (root == null) {
			return;
		}
		// A menu is built on each press, so it reflects the current root.
		Menu menu = new Menu(button);
		addItems(menu, root);
		Rectangle bounds = button.getBounds();
		// The button's bounds are relative to its parent, so the parent converts the bottom-left
		// corner to display coordinates, which puts the menu just below the button.
		Point point = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(point);
		menu.setVisible(true);
	}
}
