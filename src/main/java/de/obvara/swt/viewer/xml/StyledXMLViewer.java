package de.obvara.swt.viewer.xml;

import de.obvara.swt.viewer.common.Viewer;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.w3c.dom.Document;

/**
 * A Viewer that displays XML
 */
public class StyledXMLViewer extends Viewer {

	/**
	 * Mouse-down is the only event routed to handleMouseEvent; other mouse events are not listened
	 * for.
	 */
	protected void addMouseListener(Control contentControl) {
		contentControl.addListener(SWT.MouseDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				handleMouseEvent(event);
			}
		});
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Updates can arrive before createControl has run or after the tree was disposed, and the
		// viewer must not be touched then.
		if (tree == null || tree.isDisposed()) {
			return;
		}
		// Providers are recreated so that display flags and the expand level set after the
		// control was created take effect.
		createProviders();
		treeViewer.setContentProvider(viewContentProvider);
		treeViewer.setLabelProvider(viewLabelProvider);
		treeViewer.setAutoExpandLevel(getExpandLevel());
		// The value becomes the JFace input, so the content provider's getElements receives it and
		// throws unless it is a DOM Node.
		treeViewer.setInput(getValue());
	}

	@Override
	protected Control createControl(Composite parentControl, int parentStyle) {
		// The tree is created before the providers and the TreeViewer because the TreeViewer wraps
		// this existing widget.
		tree = new Tree(parentControl, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// Providers copy the display flags here; basicUpdateView copies them again on each value
		// update.
		createProviders();
		treeViewer = new TreeViewer(tree);
		treeViewer.setContentProvider(viewContentProvider);
		treeViewer.setLabelProvider(viewLabelProvider);
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		// With the default of -1 the TreeViewer expands all levels when the input is set.
		treeViewer.setAutoExpandLevel(getExpandLevel());
		addMouseListener(tree);
		return tree;
	}

	/**
	 * The label provider only receives the XML-characters flag; closing tags and comments are
	 * filtered by the content provider.
	 */
	private void createProviders() {
		XMLTreeContentProvider viewContentProvider = new XMLTreeContentProvider();
		viewContentProvider.setShowClosingTags(isShowClosingTags());
		viewContentProvider.setShowComments(isShowComments());
		viewContentProvider.setShowXMLCharacters(isShowXMLCharacters());
		this.viewContentProvider = viewContentProvider;
		XMLTreeLabelProvider viewLabelProvider = new XMLTreeLabelProvider();
		viewLabelProvider.setShowXMLCharacters(isShowXMLCharacters());
		this.viewLabelProvider = viewLabelProvider;
	}

	/**
	 * Returns the document being displayed (or <code>null</code> if none).
	 * 
	 * @return the document being displayed, or <code>null</code> if none
	 */
	public Document getDocument() {
		// Throws ClassCastException if the value was set to something that is not a Document.
		return (Document) getValue();
	}

	/**
	 * @return Returns the expandLevel.
	 */
	public int getExpandLevel() {
		return expandLevel;
	}

	/**
	 * Handle a mouse down event on the tree.
	 * 
	 * @param event
	 */
	protected void handleMouseEvent(Event event) {
		// Only finds the item under the pointer; a null result, from a click on empty space,
		// returns early.
		Point xy = new Point(event.x, event.y);
		Object element = tree.getItem(xy);
		if (element == null) {
			return;
		}
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		showClosingTags = false;
		showComments = true;
		showXMLCharacters = false;
		// A setter called before this initialisation runs would have its value overwritten by
		// these defaults.
		expandLevel = -1;
	}

	private Tree tree;

	private TreeViewer treeViewer;

	/**
	 * Show closing tags?
	 */
	private boolean showClosingTags;

	/**
	 * Show comments?
	 */
	private boolean showComments;

	/**
	 * Show XML characters (&lt;,&gt;)?
	 */
	private boolean showXMLCharacters;

	private int expandLevel;

	protected ITreeContentProvider viewContentProvider;

	protected IBaseLabelProvider viewLabelProvider;

	/**
	 * @return Returns the showClosingTags.
	 */
	public boolean isShowClosingTags() {
		return showClosingTags;
	}

	/**
	 * @return Returns the showComments.
	 */
	public boolean isShowComments() {
		return showComments;
	}

	/**
	 * @return Returns the showXMLCharacters.
	 */
	public boolean isShowXMLCharacters() {
		return showXMLCharacters;
	}

	/**
	 * @param expandLevel
	 *          The expandLevel to set.
	 */
	public void setExpandLevel(int expandLevel) {
		this.expandLevel = expandLevel;
	}

	/**
	 * @param showClosingTags
	 *          The showClosingTags to set.
	 */
	public void setShowClosingTags(boolean showClosingTags) {
		this.showClosingTags = showClosingTags;
	}

	/**
	 * @param showComments
	 *          The showComments to set.
	 */
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}

	/**
	 * @param showXMLCharacters
	 *          The showXMLCharacters to set.
	 */
	public void setShowXMLCharacters(boolean showXMLCharacters) {
		this.showXMLCharacters = showXMLCharacters;
	}

	/**
	 * Creates new StyledXMLViewer
	 * 
	 * @param parent
	 *          the parent component
	 * @param style
	 *          the control's style bits (see
	 *          <code>SWT</code>
	 *          )
	 */
	public StyledXMLViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Creates new StyledXMLViewer from an already existing Control given in contentControl.
	 * 
	 * @param contentControl
	 *          The existing content control
	 */
	public StyledXMLViewer(Control contentControl) {
		super(contentControl);
	}

}
