/*
 * Base class for SWT list widgets that build one child control per element of a model list and
 * track selection and hover highlighting on those children. setListData stores or sorts the model,
 * calls the subclass's clearSelection, then updateContent disposes the old children and asks the
 * element factory for new ones, wiring each one to shared mouse, hover, key and traversal
 * listeners. Those listeners lead back into onMouseDown, onMouseEnter and onKeyPressed, which pick
 * single or extended selection, highlighting or opening; subclasses decide what selection means
 * through isSelected, clearSelection and the arrow-key hooks. Selection and open changes go out as
 * SelectEvent and OpenEvent through a dispatcher created by the first add*Listener call.
 */
package de.obvara.swt.control.list;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractListComposite extends Composite {
	/**
	 * Colors for a row that is neither selected nor highlighted. The setters only replace these
	 * fields, so existing children keep their old colors until updateContent runs or they are
	 * selected or deselected again.
	 */
	private Color defaultBackgroundColor = getDisplay().getSystemColor(
			SWT.COLOR_LIST_BACKGROUND);
	private Color selectionBackgroundColor = getDisplay().getSystemColor(
			SWT.COLOR_LIST_SELECTION);
	private Color highlightBackgroundColor = getDisplay().getSystemColor(
			SWT.COLOR_INFO_BACKGROUND);

	private Color defaultForegroundColor = getDisplay().getSystemColor(
			SWT.COLOR_LIST_FOREGROUND);
	private Color selectionForegroundColor = getDisplay().getSystemColor(
			SWT.COLOR_LIST_SELECTION_TEXT);
	private Color highlightForegroundColor = getDisplay().getSystemColor(
			SWT.COLOR_INFO_FOREGROUND);

	/**
	 * One instance is shared by the composite and every child, so updateContent can remove exactly
	 * this instance from each old child before disposing it.
	 */
	private KeyListener keyListener = new KeyAdapter() {
		public void keyPressed(final KeyEvent event) {
			onKeyPressed(event);
		}
	};

	/**
	 * Shared the same way as the key listener; routes arrow-key traversal to onTraverse for the
	 * composite and every row.
	 */
	private TraverseListener traverseListener = new TraverseListener() {
		public void keyTraversed(TraverseEvent event) {
			onTraverse(event);
		}
	};

	/**
	 * Model list. It is never null, because setListData maps null to the immutable empty list;
	 * with a comparator set it holds a sorted copy.
	 */
	private List listData = Collections.EMPTY_LIST;

	private IListElementFactory listElementFactory;

	private IListElementFactory emptyListElementFactory;

	private String emptyListMessage;

	/**
	 * Optional ordering for the model. It is read only inside setListData, so setting it changes
	 * nothing until the next setListData call.
	 */
	@SuppressWarnings("rawtypes")
	private Comparator comparator;

	/**
	 * Row last painted with the highlight colors, or null; highlight reads it to restore that
	 * row's default colors when the highlight moves.
	 */
	private Control highlightedElement;

	private boolean highlightElements = true;

	/**
	 * Focus goes to the composite before selection, so key presses after the click reach the
	 * composite's own key listener.
	 */
	private MouseListener mouseListener = new MouseAdapter() {

		public void mouseDown(MouseEvent event) {
			setFocus();
			onMouseDown(event);
		}

	};

	private MouseTrackListener mouseTrackListener = new MouseTrackAdapter() {

		public void mouseEnter(MouseEvent event) {
			onMouseEnter(event);
		}

	};

	private EventDispatcher dispatcher;

	public AbstractListComposite(final Composite parent, final int style) {
		super(parent, style);
		// A one-column grid with zero spacing and zero margins stacks the rows flush, one per grid
		// row.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setBackground(getDefaultBackgroundColor());
		setForeground(getDefaultForegroundColor());
		// Keys pressed while the composite itself has focus also drive navigation, not only keys
		// on a row.
		addKeyListener(keyListener);
		addTraverseListener(traverseListener);
	}

	public void addOpenListener(final INotificationListener listener) {
		// The dispatcher is created on the first registration; until then trigger drops every
		// event.
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(OpenEvent.ID, listener);
	}

	public void addSelectionListener(final INotificationListener listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(SelectEvent.ID, listener);
	}

	/**
	 * Deselect the element without setting the model.
	 * 
	 * @param control
	 */
	protected void basicDeselect(final Control control) {
		// Setting colors on a disposed SWT control throws, so a disposed row is left alone.
		if (control.isDisposed()) {
			return;
		}
		control.setBackground(defaultBackgroundColor);
		control.setForeground(defaultForegroundColor);
	}

	/**
	 * Select the element without setting the model.
	 * 
	 * @param control
	 */
	protected void basicSelect(final Control control) {
		// With highlighting off, subclasses still record the selection, but it is not shown in
		// color.
		if (isHighlightElements()) {
			control.setBackground(selectionBackgroundColor);
			control.setForeground(selectionForegroundColor);
		}
	}

	abstract public void clearSelection();

	protected Control createEmptyListElement() {
		// Returns null when no empty-list factory is set; updateContent then shows nothing for an
		// empty model. The factory receives null as data.
		if (getEmptyListElementFactory() == null) {
			return null;
		}
		return getEmptyListElementFactory().createControl(this, null);
	}

	protected Control createListElement(Object elementData) {
		return getListElementFactory().createControl(this, elementData);
	}

	protected void deselect(final Control adapter) {
		basicDeselect(adapter);
		// A null payload tells listeners that the row is no longer selected.
		trigger(new SelectEvent(this, null));
	}

	@SuppressWarnings("rawtypes")
	public Comparator getComparator() {
		return comparator;
	}

	/**
	 * Get the control that references the model object.
	 * 
	 * @param modelObject
	 * @return
	 */
	protected Control getControl(final Object modelObject) {
		// Matches by identity (==) against the data each row received in updateContent, so an
		// equal but distinct model object is not found and null is returned.
		Control[] controls = getChildren();
		for (int i = 0; i < controls.length; i++) {
			if (controls[i].getData() == modelObject) {
				return controls[i];
			}
		}
		return null;
	}

	public Color getDefaultBackgroundColor() {
		return defaultBackgroundColor;
	}

	public Color getDefaultForegroundColor() {
		return defaultForegroundColor;
	}

	/**
	 * The count of visible list elements.
	 * 
	 * @return
	 */
	protected int getElementCount() {
		// Counts all children, including the empty-list row when the model is empty.
		return getChildren().length;
	}

	public IListElementFactory getEmptyListElementFactory() {
		return emptyListElementFactory;
	}

	/**
	 * The message to display if empty list.
	 * 
	 * @return
	 */
	public String getEmptyListMessage() {
		return emptyListMessage;
	}

	public Color getHighlightBackgroundColor() {
		return highlightBackgroundColor;
	}

	protected Control getHighlightedElement() {
		return highlightedElement;
	}

	public Color getHighlightForegroundColor() {
		return highlightForegroundColor;
	}

	public List getListData() {
		return listData;
	}

	public IListElementFactory getListElementFactory() {
		return listElementFactory;
	}

	protected List<Control> getListElements() {
		// With an empty model the only child can be the empty-list row, so an empty list is
		// returned instead of it.
		if (listData.isEmpty()) {
			return Collections.emptyList();
		}
		Control[] children = getChildren();
		// Fixed-size view over the array that getChildren returned.
		return Arrays.asList(children);
	}

	public Color getSelectionBackgroundColor() {
		return selectionBackgroundColor;
	}

	public Color getSelectionForegroundColor() {
		return selectionForegroundColor;
	}

	/**
	 * Moves the hover highlight to adapter. The previous row gets its default colors back unless
	 * it is disposed or selected, and adapter gets highlight colors unless it is selected, so
	 * selection colors always win over highlight colors.
	 */
	protected void highlight(Control adapter) {
		if (isHighlightElements() == false) {
			return;
		}
		// Re-entering the row that is already highlighted changes nothing.
		if (highlightedElement == adapter) {
			return;
		}
		if (highlightedElement != null && !highlightedElement.isDisposed()
				&& isSelected(highlightedElement) == false) {
			highlightedElement.setBackground(defaultBackgroundColor);
			highlightedElement.setForeground(defaultForegroundColor);
		}
		if (!isSelected(adapter)) {
			adapter.setBackground(highlightBackgroundColor);
			adapter.setForeground(highlightForegroundColor);
		}
		highlightedElement = adapter;
	}

	protected void highlight(int index) {
		// index must lie in 0..getElementCount()-1, otherwise the array access throws.
		highlight(getChildren()[index]);
	}

	protected int indexOf(final Control adapter) {
		// Identity search over the children; returns -1 for null or for a control that is not a
		// child, which nextIndexOf and previousIndexOf turn into the first or last index.
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] == adapter) {
				return i;
			}
		}
		return -1;
	}

	public boolean isHighlightElements() {
		return highlightElements;
	}

	abstract protected boolean isSelected(final Control adapter);

	protected int nextIndexOf(final Control adapter) {
		// Wraps at the end: with 3 children, index 2 gives 3, which becomes 0; no current row (-1)
		// gives 0.
		int index = indexOf(adapter) + 1;
		if (index >= getElementCount()) {
			index = 0;
		}
		return index;
	}

	protected void onKeyPressed(final KeyEvent event) {
		// Down and right are paired, as are up and left, so horizontal keys move through the list
		// the same way as vertical ones.
		switch (event.keyCode) {
		case SWT.ARROW_DOWN:
		case SWT.ARROW_RIGHT:
			onNextElementKey();
			break;
		case SWT.ARROW_UP:
		case SWT.ARROW_LEFT:
			onPreviousElementKey();
			break;
		default:
			break;
		}
	}

	protected void onMouseDown(final MouseEvent event) {
		// The source is the row to which updateContent added the shared mouse listener.
		Control adapter = (Control) event.getSource();
		// MOD1 is Ctrl on most platforms and Command on macOS; with it held, the click extends the
		// selection instead of replacing it.
		boolean modifier = (event.stateMask & SWT.MOD1) != 0;
		if (modifier) {
			selectExtended(adapter);
		} else {
			selectSingle(adapter);
		}
		// A double click first selects through the branch above, then fires an OpenEvent for the
		// same row.
		if (event.count > 1) {
			open(adapter);
		}
	}

	protected void onMouseEnter(final MouseEvent event) {
		Control adapter = (Control) event.getSource();
		highlight(adapter);
	}

	protected abstract void onNextElementKey();

	protected abstract void onPreviousElementKey();

	protected void onTraverse(final TraverseEvent event) {
		// doit=false stops SWT from treating arrow keys as focus traversal, so they arrive as key
		// presses for onKeyPressed; other traversal keys such as Tab still move focus.
		switch (event.keyCode) {
		case SWT.ARROW_DOWN:
		case SWT.ARROW_RIGHT:
		case SWT.ARROW_UP:
		case SWT.ARROW_LEFT:
			event.doit = false;
			break;
		default:
			event.doit = true;
			break;
		}
	}

	/**
	 * Open the element represented by adapter without setting the model.
	 * 
	 * @param adapter
	 */
	protected void open(Control adapter) {
		// Carries the model object stored on the row, not the control itself.
		trigger(new OpenEvent(this, adapter.getData()));
	}

	protected int previousIndexOf(final Control adapter) {
		// Wraps at the start: index 0 gives -1, which becomes the last index (2 of 3 children); no
		// current row (-1) gives -2, which also becomes the last index.
		int index = indexOf(adapter) - 1;
		if (index < 0) {
			index = getElementCount() - 1;
		}
		return index;
	}

	/**
	 * @see de.obvara.tools.event.EventDispatcher#removeNotificationListener(de.obvara.tools.event.EventType
	 *      ,
	 *      de.obvara.tools.event.INotificationListener)
	 */
	public void removeOpenListener(final INotificationListener listener) {
		// Without a dispatcher no listener was ever added, so there is nothing to remove.
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(OpenEvent.ID, listener);
	}

	/**
	 * @see de.obvara.tools.event.EventDispatcher#removeNotificationListener(de.obvara.tools.event.EventType
	 *      ,
	 *      de.obvara.tools.event.INotificationListener)
	 */
	public void removeSelectionListener(final INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(SelectEvent.ID, listener);
	}

	protected void selectIndex(final int index) {
		selectSingle(getChildren()[index]);
	}

	/**
	 * Extend the current selection with the selection of the element
	 * represented by adapter.
	 * 
	 * @param adapter
	 */
	protected void selectExtended(Control adapter) {
		// Marks adapter without touching other rows, then notifies listeners with its model
		// object.
		basicSelect(adapter);
		trigger(new SelectEvent(this, adapter.getData()));
	}

	public void selectFirst() {
		// An empty model has no real row at index 0, at most the empty-list row, so nothing is
		// selected.
		if (!listData.isEmpty()) {
			selectIndex(0);
		}
	}

	public void selectObject(final Object modelObject) {
		// Does nothing if no row carries this exact object.
		Control adapter = getControl(modelObject);
		if (adapter != null) {
			selectSingle(adapter);
		}
	}

	/**
	 * Select the element represented by adapter deselecting all other
	 * elements.
	 * 
	 * @param adapter
	 */
	protected void selectSingle(Control adapter) {
		// Subclass overrides clear the previous selection before calling this; here only adapter
		// is painted and announced.
		basicSelect(adapter);
		trigger(new SelectEvent(this, adapter.getData()));
	}

	@SuppressWarnings("rawtypes")
	public void setComparator(final Comparator comparator) {
		this.comparator = comparator;
	}

	public void setDefaultBackgroundColor(Color defaultBackgroundColor) {
		this.defaultBackgroundColor = defaultBackgroundColor;
	}

	public void setDefaultForegroundColor(Color defaultForegroundColor) {
		this.defaultForegroundColor = defaultForegroundColor;
	}

	public void setEmptyListElementFactory(IListElementFactory factory) {
		this.emptyListElementFactory = factory;
	}

	/**
	 * The message to display if the list is empty.
	 * 
	 * @param emptyListMessage
	 */
	public void setEmptyListMessage(String emptyListMessage) {
		this.emptyListMessage = emptyListMessage;
		// A non-null message installs a factory that renders it as a bold title with an empty
		// message line; null removes the empty-list row. Either call replaces any factory set
		// directly. The factory reads the field when it runs, so later messages take effect at the
		// next updateContent.
		if (this.emptyListMessage != null) {
			setEmptyListElementFactory(new IListElementFactory() {
				@Override
				public Control createControl(Composite parent, Object elementData) {
					SimpleListElement answer = new SimpleListElement(parent,
							SWT.None);
					answer.setPresentation(
							AbstractListComposite.this.emptyListMessage, "");
					return answer;
				}
			});
		} else {
			setEmptyListElementFactory(null);
		}
	}

	public void setHighlightBackgroundColor(Color highlightBackgroundColor) {
		this.highlightBackgroundColor = highlightBackgroundColor;
	}

	public void setHighlightElements(boolean highlightElements) {
		this.highlightElements = highlightElements;
	}

	public void setHighlightForegroundColor(Color highlightForegroundColor) {
		this.highlightForegroundColor = highlightForegroundColor;
	}

	/**
	 * Set the model of the list.
	 * 
	 * @param listData
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setListData(final List listData) {
		// Null is mapped to the immutable empty list, so later code never has to check for null.
		if (listData == null) {
			this.listData = Collections.EMPTY_LIST;
		} else {
			this.listData = listData;
		}
		if (getComparator() != null) {
			// sort a copy, the caller's list stays untouched
			this.listData = new ArrayList(this.listData);
			Collections.sort(this.listData, getComparator());
		}
		// The selection is cleared while the old rows are still undisposed, so they can be
		// repainted and announced as deselected before updateContent disposes them.
		clearSelection();
		updateContent();
	}

	public void setListElementFactory(IListElementFactory factory) {
		this.listElementFactory = factory;
	}

	public void setSelectionBackgroundColor(Color selectionBackgroundColor) {
		this.selectionBackgroundColor = selectionBackgroundColor;
	}

	public void setSelectionForegroundColor(Color selectionForegroundColor) {
		this.selectionForegroundColor = selectionForegroundColor;
	}

	protected void trigger(Event event) {
		// Events fired before any listener registration are dropped.
		if (dispatcher != null) {
			dispatcher.triggerEvent(event);
		}
	}

	protected void updateContent() {
		Control[] children = getChildren();
		// Each old row is detached from the shared listeners and disposed before the new rows are
		// created.
		for (int i = 0; i < children.length; i++) {
			children[i].removeMouseListener(mouseListener);
			children[i].removeMouseTrackListener(mouseTrackListener);
			children[i].removeTraverseListener(traverseListener);
			children[i].removeKeyListener(keyListener);
			children[i].dispose();
		}
		if (getListData().isEmpty()) {
			// The empty-list row gets layout and colors but no data and no mouse or hover
			// listeners, so clicks and hovering do not select or highlight it.
			Control element = createEmptyListElement();
			if (element != null) {
				element.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
						false));
				element.setBackground(defaultBackgroundColor);
				element.setForeground(defaultForegroundColor);
			}
		} else {
			for (Object object : getListData()) {
				// The factory must create the row as a child of this composite; setData stores the
				// model object that getControl, open and the selection events read back.
				Control element = createListElement(object);
				element.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
						false));
				element.setData(object);
				element.addMouseListener(mouseListener);
				element.addMouseTrackListener(mouseTrackListener);
				element.addTraverseListener(traverseListener);
				element.addKeyListener(keyListener);
				element.setBackground(defaultBackgroundColor);
				element.setForeground(defaultForegroundColor);
			}
		}
		// Laying out the parent lets it adjust to the changed number of rows; layout(true, true)
		// then recomputes this composite and all of its descendants.
		getParent().layout();
		layout(true, true);
	}

}
