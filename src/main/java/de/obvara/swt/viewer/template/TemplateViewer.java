/*
 * Edits a template as an ordered list of TaggedStringNode items, shown in a one-column table
 * without a header; items can be added, edited and moved up or down. Pressing the add button pops
 * up a menu that is rebuilt on every press from a palette tree of containers and expressions. It
 * is followed by optional entries for a custom expression, a space, a newline and a free literal,
 * each controlled by an allow flag. Menu choices append nodes through elementAdd, and edits go
 * through an InputDialog. getStringValue joins each node's toTemplate output, while setStringValue
 * parses a string back into nodes with TaggedStringParser.
 */
package de.obvara.swt.viewer.template;

import de.obvara.swt.dialog.InputDialog;
import de.obvara.swt.viewer.common.AbstractObjectListViewer;
import de.obvara.tools.expression.TaggedStringExpression;
import de.obvara.tools.expression.TaggedStringLiteral;
import de.obvara.tools.expression.TaggedStringNode;
import de.obvara.tools.expression.TaggedStringParser;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.CollectionRelationHandler;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;
import de.obvara.tools.template.model.TaggedStringPaletteNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A viewer for the interactive assembly of a {@link TaggedStringExpression}. Different functions can be added to the
 * output by mean of the context menu. 
 * 
 */
public class TemplateViewer extends AbstractObjectListViewer<List<TaggedStringNode>> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * One listener shared by all palette menu items; it recovers the palette expression from the
	 * clicked item's data. It is created in initMemberVariables, so it exists before any menu item
	 * is built.
	 */
	private SelectionListener listenTextVariableSelected;
	
	/**
	 * Built lazily by getVariableSet. Because the menu is rebuilt on each popup, a set installed
	 * through setVariableSet shows up at the next popup.
	 */
	private TaggedStringPaletteContainer variableSet;

	/**
	 * These allow flags are read each time createMenu runs, so changes take effect at the next
	 * popup.
	 */
	private boolean allowCustomVariable = true;

	private boolean allowSpace = true;

	private boolean allowNewline = true;

	private boolean allowLiteral = true;

	public TemplateViewer(Composite parent, int style) {
		this(parent, style, 15);
	}

	public TemplateViewer(Composite parent, int style,
			int elementOperations) {
		super(parent, style, elementOperations);
	}

	/**
	 * Builds a new popup menu on the shell. Palette entries come first, then a separator and the
	 * custom-expression item if allowed, then a separator and the space, newline and literal items
	 * that are enabled.
	 */
	protected Menu createMenu() {
		Menu menu = new Menu(getControl().getShell(), SWT.POP_UP);
		populateMenu(menu, getVariableSet());
		if (isAllowCustomVariable()) {
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(Msg.getString("TemplateViewer.MenuAddVariableLabel", new Object[0]));
			mi.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementAddTextVariable();
				}
			});
		}
		new MenuItem(menu, SWT.SEPARATOR);
		if (isAllowSpace()) {
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(Msg.getString("TemplateViewer.MenuAddSpaceLabel", new Object[0]));
			mi.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Space and newline are added straight away as fixed literals, without a
					// dialog.
					TaggedStringLiteral astText = new TaggedStringLiteral(" ");
					elementAdd(astText);
				}
			});
		}
		if (isAllowNewline()) {
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(Msg.getString("TemplateViewer.MenuAddNewlineLabel", new Object[0]));
			mi.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					TaggedStringLiteral astText = new TaggedStringLiteral("\n");
					elementAdd(astText);
				}
			});
		}
		if (isAllowLiteral()) {
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(Msg.getString("TemplateViewer.MenuAddLiteralLabel", new Object[0]));
			mi.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementAddTextLiteral();
				}
			});
		}
		return menu;
	}

	protected Menu createMenu(Menu parentMenu,
			TaggedStringPaletteContainer container) {
		// Adds a cascade item labelled with the container's label and returns its empty submenu
		// for populateMenu to fill.
		MenuItem mi = new MenuItem(parentMenu, SWT.CASCADE);
		mi.setText(container.getLabel());
		Menu subMenu = new Menu(mi);
		mi.setMenu(subMenu);
		return subMenu;
	}

	protected MenuItem createMenuItem(Menu parentMenu,
			TaggedStringPaletteExpression taggedStringVariable) {
		// Stores the palette expression as the item's data, which is how the shared listener finds
		// it.
		MenuItem mi = new MenuItem(parentMenu, SWT.CASCADE);
		mi.setText(taggedStringVariable.getLabel());
		mi.setData(taggedStringVariable);
		mi.addSelectionListener(listenTextVariableSelected);
		return mi;
	}

	/**
	 * Builds the default palette: a root container with empty label strings holding three child
	 * containers with four expressions each. Nodes are linked only through the parent passed to
	 * their constructors; the new objects are not kept anywhere else.
	 */
	protected TaggedStringPaletteContainer createVariableSet() {
		// this looks really ugly but it shows how to use the palette
		TaggedStringPaletteContainer palette = new TaggedStringPaletteContainer(
				"", ""); //$NON-NLS-1$ //$NON-NLS-2$

		TaggedStringPaletteContainer taggedStringVar = new TaggedStringPaletteContainer(
				palette, "digestsigner.subject");
		new TaggedStringPaletteExpression(taggedStringVar,
				"digestsigner.subject.CN");
		new TaggedStringPaletteExpression(taggedStringVar,
				"digestsigner.subject.O");
		new TaggedStringPaletteExpression(taggedStringVar,
				"digestsigner.subject.OU");
		new TaggedStringPaletteExpression(taggedStringVar,
				"digestsigner.subject.C");
		taggedStringVar = new TaggedStringPaletteContainer(palette,
				"digestsigner.issuer");
		new TaggedStringPaletteExpression(taggedStringVar,
				"digestsigner.issuer.CN");
		new TaggedStringPaletteExpression(taggedStringVar,
				"digestsigner.issuer.O");
		new TaggedStringPaletteExpression(taggedStringVar,
				"digestsigner.issuer.OU");
		new TaggedStringPaletteExpression(taggedStringVar,
				"digestsigner.issuer.C");
		taggedStringVar = new TaggedStringPaletteContainer(palette, "info");
		new TaggedStringPaletteExpression(taggedStringVar, "info.Name");
		new TaggedStringPaletteExpression(taggedStringVar, "info.Reason");
		new TaggedStringPaletteExpression(taggedStringVar, "info.Location");
		new TaggedStringPaletteExpression(taggedStringVar, "info.ContactInfo");

		return palette;
	}

	@Override
	protected void elementAdd() {
		// Instead of adding an item directly, the add button opens the palette menu at its centre.
		popup(getBtnAdd());
	}

	/**
	 * Starts from an empty literal and adds it only if the dialog is confirmed, so cancelling adds
	 * nothing.
	 */
	protected void elementAddTextLiteral() {
		TaggedStringLiteral astText = new TaggedStringLiteral(""); //$NON-NLS-1$
		if (elementEditTextLiteral(astText)) {
			elementAdd(astText);
		}
	}

	protected void elementAddTextVariable() {
		TaggedStringExpression astVar = new TaggedStringExpression(""); //$NON-NLS-1$
		if (elementEditTextVariable(astVar)) {
			elementAdd(astVar);
		}
	}

	/**
	 * Copies the palette entry's expression text into a new node, so list items never share the
	 * palette object.
	 */
	protected void elementAddTextVariable(Widget button) {
		TaggedStringPaletteExpression taggedStringVariable = (TaggedStringPaletteExpression) button
				.getData();
		elementAdd(new TaggedStringExpression(taggedStringVariable
				.getExpression()));
	}

	@Override
	protected void elementDown() {
		// indexOf and remove(Object) both act on the first equal element. Example: [a,b,c] with b
		// selected gives pos 1; b is removed to give [a,c] and reinserted at 2 to give [a,c,b].
		// The last element and a selection not in the list (pos -1) are skipped.
		TaggedStringNode oldSelection = (TaggedStringNode) getSingleSelection();
		List<TaggedStringNode> l = basicGetValue();
		int pos = l.indexOf(oldSelection);
		if (pos >= 0 && pos < l.size() - 1) {
			l.remove(oldSelection);
			l.add(pos + 1, oldSelection);
			setSingleSelection(oldSelection);
			updateView();
		}
	}

	@Override
	protected Object elementEdit(Object element, boolean read) {
		TaggedStringNode astNode = (TaggedStringNode) element;
		if (astNode != null) {
			if (astNode instanceof TaggedStringLiteral) {
				elementEditTextLiteral((TaggedStringLiteral) astNode);
			} else {
				elementEditTextVariable((TaggedStringExpression) astNode);
			}
		}
		return element;
	}

	protected boolean elementEditTextLiteral(TaggedStringLiteral astText) {
		InputDialog idlg = new InputDialog(getControl().getShell(),
				Msg.getString("TemplateViewer.DialogLiteralEditTitle", new Object[0]),
				Msg.getString("TemplateViewer.DialogLiteralEditLabel", new Object[0]), null, astText
						.getText(), false);
		// Multi-line input lets a literal contain line breaks.
		idlg.setMultiline(true);
		// The text is written back only on OK; this boolean tells callers whether to add the node.
		if (idlg.open() == Window.OK) {
			astText.setText(idlg.getValue());
			return true;
		}
		return false;
	}

	protected boolean elementEditTextVariable(TaggedStringExpression astVar) {
		InputDialog idlg = new InputDialog(getControl().getShell(),
				Msg.getString("TemplateViewer.DialogVariableEditTitle", new Object[0]),
				Msg.getString("TemplateViewer.DialogVariableEditLabel", new Object[0]), null, astVar
						.getExpression(), false);
		if (idlg.open() == Window.OK) {
			astVar.setExpression(idlg.getValue());
			return true;
		}
		return false;
	}

	@Override
	protected void elementUp() {
		TaggedStringNode oldSelection = (TaggedStringNode) getSingleSelection();
		List<TaggedStringNode> l = basicGetValue();
		int pos = l.indexOf(oldSelection);
		// Example: [a,b,c] with c at pos 2 becomes [a,b] and then [a,c,b] after reinsertion at 1.
		// The first element (pos 0) and a missing one (pos -1) stay put.
		if (pos > 0) {
			l.remove(oldSelection);
			l.add(pos - 1, oldSelection);
			setSingleSelection(oldSelection);
			updateView();
		}
	}

	public String getStringValue() {
		// Concatenates each node's toTemplate output in list order with no separator, so spaces
		// and newlines appear only where literal nodes add them.
		List<TaggedStringNode> l = getValue();
		StringBuilder sb = new StringBuilder();
		for (TaggedStringNode astNode : l) {
			sb.append(astNode.toTemplate());
		}
		return sb.toString();
	}

	/**
	 * Returns the variableSet, creating the default one if none is set.
	 * 
	 * @return The variableSet.
	 */
	public TaggedStringPaletteContainer getVariableSet() {
		if (variableSet == null) {
			variableSet = createVariableSet();
		}
		return variableSet;
	}

	
	@Override
	protected void init() {
		super.init();
		// Elements of the list value act as the table rows; a single column of width 200 shows
		// them.
		setRelationProvider(new CollectionRelationHandler());
		addColumn(" ", 200, 0);
	}

	
	@Override
	protected void initMemberVariables(Object... params) {
		super.initMemberVariables(params);
		listenTextVariableSelected = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementAddTextVariable(e.widget);
			}
		};	
	}

	/**
	 * Returns the allowCustomVariable.
	 * 
	 * @return Returns the allowCustomVariable.
	 */
	public boolean isAllowCustomVariable() {
		return allowCustomVariable;
	}

	/**
	 * Returns the allowLiteral.
	 * 
	 * @return Returns the allowLiteral.
	 */
	public boolean isAllowLiteral() {
		return allowLiteral;
	}

	/**
	 * Returns the allowNewline.
	 * 
	 * @return Returns the allowNewline.
	 */
	public boolean isAllowNewline() {
		return allowNewline;
	}

	/**
	 * Returns the allowSpace.
	 * 
	 * @return Returns the allowSpace.
	 */
	public boolean isAllowSpace() {
		return allowSpace;
	}

	@Override
	protected boolean isHeaderVisible() {
		// With the header hidden, the column title " " is never shown.
		return false;
	}

	protected void populateMenu(Menu parentMenu,
			TaggedStringPaletteContainer leaf) {
		// The raw cast treats the container's nodes as palette nodes. Containers recurse into
		// submenus, so menu depth mirrors palette depth, and nodes of any other type are skipped.
		for (TaggedStringPaletteNode node : (List<TaggedStringPaletteNode>) (List) leaf.getNodes()) {
			if (node instanceof TaggedStringPaletteContainer) {
				TaggedStringPaletteContainer container = (TaggedStringPaletteContainer) node;
				Menu subMenu = createMenu(parentMenu, container);
				populateMenu(subMenu, container);
			} else if (node instanceof TaggedStringPaletteExpression) {
				createMenuItem(parentMenu,
						(TaggedStringPaletteExpression) node);
			}
		}
	}

	protected void popup(Button widget) {
		Rectangle bounds = widget.getBounds();
		// Shifting right by one halves each size. Example: an 80x24 button gives (40,12), its
		// centre, which toDisplay turns into screen coordinates for the menu position.
		int xc = bounds.width >> 1;
		int yc = bounds.height >> 1;
		Point point = widget.toDisplay(new Point(xc, yc));
		Menu menu = createMenu();
		menu.setLocation(point.x, point.y);
		menu.setVisible(true);
	}

	/**
	 * @param allowCustomVariable
	 *            The allowCustomVariable to set.
	 */
	public void setAllowCustomVariable(boolean allowCustomVariable) {
		this.allowCustomVariable = allowCustomVariable;
	}

	/**
	 * @param allowLiteral
	 *            The allowLiteral to set.
	 */
	public void setAllowLiteral(boolean allowLiteral) {
		this.allowLiteral = allowLiteral;
	}

	/**
	 * @param allowNewline
	 *            The allowNewline to set.
	 */
	public void setAllowNewline(boolean allowNewline) {
		this.allowNewline = allowNewline;
	}

	/**
	 * @param allowSpace
	 *            The allowSpace to set.
	 */
	public void setAllowSpace(boolean allowSpace) {
		this.allowSpace = allowSpace;
	}

	public void setStringValue(String value) {
		List<TaggedStringNode> l;
		// Empty input gives an empty list. A parse IOException is dropped and also yields an empty
		// list, so malformed text clears the template.
		if (StringTools.isEmpty(value)) {
			l = new ArrayList<TaggedStringNode>();
		} else {
			TaggedStringParser parser = new TaggedStringParser();
			try {
				l = parser.parse(value);
			} catch (IOException e) {
				l = new ArrayList<TaggedStringNode>();
			}
		}
		setValue(l);
	}

	/**
	 * @param variableSet
	 *            The variableSet to set.
	 */
	public void setVariableSet(TaggedStringPaletteContainer variableSet) {
		this.variableSet = variableSet;
	}

}
