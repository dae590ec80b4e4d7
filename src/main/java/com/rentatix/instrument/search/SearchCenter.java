/*
 * Provides a view that searches text in the current document's PDF pages and, optionally, in
 * embedded PDF attachments, and shows the hits as a tree. createComponent builds the widgets and
 * wires Enter in the text field and the button to doSearch. doSearch releases the previous result,
 * builds a new DocumentNode tree through searchDocument, reports the hit count and refreshes the
 * tree through updateView. searchDocument walks the page tree with searchPages and searchPage, so
 * each page's hits become SearchCenterHit children, and it recurses into attachments, each with
 * its own node. The searchResult field is the state shared by searching, display and release.
 */
package com.rentatix.instrument.search;

import com.rentatix.application.processor.IndependentViewer;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.instrument.attachments.EmbeddedFileTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.text.CSTextSearchHit;
import de.obvara.pdf.content.text.CSTextSearcher;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class SearchCenter extends IndependentViewer {

    protected final static String CMD_DUMMY = "dummy";

    public final static String ICON_NAME = "icons/search";

    private final static IMessageBundle Msg = PACKAGE.Messages;

    private final static ILogger Log = PACKAGE.Log;

    private final IActionRegistry actionRegistry = new StandardActionRegistry();

    private Composite control;

    private Button goButton;

    private Button includeAttachmentsButton;

    private ILabelProvider labelProvider;

    /**
     * Casts every element to SearchResultNode. The viewer input is the root DocumentNode, so the
     * root's children are the top-level rows and the root itself is never shown.
     */
    private IStructuredContentProvider treeContentProvider = new ITreeContentProvider() {

        public void dispose() {
        }

        public Object[] getChildren(Object parentElement) {
            return ((SearchResultNode) parentElement).getChildren().toArray();
        }

        public Object[] getElements(Object inputElement) {
            return ((SearchResultNode) inputElement).getChildren().toArray();
        }

        public Object getParent(Object element) {
            return ((SearchResultNode) element).getParent();
        }

        // Builds the whole child array just to test whether it is empty.
        public boolean hasChildren(Object element) {
            return getChildren(element).length > 0;
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

    };

    private Tree treeControl;

    private TreeViewer treeViewer;

    /**
     * Root of the current result tree; it is null before any search and after a release, and then
     * updateView clears the tree.
     */
    private DocumentNode searchResult;

    private Text searchText;

    public SearchCenter(IFactory factory) {
        super(factory);
    }

    /**
     * Returns early when createComponent has not run yet, because searchText is still null;
     * otherwise the search field gets the focus through Toolkit.invokeNow.
     */
    @Override
    protected void basicActivate() {
        super.basicActivate();
        if (searchText == null) {
            return;
        }
        Toolkit.get().invokeNow(new Runnable() {

            @Override
            public void run() {
                searchText.setFocus();
            }
        });
    }

    @Override
    public void createComponent(IComponent component) {
        Composite parent = (Composite) component.getImpl();
        labelProvider = new PresentationLabelProvider(parent.getDisplay());
        control = new Composite(parent, SWT.NONE);
        // Three columns: the first row holds the label, the text field and the button; the second
        // holds a spacer under the label and the checkbox across the other two columns; the tree
        // spans all three columns below.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 5;
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        gridLayout.verticalSpacing = 5;
        control.setLayout(gridLayout);
        {
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            gridData.horizontalIndent = 0;
            gridData.verticalIndent = 0;
            control.setLayoutData(gridData);
        }
        {
            Label label = new Label(control, SWT.NONE);
            GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            label.setLayoutData(gridData);
            gridData.horizontalIndent = 0;
            gridData.verticalIndent = 0;
            label.setText(Msg.getString("SearchCenter.LabelSearch"));
        }
        {
            searchText = new Text(control, SWT.BORDER);
            GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            gridData.horizontalIndent = 0;
            gridData.verticalIndent = 0;
            searchText.setLayoutData(gridData);
            searchText.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Enter in the search field starts the same search as the button.
                    if (e.character == SWT.CR) {
                        doSearch();
                    }
                }
            });
        }
        {
            goButton = new Button(control, SWT.PUSH);
            goButton.setText(Msg.getString("SearchCenter.LabelButton"));
            goButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    doSearch();
                }
            });
            GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
            gridData.horizontalIndent = 0;
            gridData.verticalIndent = 0;
            goButton.setLayoutData(gridData);
        }
        {
            // spacer only
            Composite spacer = new Composite(control, SWT.NONE);
            // A zero width and height hint keeps the first column's cell filled without visible
            // size, so the checkbox starts in the second column.
            GridData gridData = new GridData(0, 0);
            gridData.horizontalIndent = 0;
            gridData.verticalIndent = 0;
            spacer.setLayoutData(gridData);
        }
        {
            includeAttachmentsButton = new Button(control, SWT.CHECK);
            includeAttachmentsButton.setText(Msg.getString("SearchCenter.LabelIncludeAttachments"));
            GridData gridData = new GridData(0, SWT.CENTER, false, false);
            gridData.horizontalIndent = 0;
            gridData.verticalIndent = 0;
            gridData.horizontalSpan = 2;
            includeAttachmentsButton.setLayoutData(gridData);
        }
        {
            treeControl = new Tree(control, SWT.H_SCROLL | SWT.V_SCROLL);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            gridData.horizontalIndent = 0;
            gridData.verticalIndent = 0;
            gridData.horizontalSpan = 3;
            treeControl.setLayoutData(gridData);
        }
        treeViewer = new TreeViewer(treeControl);
        treeViewer.setContentProvider(treeContentProvider);
        treeViewer.setLabelProvider(labelProvider);
        treeViewer.addOpenListener(new IOpenListener() {

            @Override
            public void open(OpenEvent event) {
                // Only SearchCenterHit rows open; DocumentNode rows for attachments are ignored.
                SearchResultNode node = (SearchResultNode) ((IStructuredSelection) event.getSelection())
                        .getFirstElement();
                if (node instanceof SearchCenterHit) {
                    doOpen((SearchCenterHit) node);
                }
            }
        });
        treeControl.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.CR) {
                    IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
                    // Enter with nothing selected in the tree does nothing.
                    if (selection == null || selection.isEmpty()) {
                        return;
                    }
                    SearchResultNode node = (SearchResultNode) selection.getFirstElement();
                    if (node instanceof SearchCenterHit) {
                        doOpen((SearchCenterHit) node);
                    }
                }
            }
        });
        control.pack();
        setComponent(new SWTComponent(control));
        // Shows any result that already exists when the widgets are rebuilt.
        updateView();
    }

    /**
     * A false return from hit.open() is reported to the user as not available; a true return shows
     * nothing.
     */
    protected void doOpen(SearchCenterHit hit) {
        boolean rc = hit.open();
        if (!rc) {
            String title = Msg.getString("SearchCenter.MsgNotAvailable.Title");
            String message = Msg.getString("SearchCenter.MsgNotAvailable.Label");
            Reporter.get().reportMessage(title, message, 0);
        }
    }

    /**
     * The old result is released before anything else, so an empty search string, or a subject
     * that is not an IDocumentProcessor, leaves searchResult null and updateView clears the tree.
     */
    protected void doSearch() {
        releaseSearchResult();
        String searchString = searchText.getText();
        if (searchString.length() != 0) {
            IApplicationSubject subject = getApplicationWindow().getSubject();
            if (subject instanceof IDocumentProcessor) {
                IDocumentProcessor processor = (IDocumentProcessor) subject;
                searchResult = new DocumentNode(processor.getDocument());
                searchDocument(processor.getDocument(), searchString, searchResult);
                // The status line carries the search text and the total hit count of the new tree.
                String infoMessage = Msg.getString("SearchCenter.InfoStatus", searchText.getText(),
                        String.valueOf(searchResult.getHitCount()));
                Reporter.get().reportStatus(infoMessage, 0);
            }
        }
        updateView();
    }

    protected IActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public String getIconName() {
        return ICON_NAME;
    }

    public String getLabel() {
        return Msg.getString("SearchCenter.Label");
    }

    public ILayoutInfo getLayoutInfo() {
        return new TileLayoutInfo("E");
    }

    /**
     * Releases the result tree before the superclass releases its own resources.
     */
    @Override
    protected void releaseResources() {
        releaseSearchResult();
        super.releaseResources();
    }

    /**
     * The null check makes repeated calls harmless, as doSearch and releaseResources may both call
     * this.
     */
    protected void releaseSearchResult() {
        if (searchResult == null) {
            return;
        }
        searchResult.release();
        searchResult = null;
    }

    /**
     * A document whose implementation is not a PDDocument adds no children, so a non-PDF
     * attachment ends with zero hits and its node is released by the caller.
     */
    protected void searchDocument(IDocument document, String text, DocumentNode parent) {
        if (!(document.getImpl() instanceof PDDocument)) {
            return;
        }
        CSTextSearcher searcher = new CSTextSearcher();
        searcher.setSearchString(text);
        PDDocument pdDocument = (PDDocument) document.getImpl();
        // The progress total is one more than the page tree count: for 10 pages the total is 11
        // and the last subtask reads 10 of 11.
        int pageCount = 1 + pdDocument.getPageTree().getCount();
        IMessage progressMessage = Msg.getMessage("SearchCenter.InfoProgress", 0, pageCount);
        IProgressMonitor monitor = Reporter.get().reportActivityStart(progressMessage, 0);
        monitor.begin(progressMessage.getString(), pageCount);
        try {
            searchPages(monitor, searcher, pdDocument.getPageTree(), pageCount, 0, parent);
        } finally {
            monitor.end();
        }
        // Attachments are searched only while the checkbox is ticked; since searchDocument calls
        // itself with the same flag, attachments inside attachments are searched too.
        if (includeAttachmentsButton.getSelection()) {
            // process attachments, if they are pdf documents
            EmbeddedFiles embeddedFiles = EmbeddedFiles.get(pdDocument);
            for (Iterator iter = embeddedFiles.getFiles().iterator(); iter.hasNext();) {
                EmbeddedFile embeddedFile = (EmbeddedFile) iter.next();
                try {
                    IDocument attachmentDocument = EmbeddedFileTools.createDocument(embeddedFile
                            .getFileSpecification());
                    try {
                        DocumentNode documentNode = new DocumentNode(attachmentDocument);
                        searchDocument(attachmentDocument, text, documentNode);
                        // An attachment node is kept under the parent only when getHitCount is
                        // above zero; otherwise it is released at once.
                        if (documentNode.getHitCount() > 0) {
                            parent.addChild(documentNode);
                        } else {
                            documentNode.release();
                        }
                    } finally {
                        // The attachment document is released after its search whether or not its
                        // node was kept.
                        attachmentDocument.release(null);
                    }
                } catch (IOException e) {
                    Log.log(Level.WARN, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * The searcher is given the page's device transform from its geometry before the content
     * stream is interpreted.
     */
    protected void searchPage(CSTextSearcher searcher, PDPage page, DocumentNode documentNode) {
        AffineTransform transform = new AffineTransform();
        PDFGeometryTools.adjustTransform(transform, page);
        searcher.setDeviceTransform(transform);
        CSDeviceBasedInterpreter processor = new CSDeviceBasedInterpreter(null, searcher);
        try {
            processor.process(page.getContentStream(), page.getResources());
        } catch (CSException e) {
            // all is fine
        }
        List hits = searcher.getHits();
        for (Iterator iter = hits.iterator(); iter.hasNext();) {
            CSTextSearchHit hit = (CSTextSearchHit) iter.next();
            SearchCenterHit searchHit = new SearchCenterHit(this, page.getDoc(), page, hit);
            documentNode.addChild(searchHit);
        }
    }

    /**
     * Walks the page tree depth first and returns the updated counter so numbering carries across
     * subtrees: with two pages and then a subtree of three, the nested call returns 5 and the next
     * page is counted as 6.
     */
    protected int searchPages(IProgressMonitor monitor, CSTextSearcher searcher, PDPageTree pageTree, int pageCount,
            int currentPageCount, DocumentNode documentNode) {
        List kids = pageTree.getKids();
        for (Iterator iter = kids.iterator(); iter.hasNext();) {
            PDPageNode node = (PDPageNode) iter.next();
            if (node.isPage()) {
                searchPage(searcher, (PDPage) node, documentNode);
                currentPageCount++;
                String message = Msg.getString("SearchCenter.InfoProgress", currentPageCount, pageCount);
                monitor.subTask(message);
                monitor.worked(1);
            } else {
                currentPageCount = searchPages(monitor, searcher, (PDPageTree) node, pageCount, currentPageCount,
                        documentNode);
            }
        }
        return currentPageCount;
    }

    /**
     * Does nothing before the tree exists or after it is disposed; a null searchResult as input
     * empties the tree, and expandAll opens every level so all hits are visible.
     */
    protected void updateView() {
        if (treeControl == null || treeControl.isDisposed()) {
            return;
        }
        treeViewer.setInput(searchResult);
        treeViewer.expandAll();
    }

    private class SearchAction extends Action {

        public SearchAction(String id, Object description) {
            super(id, description);
        }

        /**
         * Returns null for every command id; a null id returns before the comparison with
         * CMD_DUMMY.
         */
        public Object perform() {
            String cmd = getId();
            if (cmd == null) {
                return null;
            }
            if (cmd.equals(CMD_DUMMY)) {

            }
            return null;
        }
    }

}
