/*
 * Shows the actions of a PDF document as a tree of event nodes and their action nodes, and lets
 * the user add, edit, delete, reorder and drag actions through buttons, a popup menu, keys and
 * drag-and-drop. The tree input is a RootNode; the content provider registers listenTreeChanged on
 * it, so any model change refreshes the viewer and recolors the top-level items. Every operation
 * works on the first selected node from getSelection(), and updateOnSelectionChanged re-derives
 * each button's enabled state from the matching is*Possible check. setDoc should be called before
 * adding or editing, because the action dialogs receive that document, and setActions installs the
 * tree and sets the initial button states.
 */
package com.rentatix.application.pdf.action.kernel;

import com.rentatix.claptz.application.ui.swt.dnd.LocalTransfer;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ActionComposite extends Composite {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Viewer over actionTreeComposite; its input is the RootNode passed to setActions and read
	 * back by getActions.
	 */
	protected TreeViewer actionTree;

	private Tree actionTreeComposite;

	private Button addButton;

	private Button deleteButton;

	/**
	 * Document handed to every SingleActionDialog; stays null until setDoc is called.
	 */
	private PDDocument doc;

	private Button downButton;

	private Button editButton;

	/**
	 * Runs on changes of the current RootNode. It refreshes first and recolors afterwards, because
	 * updateActionTreeDecorations reads the TreeItems that the refresh brings up to date.
	 */
	protected INotificationListener listenTreeChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			if (actionTree != null) {
				actionTree.refresh();
				updateActionTreeDecorations();
			}
		}
	};

	/**
	 * Children of a node are its getNodes() list, and the top-level elements are the children of
	 * the RootNode input. The provider keeps listenTreeChanged registered on the current input
	 * only.
	 */
	private ITreeContentProvider treeContentProvider = new ITreeContentProvider() {
		private RootNode root;

		public void dispose() {
			if (root != null) {
				root.removeChangeListener(listenTreeChanged);
			}
		}

		public Object[] getChildren(Object parent) {
			return ((ActionTreeNode) parent).getNodes().toArray();
		}

		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object getParent(Object child) {
			return ((ActionTreeNode) child).getParent();
		}

		public boolean hasChildren(Object parent) {
			return getChildren(parent).length > 0;
		}

		// The listener is detached from the old root before it is attached to the new one, so a
		// replaced tree no longer triggers refreshes; a null input leaves no listener attached.
		public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
			if (root != null) {
				root.removeChangeListener(listenTreeChanged);
			}
			root = (RootNode) newInput;
			if (root != null) {
				root.addChangeListener(listenTreeChanged);
			}
		}
	};

	private ILabelProvider treeLabelProvider;

	private Button upButton;

	public ActionComposite(Composite parent, int style) {
		super(parent, style);
		// Created before init because init hands it to the viewer.
		this.treeLabelProvider = new PresentationLabelProvider(getDisplay());
		init(parent);
	}

	/**
	 * Builds the popup menu for the current selection. With nothing selected the menu stays
	 * empty.
	 */
	public void customizeMenu(Menu menu) {
		final ActionTreeNode selectedNode = getSelection();
		if (selectedNode == null) {
			return;
		}
		// The offered action types come from the editors of the event the selection belongs to.
		final EventNode root = selectedNode.getEventNode();

		MenuItem insertMenuItem = new MenuItem(menu, SWT.CASCADE);
		insertMenuItem.setText(Msg.getString("ActionComposite.LabelNew")); //$NON-NLS-1$

		Menu submenu = new Menu(insertMenuItem);
		insertMenuItem.setMenu(submenu);

		// Adds one item per registered editor. The editor is stored as item data, and the listener
		// reads it back from the clicked item.
		for (Iterator iterator = root.getActionEditors().values().iterator(); iterator.hasNext();) {
			final IActionEditor editor = (IActionEditor) iterator.next();
			MenuItem actionMenu = new MenuItem(submenu, SWT.PUSH);
			actionMenu.setText(editor.getDescription());
			actionMenu.setData(editor);
			actionMenu.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem item = ((MenuItem) e.getSource());
					IActionEditor editor = (IActionEditor) item.getData();
					elementAdd(editor);
				}
			});
		}
		// The submenu is still built but disabled when adding is not allowed.
		insertMenuItem.setEnabled(isAddPossible());

		new MenuItem(menu, SWT.SEPARATOR);

		// An action node gets edit, move and remove entries; any other node only gets "remove
		// actions", which through elementDelete clears all of its children.
		if (selectedNode instanceof ActionNode) {
			MenuItem editMenuItem = new MenuItem(menu, SWT.PUSH);
			editMenuItem.setText(Msg.getString("ActionComposite.LabelEdit")); //$NON-NLS-1$
			editMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					elementEdit();
				}
			});
			editMenuItem.setEnabled(isEditPossible());

			final MenuItem upMenuItem = new MenuItem(menu, SWT.PUSH);
			upMenuItem.setText(Msg.getString("ActionComposite.LabelUp")); //$NON-NLS-1$
			upMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					elementUp();
				}
			});
			upMenuItem.setEnabled(isUpPossible());

			final MenuItem downMenuItem = new MenuItem(menu, SWT.PUSH);
			downMenuItem.setText(Msg.getString("ActionComposite.LabelDown")); //$NON-NLS-1$
			downMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					elementDown();
				}
			});
			downMenuItem.setEnabled(isDownPossible());

			new MenuItem(menu, SWT.SEPARATOR);

			final MenuItem removeMenuItem = new MenuItem(menu, SWT.PUSH);
			removeMenuItem.setText(Msg.getString("ActionComposite.LabelRemove")); //$NON-NLS-1$
			removeMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					elementDelete();
				}
			});
			removeMenuItem.setEnabled(isDeletePossible());
		} else {
			final MenuItem removeActionsMenuItem = new MenuItem(menu, SWT.PUSH);
			removeActionsMenuItem.setText(Msg.getString("ActionComposite.LabelRemoveActions")); //$NON-NLS-1$
			removeActionsMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					elementDelete();
				}
			});
			removeActionsMenuItem.setEnabled(isDeletePossible());
		}
	}

	/**
	 * Requires a selection; every caller first checks isAddPossible. With no editors it does
	 * nothing, with one editor it uses that editor directly, and with several it asks via
	 * ActionTypeDialog, where cancelling aborts the add.
	 */
	protected void elementAdd() {
		final Map editors = getSelection().getEventNode().getActionEditors();
		if (editors.size() == 0) {
			return;
		}
		IActionEditor editor;
		if (editors.size() == 1) {
			editor = (IActionEditor) editors.values().iterator().next();
			elementAdd(editor);
		} else {
			ActionTypeDialog dialog = new ActionTypeDialog(getShell(), editors);
			if (dialog.open() == Window.OK) {
				editor = dialog.getSelectedEditor();
				elementAdd(editor);
			}
		}

	}

	/**
	 * Builds a fresh action dictionary whose only entry is /S, set to a shallow copy of the
	 * editor's type, and lets the user fill it in. Cancelling discards the action and leaves the
	 * tree unchanged.
	 */
	protected void elementAdd(IActionEditor editor) {
		ActionTreeNode selected = getSelection();
		EventNode root = selected.getEventNode();

		COSDictionary adict = COSDictionary.create();
		adict.put(PDAction.DK_S, editor.getActionType().copyShallow());
		PDAction action = (PDAction) PDAction.META.createFromCos(adict);
		SingleActionDialog actionDialog = new SingleActionDialog(getShell(), action, getDoc(), editor);
		if (actionDialog.open() != Window.OK) {
			return;
		}

		ActionNode node = new ActionNode(action);
		// An event node gets the new action appended as its last child; an action node gets it
		// inserted right after itself within its event.
		if (selected instanceof EventNode) {
			selected.addNode(node);
		}
		if (selected instanceof ActionNode) {
			root.addNodeAfter(node, selected);
		}
		setSelection(node);
		updateOnSelectionChanged();
	}

	/**
	 * An event node loses all of its actions and stays selected. An action node is removed, and
	 * selection moves to its next sibling, or to an empty selection when it was the last one.
	 */
	protected void elementDelete() {
		ActionTreeNode selected = getSelection();
		if (selected instanceof EventNode) {
			selected.removeNodes();
		} else {
			// The sibling is read before remove(), while the node is still linked into its parent.
			ActionTreeNode newSelection = selected.getNextSibling();
			selected.remove();
			setSelection(newSelection);
		}
		updateOnSelectionChanged();
	}

	/**
	 * The moved node is selected again and the buttons are recomputed, because its new position
	 * changes whether up or down are still possible.
	 */
	protected void elementDown() {
		ActionTreeNode selected = getSelection();
		selected.moveDown();
		setSelection(selected);
		updateOnSelectionChanged();
	}

	/**
	 * Casts to ActionNode, so callers must ensure isEditPossible. The dialog's result is ignored;
	 * the tree is refreshed and recolored in every case, because the dialog edits the action in
	 * place.
	 */
	protected void elementEdit() {
		ActionNode selected = (ActionNode) getSelection();
		PDAction action = selected.getAction();
		SingleActionDialog actionDialog = new SingleActionDialog(getShell(), action, getDoc(), selected.getEditor());
		actionDialog.open();
		actionTree.refresh();
		setSelection(selected);
		updateOnSelectionChanged();
		updateActionTreeDecorations();
	}

	protected void elementUp() {
		ActionTreeNode selected = getSelection();
		selected.moveUp();
		setSelection(selected);
		updateOnSelectionChanged();
	}

	public RootNode getActions() {
		return (RootNode) actionTree.getInput();
	}

	public PDDocument getDoc() {
		return doc;
	}

	/**
	 * Only the first element of a multi-selection is used; an empty selection gives null.
	 */
	protected ActionTreeNode getSelection() {
		IStructuredSelection selection = (IStructuredSelection) actionTree.getSelection();
		if ((selection == null) || selection.isEmpty()) {
			return null;
		}
		return (ActionTreeNode) selection.getFirstElement();
	}

	/**
	 * Lays out a full-size tree above a right-aligned button bar, and wires the tree's listeners,
	 * popup menu, keys and drag-and-drop.
	 */
	protected void init(Composite parent) {
		{
			GridLayout thisLayout = new GridLayout(1, false);
			SWTTools.configureLayout(thisLayout, false);
			this.setLayout(thisLayout);
		}
		{
			actionTreeComposite = new Tree(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			GridData actionTreeCompositeLData = new GridData(GridData.FILL, GridData.FILL, true, true);
			actionTreeComposite.setLayoutData(actionTreeCompositeLData);
			actionTreeComposite.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					updateOnSelectionChanged();
				}

				public void widgetSelected(SelectionEvent e) {
					updateOnSelectionChanged();
				}
			});
			SWTStageTools.createDynamicPopupMenu(actionTreeComposite, new IMenuCustomizer() {
				public void customizeMenu(Menu menu) {
					ActionComposite.this.customizeMenu(menu);
				}
			});
			actionTreeComposite.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// 127 is the ASCII Delete character. Delete removes, Insert adds, and
					// Shift+Up/Down move the node. Each handled key sets doit to false even when
					// the operation is not allowed, so the tree never applies its default handling
					// to these keys.
					if (127 == e.character) {
						if (isDeletePossible()) {
							elementDelete();
						}
						e.doit = false;
					} else if (SWT.INSERT == e.keyCode) {
						if (isAddPossible()) {
							elementAdd();
						}
						e.doit = false;
					} else if (SWT.ARROW_UP == e.keyCode && (SWT.SHIFT == (e.stateMask & SWT.SHIFT))) {
						if (isUpPossible()) {
							elementUp();
						}
						e.doit = false;
					} else if ((SWT.ARROW_DOWN == e.keyCode) && (SWT.SHIFT == (e.stateMask & SWT.SHIFT))) {
						if (isDownPossible()) {
							elementDown();
						}
						e.doit = false;
					}
				}
			});
			actionTree = new TreeViewer(actionTreeComposite);
			actionTree.setContentProvider(treeContentProvider);
			actionTree.setLabelProvider(treeLabelProvider);
			// Double-click or Enter edits the node when editing is possible.
			actionTree.addOpenListener(new IOpenListener() {
				public void open(OpenEvent event) {
					if (isEditPossible()) {
						elementEdit();
					}
				}
			});

			// Copy and move are both allowed, but only through LocalTransfer, which passes objects
			// within this process.
			int operations = DND.DROP_COPY | DND.DROP_MOVE;
			Transfer[] transferTypes = new Transfer[] { LocalTransfer.getInstance() };
			/*
			 * drag support
			 */
			{
				// Only action nodes can be dragged. The node is registered with LocalTransfer when
				// the data is requested, and is unregistered when a completed drag finishes.
				DragSourceAdapter dragListener = new DragSourceAdapter() {
					private Object currentTransferObject;

					public void dragFinished(DragSourceEvent event) {
						if (!event.doit) {
							return;
						}
						// The drop inserts a copy, so a move completes by deleting the original
						// through elementDelete. This relies on the dragged node still being the
						// selection.
						if (event.detail == DND.DROP_MOVE) {
							elementDelete();
						}
						LocalTransfer.getInstance().removeObject(currentTransferObject);
					}

					public void dragSetData(DragSourceEvent event) {
						event.data = currentTransferObject;
						LocalTransfer.getInstance().registerObject(currentTransferObject);
					}

					public void dragStart(DragSourceEvent event) {
						ActionTreeNode selection = getSelection();
						if (selection instanceof ActionNode) {
							currentTransferObject = selection;
							event.doit = true;
						} else {
							currentTransferObject = null;
							event.doit = false;
						}
					}
				};
				actionTree.addDragSupport(operations, transferTypes, dragListener);
			}

			/*
			 * drop support
			 */
			{
				final ViewerDropAdapter dropListener = new ViewerDropAdapter(actionTree) {

					// Takes the first offered data type that LocalTransfer supports; without one,
					// the drop is refused.
					public void dragEnter(DropTargetEvent event) {
						for (int i = 0; i < event.dataTypes.length; i++) {
							if (LocalTransfer.getInstance().isSupportedType(event.dataTypes[i])) {
								event.currentDataType = event.dataTypes[i];
								super.dragEnter(event);
								return;
							}
						}
						event.detail = DND.DROP_NONE;
					}

					// referenceNode stays the node under the cursor. For a drop before or after
					// it, targetNode becomes that node's parent, so the copy becomes a sibling;
					// any other location appends the copy as a child. Example: dropping after
					// action A of event E calls E.addNodeAfter(copy, A). A copy is inserted so the
					// dragged node stays owned by its source.
					public boolean performDrop(Object data) {
						ActionTreeNode targetNode = (ActionTreeNode) getCurrentTarget();
						ActionTreeNode referenceNode = (ActionTreeNode) getCurrentTarget();
						if (getCurrentTarget() == null) {
							return false;
						}
						ActionTreeNode newNode = null;
						int location = getCurrentLocation();
						if ((location == ViewerDropAdapter.LOCATION_BEFORE) || (location == ViewerDropAdapter.LOCATION_AFTER)) {
							targetNode = targetNode.getParent();
						}
						newNode = ((ActionTreeNode) data).copy();
						if (location == ViewerDropAdapter.LOCATION_AFTER) {
							targetNode.addNodeAfter(newNode, referenceNode);
						} else if (location == ViewerDropAdapter.LOCATION_BEFORE) {
							targetNode.addNodeBefore(newNode, referenceNode);
						} else {
							targetNode.addNode(newNode);
						}
						return true;
					}

					// Resolves the parent the same way performDrop does. It then fetches the
					// dragged object through LocalTransfer and accepts the drop only if that
					// parent allows adding and accepts the node as a child.
					public boolean validateDrop(Object target, int operation, TransferData transferType) {
						ActionTreeNode targetNode = (ActionTreeNode) target;
						if (target == null) {
							return false;
						}
						int location = getCurrentLocation();
						if ((location == ViewerDropAdapter.LOCATION_BEFORE) || (location == ViewerDropAdapter.LOCATION_AFTER)) {
							targetNode = targetNode.getParent();
						}
						if (LocalTransfer.getInstance().isSupportedType(transferType)) {
							Object objectToDrop = LocalTransfer.getInstance().lookupObject(transferType);
							if (objectToDrop instanceof ActionTreeNode) {
								return targetNode.isAddPossible() && targetNode.acceptsChild((ActionTreeNode) objectToDrop);
							}
						}
						return false;
					}
				};
				// Shows insertion feedback, and scrolls or expands the tree while hovering during
				// a drag.
				dropListener.setFeedbackEnabled(true);
				dropListener.setScrollExpandEnabled(true);
				actionTree.addDropSupport(operations, transferTypes, dropListener);
			}

		}
		{
			// fill with pack off gives all buttons the same size in a right-aligned row. Their
			// enabled state is first set by setActions.
			Composite buttonBar = new Composite(this, SWT.NONE);
			RowLayout buttonBarLayout = new RowLayout(SWT.HORIZONTAL);
			SWTTools.configureLayout(buttonBarLayout, false);
			buttonBarLayout.fill = true;
			buttonBarLayout.pack = false;
			buttonBar.setLayout(buttonBarLayout);
			GridData buttonBarLData = new GridData(SWT.END, SWT.NONE, false, false);
			buttonBar.setLayoutData(buttonBarLData);
			{
				addButton = new Button(buttonBar, SWT.PUSH);
				addButton.setText(Msg.getString("ActionComposite.LabelAdd")); //$NON-NLS-1$
				addButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						elementAdd();
					}
				});
			}
			{
				editButton = new Button(buttonBar, SWT.NONE);
				editButton.setText(Msg.getString("ActionComposite.LabelEdit")); //$NON-NLS-1$
				editButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						elementEdit();
					}
				});
			}
			{
				deleteButton = new Button(buttonBar, SWT.NONE);
				deleteButton.setText(Msg.getString("ActionComposite.LabelRemove")); //$NON-NLS-1$
				deleteButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						elementDelete();
					}
				});
			}
			{
				upButton = new Button(buttonBar, SWT.NONE);
				upButton.setText(Msg.getString("ActionComposite.LabelUp")); //$NON-NLS-1$
				upButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						elementUp();
					}
				});
			}
			{
				downButton = new Button(buttonBar, SWT.NONE);
				downButton.setText(Msg.getString("ActionComposite.LabelDown")); //$NON-NLS-1$
				downButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						elementDown();
					}
				});
			}
		}
	}

	protected boolean isAddPossible() {
		ActionTreeNode selected = getSelection();
		if (selected == null) {
			return false;
		}
		return selected.isAddPossible();
	}

	protected boolean isDeletePossible() {
		ActionTreeNode selected = getSelection();
		if (selected == null) {
			return false;
		}
		// An event node that cannot itself be removed can still be "deleted" when it has at least
		// one action, because deleting it clears those actions.
		return selected.isRemovePossible() || ((selected instanceof EventNode) && (selected.getNodes().size() > 0));
	}

	protected boolean isDownPossible() {
		ActionTreeNode selected = getSelection();
		if (selected == null) {
			return false;
		}
		return selected.isMoveDownPossible();
	}

	/**
	 * Only action nodes with an editor can be edited; an action without a matching editor can be
	 * shown but not edited.
	 */
	protected boolean isEditPossible() {
		ActionTreeNode selected = getSelection();
		if (selected == null) {
			return false;
		}
		if (selected instanceof EventNode) {
			return false;
		}
		if (selected instanceof ActionNode) {
			return ((ActionNode) selected).getEditor() != null;
		}
		return false;
	}

	protected boolean isUpPossible() {
		ActionTreeNode selected = getSelection();
		if (selected == null) {
			return false;
		}
		return selected.isMoveUpPossible();
	}

	/**
	 * setInput makes the content provider move the change listener onto the new root; decorations
	 * and button states are then computed for the new tree.
	 */
	public void setActions(RootNode actions) {
		actionTree.setInput(actions);
		updateActionTreeDecorations();
		updateOnSelectionChanged();
	}

	public void setDoc(PDDocument doc) {
		this.doc = doc;
	}

	/**
	 * null clears the selection instead of selecting nothing specific.
	 */
	protected void setSelection(ActionTreeNode node) {
		IStructuredSelection selection = null;
		if (node == null) {
			selection = new StructuredSelection();
		} else {
			selection = new StructuredSelection(node);
		}
		actionTree.setSelection(selection);
	}

	/**
	 * Only top-level items are colored: blue when they have at least one child, black when they
	 * have none. Must run after a refresh, since it reads the widget items.
	 */
	protected void updateActionTreeDecorations() {
		TreeItem[] rootItems = actionTreeComposite.getItems();
		for (int j = 0; j < rootItems.length; j++) {
			TreeItem rootItem = rootItems[j];
			if (rootItem.getItemCount() > 0) {
				rootItem.setForeground(rootItem.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			} else {
				rootItem.setForeground(rootItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			}
		}
	}

	/**
	 * Called after every selection change or edit so that no button stays enabled for an operation
	 * that its is*Possible check would refuse.
	 */
	protected void updateOnSelectionChanged() {
		addButton.setEnabled(isAddPossible());
		deleteButton.setEnabled(isDeletePossible());
		editButton.setEnabled(isEditPossible());
		upButton.setEnabled(isUpPossible());
		downButton.setEnabled(isDownPossible());
	}
}
