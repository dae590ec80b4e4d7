/*
 * Shows an XML document's DOM in an SWT tree through a JFace TreeViewer and offers a single copy
 * action. createComponent reads preferences, builds the content and label providers from the
 * flags, sets the DOM document as input, and wires mouse, popup-menu and action handling.
 * redisplayAll later only resets the input. A copy travels from the popup menu item through the
 * action registry to NodeAction, which puts name=text of each selected DOM node on the clipboard.
 * Preferences overwrite the flag and expand-level fields whenever providers are created, replacing
 * values set earlier through the setters.
 */
package com.rentatix.docproc.xml.common;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.ui.swt.SWTSelectionTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.document.xml.XMLDocument;
import com.rentatix.document.xml.preferences.XMLViewerPreferences;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reporter.Reporter;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class XMLViewer
		extends
		DocumentViewPartProcessor<XMLDocument, org.w3c.dom.Document>
		implements
		IApplicationSubject<DocumentViewPartProcessor<XMLDocument, org.w3c.dom.Document>>,
		IMenuCustomizer {
	/**
	 * Runs the registered copy action; it is constructed with the viewer as its selection
	 * argument.
	 */
	protected class NodeAction extends Action {
		public NodeAction(String actionId, Object selection) {
			super(actionId, selection);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object perform() {
			Object result = null;
			String actionId = getId();
			if (actionId == null) {
				return null;
			}

			// The viewer's current selection is read afresh on each perform, not the object passed
			// to the constructor.
			ISelection selection = XMLViewer.this.getSelection();
			List<Object> elements = (List<Object>) (List) selection.getElements();
			for (Object element : elements) {
				// Only the copy id acts, and only on DOM nodes, so selected closing-tag trailers
				// are skipped.
				if (actionId.equals(CMD_COPY) && (element instanceof org.w3c.dom.Node)) {
					doClipboard((org.w3c.dom.Node) element);
				}
			}

			// Always null, since copying returns nothing.
			return result;
		}
	}

	/**
	 * Used both as the action id in the registry and as the action's label.
	 */
	protected static final String CMD_COPY = "copy";

	protected static final String CMD_COPY_SHORTCUT = "Ctrl+C";

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final IActionRegistry actionRegistry = new StandardActionRegistry();

	/**
	 * -1 equals JFace's ALL_LEVELS, meaning fully expanded, but updateFromPreferences replaces it
	 * before the tree is built.
	 */
	private int expandLevel = -1;

	/**
	 * These defaults are overwritten from preferences in createProviders.
	 */
	private boolean showClosingTags = false;
	private boolean showComments = true;
	private boolean showXMLCharacters = false;

	protected Tree tree;
	protected TreeViewer treeViewer;
	protected ITreeContentProvider viewContentProvider;
	protected IBaseLabelProvider viewLabelProvider;

	public XMLViewer(IFactory factory, XMLDocument document) {
		super(factory, document);
	}

	/**
	 * Each menu item is bound to a fixed action id and control that are captured when the listener
	 * is created.
	 */
	protected void addMenuSelectionListener(MenuItem item, final String actionId, final Control dialog) {
		item.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				handleMenuEvent(event, actionId, dialog);
			}
		});
	}

	/**
	 * A mouse press only reports the clicked item's label as status text; selection itself is left
	 * to the tree.
	 */
	protected void addMouseListener(Control widget) {
		Listener listener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				handleMouseEvent(event);
			}

		};
		widget.addListener(SWT.MouseDown, listener);
	}

	/**
	 * Order matters: providers must exist before the viewer uses them, and input is set only after
	 * providers and the expand level are in place. setComponent comes last, so doClipboard, which
	 * reads getComponent, works only after this method has run.
	 */
	@Override
	public void createComponent(IComponent component) {
		Composite parent = (Composite) component.getImpl();
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;

		parent.setLayout(layout);

		tree = new Tree(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createProviders();

		treeViewer = new TreeViewer(tree);

		treeViewer.setContentProvider(viewContentProvider);
		treeViewer.setLabelProvider(viewLabelProvider);
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		// Read after createProviders, so the preference value applies rather than the field
		// default.
		treeViewer.setAutoExpandLevel(getExpandLevel());
		org.w3c.dom.Document document = ((XMLDocument) getDocument()).getImpl();
		treeViewer.setInput(document);

		addMouseListener(tree);
		// Registers this viewer as the IMenuCustomizer, so customizeMenu fills the popup menu.
		SWTStageTools.createDynamicPopupMenu(tree, this);
		declareActions();
		SWTComponent swtComponent = new SWTComponent(tree);
		setComponent(swtComponent);
	}

	/**
	 * Preferences are read first, so the flags handed to both providers come from preferences.
	 */
	private void createProviders() {
		updateFromPreferences();

		XMLTreeContentProvider contentProvider = new XMLTreeContentProvider();
		contentProvider.setShowClosingTags(isShowClosingTags());
		contentProvider.setShowComments(isShowComments());
		contentProvider.setShowXMLCharacters(isShowXMLCharacters());

		viewContentProvider = contentProvider;

		XMLTreeLabelProvider labelProvider = new XMLTreeLabelProvider();
		labelProvider.setShowXMLCharacters(isShowXMLCharacters());

		viewLabelProvider = labelProvider;
	}

	@Override
	public void customizeMenu(Menu menu) {
		// Shared contributions for the current selection are added before the Copy item.
		WidgetContributionTools.customizeMenu(menu, this, getSelection());

		MenuItem menuItem;

		menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(Msg.getString("XMLViewer.LabelCopy", new Object[0])); //$NON-NLS-1$
		addMenuSelectionListener(menuItem, CMD_COPY, tree);
	}

	/**
	 * Registers the copy action under CMD_COPY, the id that handleMenuEvent looks up.
	 */
	protected void declareActions() {
		NodeAction action = new NodeAction(CMD_COPY, this);
		action.setLabel(CMD_COPY);
		getActionRegistry().registerAction(action);
	}

	/**
	 * Binds the copy action id to Ctrl+C through a widget definition builder on the same registry.
	 */
	protected void declareWidgets() {
		WidgetDefinition widgetDefinition = new WidgetDefinition(null);
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(getActionRegistry(),
				widgetDefinition);
		builder.createShortcut(CMD_COPY, CMD_COPY_SHORTCUT);
	}

	/**
	 * Example: <name>Bob</name> copies "name=Bob", and attribute id="7" copies "id=7". With
	 * several nodes selected, each call replaces the clipboard, so the last node stays there.
	 */
	protected void doClipboard(org.w3c.dom.Node node) {
		String text = node.getNodeName() + "=" + node.getTextContent();
		Control control = (Control) getComponent().getImpl();

		Clipboard clipboard = new Clipboard(control.getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		clipboard.setContents(new Object[] { text }, new Transfer[] { textTransfer });
		clipboard.dispose();
		Reporter.get().reportStatus(Msg.getString("XMLViewer.Copied", new Object[] { text }),
				0);
	}

	/**
	 * @return the actionRegistry
	 */
	protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/**
	 * @return the expandLevel
	 */
	public int getExpandLevel() {
		return expandLevel;
	}

	@Override
	public String getIconName() {
		return "icons/xml";
	}

	/**
	 * When the tree is hidden or nothing is selected, falls back to the first top-level item's
	 * data, so Copy with no selection copies the first root row.
	 */
	protected ISelection getSelection() {
		ISelection result = null;
		if (tree.isVisible()) {
			result = SWTSelectionTools.toSelection(treeViewer.getSelection());
		}
		if ((result == null) || result.isEmpty()) {
			result = new SingleObjectSelection(tree.getItem(0).getData());
		}
		return result;
	}

	/**
	 * Performs the looked-up action with the control and empty arguments. A FunctorException is
	 * reported as a localized error naming the action id instead of being thrown.
	 */
	protected void handleMenuEvent(Event event, String actionId, Control control) {
		try {
			IAction action = getActionRegistry().lookupAction(actionId);
			action.perform(new FunctorCall(control, Args.create()));
		} catch (FunctorException e) {
			Reporter.get().reportError(Msg.getString("XMLViewer.Error", new Object[0]), //$NON-NLS-1$
					Msg.getString("XMLViewer.ActionNotAvailable", //$NON-NLS-1$
							new Object[] { actionId }), e, 0);
		}
	}

	protected void handleMouseEvent(Event event) {
		Point point = new Point(event.x, event.y);
		// Clicks on empty space hit no item and report nothing.
		TreeItem item = tree.getItem(point);

		if (item == null) {
			return;
		}

		Reporter.get().reportStatus(Msg.getString("XMLViewer.Selected", //$NON-NLS-1$
				new Object[] { item.getText() }), 0);
	}

	/**
	 * @return the showClosingTags
	 */
	public boolean isShowClosingTags() {
		return showClosingTags;
	}

	/**
	 * @return the showComments
	 */
	public boolean isShowComments() {
		return showComments;
	}

	/**
	 * @return the showXMLCharacters
	 */
	public boolean isShowXMLCharacters() {
		return showXMLCharacters;
	}

	/**
	 * Resetting the input rebuilds the tree from the document's current DOM; the providers and
	 * their flags stay as they were.
	 */
	@Override
	protected void redisplayAll() {
		super.redisplayAll();
		org.w3c.dom.Document document = ((XMLDocument) getDocument()).getImpl();
		treeViewer.setInput(document);
	}

	/**
	 * @param expandLevel
	 *            the expandLevel to set
	 */
	public void setExpandLevel(int expandLevel) {
		this.expandLevel = expandLevel;
	}

	/**
	 * @param showClosingTags
	 *            the showClosingTags to set
	 */
	public void setShowClosingTags(boolean showClosingTags) {
		this.showClosingTags = showClosingTags;
	}

	/**
	 * @param showComments
	 *            the showComments to set
	 */
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}

	/**
	 * @param showXMLCharacters
	 *            the showXMLCharacters to set
	 */
	public void setShowXMLCharacters(boolean showXMLCharacters) {
		this.showXMLCharacters = showXMLCharacters;
	}

	/**
	 * Merges the "args" child node of the factory preferences into fresh Args, then overwrites all
	 * four settings from it. The expand level is read with the same "visible" key as the flags.
	 */
	protected void updateFromPreferences() {
		Args args = Args.create();

		IPreferences prefs = myFactory().getPreferences();
		prefs = prefs.node("args");
		PreferencesTools.mergeArgs(prefs, args);

		setShowClosingTags(XMLViewerPreferences.getBoolean(args, "closingTags", "visible"));
		setShowComments(XMLViewerPreferences.getBoolean(args, "comments", "visible"));
		setShowXMLCharacters(XMLViewerPreferences.getBoolean(args, "xmlCharacters", "visible"));
		setExpandLevel(XMLViewerPreferences.getInt(args, "expandLevel", "visible"));
	}

}
