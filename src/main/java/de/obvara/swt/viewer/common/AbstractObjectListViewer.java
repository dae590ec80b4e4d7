/*
 * Shows the objects related to a value in a single-selection table, with a column of action
 * buttons beside it. The viewer's value becomes the table input, and StandardContentProvider asks
 * the relation handler for its elements. Each element is armed with an item listener, and the
 * input itself gets a value listener, so changes reported by either refresh the table on the UI
 * thread. Buttons, double-click and keys lead to elementAdd, elementCopy, elementEdit and
 * elementDelete, which change the value through the relation handler's insert, update and remove
 * and then refresh. Subclasses supply new elements, copies, the edit step and moving through the
 * hook methods; without a relation handler the table stays empty and the edit operations do
 * nothing.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.action.IAction;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

public abstract class AbstractObjectListViewer<T> extends Viewer<T> {

	/**
	 * Renders one column: with a null name the row element itself is shown, otherwise the named
	 * property is read from it via ObjectTools.get; the text and image flags pick which of label
	 * and icon appear.
	 */
	private class StandardColumnLabelProvider extends ColumnLabelProvider {

		private boolean image = false;
		private String name;
		private boolean text = true;

		public StandardColumnLabelProvider() {
			super();
			this.name = null;
		}

		public StandardColumnLabelProvider(String name, boolean text,
				boolean image) {
			super();
			this.name = name;
			this.text = text;
			this.image = image;
		}

		/**
		 * Resolves an icon: an IPresentationSupport supplies its icon name, loaded with its own
		 * class loader when it is also an IClassLoaderSupport; a String is taken as the icon name
		 * itself; anything else has no icon.
		 */
		protected Image getIconName(Object value) {
			if (value instanceof IPresentationSupport) {
				String iconName = ((IPresentationSupport) value).getIconName();
				if (iconName == null) {
					return null;
				}
				ClassLoader classLoader = null;
				if (value instanceof IClassLoaderSupport) {
					classLoader = ((IClassLoaderSupport) value).getClassLoader();
				}
				return SWTTools.getImage(iconName, value.getClass(),
						classLoader, EnumIconSize.SMALL, getControl()
								.getDisplay(), true);
			} else if (value instanceof String) {
				return SWTTools.getImage((String) value, value.getClass(),
						null, EnumIconSize.SMALL, getControl().getDisplay(),
						true);
			}
			return null;
		}

		@Override
		public Image getImage(Object element) {
			if (!image) {
				return null;
			}
			if (name == null) {
				return getIconName(element);
			}
			// A property that cannot be read leaves the cell without an icon instead of failing
			// the table paint.
			try {
				Object value = ObjectTools.get(element, name);
				return getIconName(value);
			} catch (Exception ex) {
				return null;
			}
		}

		/**
		 * A null value shows as an empty cell, presentation objects use their own label, and
		 * everything else goes through StringTools.safeString.
		 */
		protected String getLabel(Object value) {
			String label;
			if (value == null) {
				label = ""; //$NON-NLS-1$
			} else if (value instanceof IPresentationSupport) {
				label = ((IPresentationSupport) value).getLabel();
			} else {
				label = StringTools.safeString(value);
			}
			// Drops mnemonic ampersands: "&Save" becomes "Save" and "a&&b" becomes "a&b", while an
			// ampersand followed by whitespace or ending the label is kept.
			return label.replaceAll("&([^\\s])", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public String getText(Object element) {
			if (!text) {
				return null;
			}
			if (name == null) {
				return getLabel(element);
			}
			try {
				Object value = ObjectTools.get(element, name);
				return getLabel(value);
			} catch (Exception ex) {
				// A failed property read shows a localized error text naming the property in the
				// cell, so one bad column does not break the whole row.
				return Msg.getString(
						"AbstractObjectListViewer.errorPropertyNotAvailable", //$NON-NLS-1$
						name);
			}
		}

	}

	/**
	 * Supplies the rows and keeps listener registration in step with them: each call to
	 * getElements first detaches all previously armed rows, then arms exactly the rows it returns.
	 */
	private class StandardContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Disarming first means rows that left the list lose their item listener even when the
			// new list is empty.
			disarmItems();
			if (inputElement == null) {
				return new Object[0];
			}
			if (getRelationProvider() == null) {
				return new Object[0];
			}
			Object[] elements = getRelationProvider().get(inputElement);
			for (Object element : elements) {
				armItem(element);
			}
			return elements;
		}

		/**
		 * Moves the value listener from the old input to the new one, so an attribute change on
		 * the owning value triggers onValueChange.
		 */
		@Override
		public void inputChanged(org.eclipse.jface.viewers.Viewer viewer,
				Object oldInput, Object newInput) {
			if (oldInput instanceof INotificationSupport) {
				((INotificationSupport) oldInput).removeNotificationListener(
						AttributeChangedEvent.ID, listenValueChange);
			}
			if (newInput instanceof INotificationSupport) {
				((INotificationSupport) newInput).addNotificationListener(
						AttributeChangedEvent.ID, listenValueChange);
			}

		}

	}

	/**
	 * Bit flags selecting which buttons createButtons builds; they are combined with OR, e.g.
	 * EDITABLE | DELETEABLE | INSERTABLE = 1 | 2 | 4 = 7.
	 */
	public static final int NONE = 0;
	public static final int EDITABLE = 1 << 0;
	public static final int DELETEABLE = 1 << 1;
	public static final int INSERTABLE = 1 << 2;
	public static final int SORTABLE = 1 << 3;
	public static final int COPYABLE = 1 << 4;

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private Button btnAdd;
	private Button btnEdit;
	private Button btnDelete;
	private Button btnUp;
	private Button btnDown;
	private Button btnCopy;

	private Table tableControl;
	private TableViewer tableViewer;
	private IRelationHandler relationProvider;
	private int buttonFlags;
	private Composite panel;
	private List<Button> buttons;
	private boolean buttonShowImage;
	private boolean buttonShowText;
	private Composite buttonsComposite;
	/**
	 * Rows currently carrying listenItemChange, kept so disarmItems can detach them again.
	 */
	private Set<Object> armed;
	private INotificationListener<AttributeChangedEvent> listenItemChange;
	private INotificationListener<AttributeChangedEvent> listenValueChange;

	/**
	 * Default flags 7 give Add, Edit and Delete buttons but no Copy, Up or Down.
	 */
	protected AbstractObjectListViewer(Composite parent, int style) {
		this(parent, style, EDITABLE | DELETEABLE | INSERTABLE);
	}

	/**
	 * initMemberVariables reads the flags back as its first argument, so they must be an Integer
	 * there.
	 */
	protected AbstractObjectListViewer(Composite parent, int style,
			int buttonFlags) {
		super(parent, style, buttonFlags);
	}

	/**
	 * Appends a button for an action after the standard ones, performing it with a no-argument
	 * call on click; it needs the buttons composite, so it is only usable once createControl has
	 * run.
	 */
	public Button addButton(IAction action) {
		return createButton(action.getLabel(), action.getTip(),
				action.getIconName(), new SelectionListener() {
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}

					@Override
					public void widgetSelected(SelectionEvent e) {
						try {
							action.perform(FunctorCall.noargs(null));
						} catch (FunctorException e1) {
						}
					}
				});
	}

	/**
	 * The label provider has no property name, so cells show the row element's own label and icon.
	 */
	public TableViewerColumn addColumn(String header, int width, int style) {
		TableViewerColumn viewerColumn = new TableViewerColumn(getTableViewer(),
				style);
		viewerColumn.getColumn().setText(header);
		viewerColumn.getColumn().setResizable(true);
		viewerColumn.getColumn().setWidth(width);
		// no property name, the whole element is shown
		viewerColumn.setLabelProvider(new StandardColumnLabelProvider());
		return viewerColumn;
	}

	public TableViewerColumn addColumn(String header, String propertyName,
			int width, int style) {
		TableViewerColumn viewerColumn = new TableViewerColumn(getTableViewer(),
				style);
		viewerColumn.getColumn().setText(header);
		viewerColumn.getColumn().setResizable(true);
		viewerColumn.getColumn().setWidth(width);
		// Cells show both the property's label and its icon.
		viewerColumn.setLabelProvider(new StandardColumnLabelProvider(
				propertyName, true, true));
		return viewerColumn;
	}

	public TableViewerColumn addColumnImage(String header,
			String propertyName, int width, int style) {
		TableViewerColumn viewerColumn = new TableViewerColumn(getTableViewer(),
				style);
		viewerColumn.getColumn().setText(header);
		viewerColumn.getColumn().setResizable(true);
		viewerColumn.getColumn().setWidth(width);
		// Cells show only the property's icon.
		viewerColumn.setLabelProvider(new StandardColumnLabelProvider(
				propertyName, false, true));
		return viewerColumn;
	}

	public TableViewerColumn addColumnText(String header,
			String propertyName, int width, int style) {
		TableViewerColumn viewerColumn = new TableViewerColumn(getTableViewer(),
				style);
		viewerColumn.getColumn().setText(header);
		viewerColumn.getColumn().setResizable(true);
		viewerColumn.getColumn().setWidth(width);
		// Cells show only the property's label.
		viewerColumn.setLabelProvider(new StandardColumnLabelProvider(
				propertyName, true, false));
		return viewerColumn;
	}

	/**
	 * Registers the item listener so changes to this row refresh just that row, and records it in
	 * armed for later removal.
	 */
	protected void armItem(Object item) {
		if (item instanceof INotificationSupport) {
			((INotificationSupport) item).addNotificationListener(
					AttributeChangedEvent.ID, listenItemChange);
		}
		armed.add(item);
	}

	/**
	 * Setting the input makes JFace call inputChanged and getElements, which re-arms the rows;
	 * button enablement is then resynced because the new rows may no longer contain the old
	 * selection.
	 */
	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		tableViewer.setInput(basicGetValue());
		onSelectionChanged();
	}

	/**
	 * The show-text and show-image settings are read when each button is built, so they must be
	 * set before createControl; by default buttons get an icon and a tooltip but no text.
	 */
	protected Button createButton(String text, String toolTip, String iconName,
			SelectionListener listener) {
		Button button = new Button(buttonsComposite, SWT.NONE);
		buttons.add(button);
		if (isButtonShowText()) {
			button.setText(text);
		}
		if (isButtonShowImage()) {
			button.setImage(SWTTools.getImage(iconName, getClass(), null,
					EnumIconSize.SMALL, panel.getDisplay(), true));
		}
		button.setToolTipText(toolTip);
		button.addSelectionListener(listener);
		return button;
	}

	/**
	 * Builds the vertical button column in the order Add, Copy, Edit, Delete, Up, Down; buttons
	 * whose flag is off stay null, which setButtonEnablement and updateButtons tolerate.
	 */
	protected void createButtons() {
		buttonsComposite = new Composite(panel, SWT.NONE);
		RowLayout buttonsComposite_Layout = new RowLayout(SWT.VERTICAL);
		SWTTools.configureLayout(buttonsComposite_Layout, false);
		buttonsComposite.setLayout(buttonsComposite_Layout);
		buttonsComposite.setLayoutData(new GridData(SWT.NONE, SWT.BEGINNING,
				false, false));
		buttons = new ArrayList<Button>();

		if (isInsertable()) {
			btnAdd = createButton(
					Msg.getString("AbstractObjectListViewer.btnAdd.label"), //$NON-NLS-1$
					Msg.getString("AbstractObjectListViewer.btnAdd.tip"), //$NON-NLS-1$
					"icons/object_viewer_add", //$NON-NLS-1$
					new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							elementAdd();
						}
					});
		}
		if (isCopyable()) {
			btnCopy = createButton(
					Msg.getString("AbstractObjectListViewer.btnCopy.label"), //$NON-NLS-1$
					Msg.getString("AbstractObjectListViewer.btnCopy.tip"), //$NON-NLS-1$
					"icons/object_viewer_copy", //$NON-NLS-1$
					new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							elementCopy();
						}
					});
		}
		if (isEditable()) {
			btnEdit = createButton(
					Msg.getString("AbstractObjectListViewer.btnEdit.label"), //$NON-NLS-1$
					Msg.getString("AbstractObjectListViewer.btnEdit.tip"), //$NON-NLS-1$
					"icons/object_viewer_edit", //$NON-NLS-1$
					new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							elementEdit();
						}
					});
		}

		if (isDeleteable()) {
			btnDelete = createButton(
					Msg.getString("AbstractObjectListViewer.btnDelete.label"), //$NON-NLS-1$
					Msg.getString("AbstractObjectListViewer.btnDelete.tip"), //$NON-NLS-1$
					"icons/object_viewer_delete", new SelectionAdapter() { //$NON-NLS-1$
						@Override
						public void widgetSelected(SelectionEvent e) {
							elementDelete();
						}
					});
		}
		// SORTABLE creates both the Up and the Down button.
		if (isSortable()) {
			btnUp = createButton(
					Msg.getString("AbstractObjectListViewer.btnUp.label"), //$NON-NLS-1$
					Msg.getString("AbstractObjectListViewer.btnUp.tip"), //$NON-NLS-1$
					"icons/object_viewer_up", new SelectionAdapter() { //$NON-NLS-1$
						@Override
						public void widgetSelected(SelectionEvent e) {
							elementUp();
						}
					});
			btnDown = createButton(
					Msg.getString("AbstractObjectListViewer.btnDown.label"), //$NON-NLS-1$
					Msg.getString("AbstractObjectListViewer.btnDown.tip"), //$NON-NLS-1$
					"icons/object_viewer_down", new SelectionAdapter() { //$NON-NLS-1$
						@Override
						public void widgetSelected(SelectionEvent e) {
							elementDown();
						}
					});

		}

	}

	@Override
	protected Control createControl(Composite parent, int style) {
		// Two grid columns: the table fills the first, and createButtons adds the button column as
		// the second.
		panel = new Composite(parent, style);
		GridLayoutTools.applyLayout(panel, 2, false);
		// SWT.SINGLE keeps at most one row selected, which getSingleSelection relies on when it
		// takes only the first element.
		tableControl = new Table(panel, SWT.SINGLE | SWT.FULL_SELECTION
				| SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tableControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		tableControl.setLinesVisible(true);
		tableControl.setHeaderVisible(isHeaderVisible());

		tableViewer = new TableViewer(tableControl);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged();
			}
		});

		// Double-click or other open gestures edit the selected row.
		tableViewer.addOpenListener(new IOpenListener() {

			@Override
			public void open(OpenEvent event) {
				elementEdit();
			}
		});

		tableControl.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete is matched on the typed character and Insert on the key code, since
				// Insert produces no character; doit is cleared so the table does not process the
				// key further.
				if (SWT.DEL == e.character) {
					elementDelete();
					e.doit = false;
				} else if (SWT.INSERT == e.keyCode) {
					elementAdd();
					e.doit = false;
				}
			}
		});

		tableControl.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {
				// Return edits the selected row, and clearing doit cancels the traversal so the
				// key is not passed on.
				if (SWT.TRAVERSE_RETURN == e.detail) {
					elementEdit();
					e.doit = false;
				}
			}
		});

		createButtons();

		return panel;
	}

	protected void disarmItem(Object item) {
		if (item instanceof INotificationSupport) {
			((INotificationSupport) item).removeNotificationListener(
					AttributeChangedEvent.ID, listenItemChange);
		}
		armed.remove(item);
	}

	protected void disarmItems() {
		// Iterates over a copy because disarmItem removes from armed, which would fail a direct
		// iteration over the set.
		for (Object item : new ArrayList<Object>(armed)) {
			disarmItem(item);
		}
	}

	/**
	 * Create, then edit with isNew true, then insert; a null result at any step cancels. With the
	 * default elementCreate returning null, Add does nothing until a subclass overrides it.
	 */
	protected void elementAdd() {
		Object newElement = elementCreate();
		if (newElement == null) {
			return;
		}
		newElement = elementEdit(newElement, true);
		if (newElement == null) {
			return;
		}
		elementAdd(newElement);
	}

	protected void elementAdd(Object newElement) {
		if ((newElement == null) || (getRelationProvider() == null)) {
			return;
		}
		// insert returns the element actually stored, which may differ from the argument; null
		// means nothing was added, so no refresh or selection happens.
		Object elementAdded = getRelationProvider().insert(getValue(),
				newElement);
		if (elementAdded == null) {
			return;
		}
		onValueChange(getValue());
		setSingleSelection(elementAdded);
	}

	/**
	 * Same chain as elementAdd, but starting from a copy of the selected row; the default
	 * elementCreateCopy returns null, so Copy does nothing unless overridden.
	 */
	protected void elementCopy() {
		Object selection = getSingleSelection();
		if (selection == null) {
			return;
		}
		Object copy = elementCreateCopy(selection);
		if (copy == null) {
			return;
		}
		copy = elementEdit(copy, true);
		if (copy == null) {
			return;
		}
		elementAdd(copy);
	}

	protected Object elementCreate() {
		return null;
	}

	protected Object elementCreateCopy(Object prototype) {
		return null;
	}

	protected void elementDelete() {
		Object selection = getSingleSelection();
		if (selection == null) {
			return;
		}
		// The index is taken before removal so the row that moves into the gap gets selected, e.g.
		// deleting row 2 of 5 selects the former row 3, now at index 2.
		int selectionIndex = getTableControl().getSelectionIndex();
		elementDelete(selection);
		getTableControl().setSelection(selectionIndex);
		// Selecting through the Table widget does not notify the viewer's selection listeners, so
		// button state is updated explicitly.
		onSelectionChanged();
	}

	protected void elementDelete(Object droppedElement) {
		if (getRelationProvider() == null) {
			return;
		}
		getRelationProvider().remove(getValue(), droppedElement);
		onValueChange(getValue());
	}

	protected void elementDown() {
	}

	/**
	 * A null result from the edit hook removes the row; otherwise the handler's update result
	 * decides the refresh, so a replacement object refreshes the whole table and an edit in place
	 * refreshes only that row.
	 */
	protected void elementEdit() {
		if (getRelationProvider() == null) {
			return;
		}
		Object element = getSingleSelection();
		if (element == null) {
			return;
		}
		Object newElement = elementEdit(element, false);
		if (newElement == null) {
			elementDelete(element);
		} else {
			Object updatedElement = getRelationProvider().update(getValue(),
					element, newElement);
			if (element != updatedElement) {
				onValueChange(getValue());
			} else {
				getTableViewer().refresh(element);
			}
		}
	}

	/**
	 * Edit hook shared by Add, Copy and Edit; returning null cancels Add and Copy but deletes the
	 * row in Edit.
	 */
	protected Object elementEdit(Object newElement, boolean isNew) {
		return newElement;
	}

	protected void elementUp() {
	}

	protected Button getBtnAdd() {
		return btnAdd;
	}

	protected Button getBtnCopy() {
		return btnCopy;
	}

	protected Button getBtnDelete() {
		return btnDelete;
	}

	protected Button getBtnDown() {
		return btnDown;
	}

	protected Button getBtnEdit() {
		return btnEdit;
	}

	protected Button getBtnUp() {
		return btnUp;
	}

	protected Composite getPanel() {
		return panel;
	}

	public IRelationHandler getRelationProvider() {
		return this.relationProvider;
	}

	/**
	 * Yields null when nothing is selected, which every button action treats as nothing to do.
	 */
	public Object getSingleSelection() {
		return ((IStructuredSelection) getTableViewer().getSelection())
				.getFirstElement();
	}

	public Table getTableControl() {
		return this.tableControl;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	@Override
	protected void init() {
		super.init();
		// Installs the content provider on the viewer built in createControl.
		tableViewer.setContentProvider(new StandardContentProvider());
	}

	/**
	 * args[0] must be the Integer button flags. Both listeners are created here, so they exist
	 * before any input or row is armed.
	 */
	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		buttonFlags = ((Integer) args[0]).intValue();
		setButtonShowImage(true);
		setButtonShowText(false);
		armed = new HashSet<Object>();
		listenItemChange = new INotificationListener<AttributeChangedEvent>() {
			@Override
			public void handleEvent(AttributeChangedEvent event) {
				onItemChange(event.getSource());
			}
		};
		listenValueChange = new INotificationListener<AttributeChangedEvent>() {
			@Override
			public void handleEvent(AttributeChangedEvent event) {
				onValueChange(event.getSource());
			}
		};
	}

	public boolean isButtonShowImage() {
		return buttonShowImage;
	}

	public boolean isButtonShowText() {
		return buttonShowText;
	}

	public boolean isCopyable() {
		return (buttonFlags & COPYABLE) != 0;
	}

	public boolean isDeleteable() {
		return (buttonFlags & DELETEABLE) != 0;
	}

	public boolean isEditable() {
		return (buttonFlags & EDITABLE) != 0;
	}

	protected boolean isHeaderVisible() {
		return true;
	}

	public boolean isInsertable() {
		return (buttonFlags & INSERTABLE) != 0;
	}

	public boolean isSortable() {
		return (buttonFlags & SORTABLE) != 0;
	}

	/**
	 * Rows are detached before the base dispose so no item keeps a listener pointing at a disposed
	 * viewer.
	 */
	@Override
	protected void onDispose() {
		disarmItems();
		super.onDispose();
	}

	/**
	 * Notifications may come from any thread, so the refresh runs via syncExec; disposal is
	 * checked before scheduling and again inside, since the control can be disposed in between.
	 */
	protected void onItemChange(Object item) {
		if ((getControl() == null) || (getControl().isDisposed())) {
			return;
		}
		getControl().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if ((getControl() == null) || (getControl().isDisposed())) {
					return;
				}
				getTableViewer().refresh(item);
			}
		});
	}

	protected void onSelectionChanged() {
		updateButtons();
	}

	/**
	 * Runs the table refresh on the UI thread with the same disposal checks as onItemChange.
	 */
	protected void onValueChange(final Object newValue) {
		if ((getControl() == null) || (getControl().isDisposed())) {
			return;
		}
		getControl().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if ((getControl() == null) || (getControl().isDisposed())) {
					return;
				}
				getTableViewer().refresh(false, true);
			}
		});
	}

	protected void setButtonEnablement(Button b, boolean enabled) {
		if (b == null) {
			return;
		}
		b.setEnabled(enabled);
	}

	public void setButtonShowImage(boolean useImages) {
		this.buttonShowImage = useImages;
	}

	public void setButtonShowText(boolean useTexts) {
		this.buttonShowText = useTexts;
	}

	public void setRelationProvider(IRelationHandler relationProvider) {
		this.relationProvider = relationProvider;
	}

	public void setSingleSelection(Object element) {
		if (element == null) {
			tableViewer.setSelection(null);
		} else {
			IStructuredSelection selection = new StructuredSelection(element);
			tableViewer.setSelection(selection);
		}
	}

	/**
	 * Add depends only on the viewer being enabled; Copy, Edit, Delete, Up and Down also need a
	 * selected row.
	 */
	protected void updateButtons() {
		Object element = getSingleSelection();
		setButtonEnablement(btnAdd, isEnabled());
		if (element == null) {
			setButtonEnablement(btnCopy, false);
			setButtonEnablement(btnEdit, false);
			setButtonEnablement(btnDelete, false);
			setButtonEnablement(btnUp, false);
			setButtonEnablement(btnDown, false);
		} else {
			setButtonEnablement(btnCopy, isEnabled());
			setButtonEnablement(btnEdit, isEnabled());
			setButtonEnablement(btnDelete, isEnabled());
			setButtonEnablement(btnUp, isEnabled());
			setButtonEnablement(btnDown, isEnabled());
		}
	}

	/**
	 * Enabling or disabling the viewer also refreshes the button states.
	 */
	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		updateButtons();
	}

}
