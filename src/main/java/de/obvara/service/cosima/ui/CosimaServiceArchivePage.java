/*
 * Edits a CosimaService's archiver settings: a read-only combo of archiver factories, an archive
 * directory field and an interactive checkbox. createControl builds the widgets that
 * basicUpdateView and pageCommit both use, so it must run first. basicUpdateView copies the
 * service's values into the widgets, and pageCommit writes them back through the service setters
 * before the inherited commit.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cosima.CosimaService;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CosimaServiceArchivePage extends CommonPropertiesPage<CosimaService> {

    /**
     * The message bundle for the ui elements of this page
     */
    private static final IMessageBundle Msg = PACKAGE.Messages;

    private ComboViewer cFactory;

    private Domain<String> factories;

    private TextViewer cArchiveDir;

    private BooleanViewer cInteractive;

    public CosimaServiceArchivePage() {
        super(Msg.getString("CosimaServiceArchivePage.label")); //$NON-NLS-1$
    }

    protected void basicUpdateView() {
        CosimaService service = getObject();
        if (service == null) {
            return;
        }
        String factoryName = service.getArchiver();
        // getArchiver returns "" when nothing is declared, and the factory domain holds an item
        // for "" labelled as none.
        DomainItem item = getFactories().findItemOrDefault(factoryName);
        cFactory.setInput(getFactories());
        JFaceTools.setSelection(cFactory, new Object[]{item});
        cArchiveDir.setValue(service.getArchiverArchiveDir());
        // Only the exact value "none" clears the checkbox; getArchiverWizard turns an undeclared
        // value into "none", while "user" or an empty value checks it.
        if ("none".equals(service.getArchiverWizard())) {
            cInteractive.setValue(false);
        } else {
            cInteractive.setValue(true);
        }

    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        GridLayout gridLayout = new GridLayout(2, false);
        SWTTools.configureLayout(gridLayout, false);
        composite.setLayout(gridLayout);

        Label lFactory = new Label(composite, SWT.NONE);
        lFactory.setText(Msg.getString("CosimaServiceArchivePage.factoryLabel.text")); //$NON-NLS-1$
        cFactory = new ComboViewer(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
        GridData fFactoryDataLayout = new GridData(SWT.FILL, SWT.CENTER, true,
                false);
        cFactory.getControl().setLayoutData(fFactoryDataLayout);
        cFactory.setContentProvider(new EnumerationContentProvider());
        cFactory.setLabelProvider(new EnumerationLabelProvider());

        Label lArchiveDir = new Label(composite, SWT.NONE);
        lArchiveDir.setText(Msg.getString("CosimaServiceArchivePage.archiveDirLabel.text")); //$NON-NLS-1$
        cArchiveDir = new TextViewer(composite, SWT.BORDER);
        GridData fArchiveDirDataLayout = new GridData(SWT.FILL, SWT.CENTER,
                true, false);
        cArchiveDir.getControl().setLayoutData(fArchiveDirDataLayout);

        cInteractive = new BooleanViewer(composite, SWT.NONE);
        cInteractive.setText(Msg.getString("CosimaServiceArchivePage.interactiveLabel.text")); //$NON-NLS-1$
        GridData fInteractiveDataLayout = new GridData(SWT.FILL, SWT.CENTER,
                true, false);
        // Spanning both columns puts the checkbox on its own row below the label and field pairs.
        fInteractiveDataLayout.horizontalSpan = 2;
        cInteractive.getControl().setLayoutData(fInteractiveDataLayout);
        lArchiveDir.setText(Msg.getString("CosimaServiceArchivePage.archiveDirLabel.text")); //$NON-NLS-1$


    }

    /**
     * Built once and reused on every refresh; the file system archiver factory is marked as the
     * default item, and the empty name is the none choice.
     */
    protected Domain<String> getFactories() {
        if (factories == null) {
            factories = new Domain<String>();
            factories.setNullable(false);
            factories.setExtendable(true);
            DomainItem item = factories
                    .createItem("com.rentatix.archive.filesystem.FileSystemArchiverFactory"); //$NON-NLS-1$
            item.setLabel(Msg.getString("CosimaServiceArchivePage.fileSystemItem.label")); //$NON-NLS-1$
            item.setDefault();
            factories
                    .createItem("") //$NON-NLS-1$
                    .setLabel(Msg.getString("CosimaServiceArchivePage.noneItem.label")); //$NON-NLS-1$
        }
        return factories;
    }

    @Override
    protected boolean pageCommit() {
        CosimaService service = getObject();
        if (service == null) {
            return super.pageCommit();
        }
        // The selected item's object is the factory class name; with no selection null is passed
        // on, and setArchiver still removes archiver.processor.
        DomainItem item = (DomainItem) ((IStructuredSelection) cFactory
                .getSelection()).getFirstElement();
        String factoryName = null;
        if (item != null) {
            factoryName = (String) item.getObject();
        }
        service.setArchiver(factoryName);
        service.setArchiverArchiveDir(cArchiveDir.stringValue());
        // The checkbox maps to "user" or "none", matching the test in basicUpdateView, so a commit
        // followed by a refresh keeps the same state.
        if (cInteractive.getValue().booleanValue()) {
            service.setArchiverWizard("user"); //$NON-NLS-1$
        } else {
            service.setArchiverWizard("none");
        }
        return super.pageCommit();
    }
}
