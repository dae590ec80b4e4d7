/*
 * Edits a CosimaService's converter: a read-only combo of converter factories and a text field for
 * the output locator. createControl must run before basicUpdateView and pageCommit, which read and
 * write those widgets. basicUpdateView loads the service's converter and output, and pageCommit
 * stores the selection and text through setConverter and setConverterOutput before the inherited
 * commit.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cosima.CosimaService;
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

public class CosimaServiceConvertPage extends CommonPropertiesPage<CosimaService> {

    /**
     * The message bundle for the ui elements of this page
     */
    private static final IMessageBundle Msg = PACKAGE.Messages;

    private ComboViewer cFactory;

    private Domain<String> factories;

    private TextViewer cOutput;

    public CosimaServiceConvertPage() {
        super(Msg.getString("CosimaServiceConvertPage.label")); //$NON-NLS-1$
    }

    protected void basicUpdateView() {
        CosimaService service = getObject();
        if (service == null) {
            return;
        }
        String factoryName = service.getConverter();
        // getConverter yields "" when no factory or processor is declared, and the domain below
        // holds an item for "" labelled as none.
        DomainItem item = getFactories().findItemOrDefault(factoryName);
        cFactory.setInput(getFactories());
        JFaceTools.setSelection(cFactory, new Object[]{item});
        // The output locator is shown as declared, with no fallback applied by getConverterOutput.
        cOutput.setValue(service.getConverterOutput());
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        GridLayout gridLayout = new GridLayout(2, false);
        SWTTools.configureLayout(gridLayout, false);
        composite.setLayout(gridLayout);

        Label lFactory = new Label(composite, SWT.NONE);
        // Only this label gets explicit grid data, left-aligned and not grabbing space, so the
        // combo takes the remaining width.
        lFactory.setLayoutData(new GridData(SWT.LEFT,
                SWT.CENTER, false, false));
        lFactory.setText(Msg.getString("CosimaServiceConvertPage.converterLabel.text")); //$NON-NLS-1$
        cFactory = new ComboViewer(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
        GridData fFactoryDataLayout = new GridData(SWT.FILL, SWT.CENTER, true,
                false);
        cFactory.getControl().setLayoutData(fFactoryDataLayout);
        cFactory.setContentProvider(new EnumerationContentProvider());
        cFactory.setLabelProvider(new EnumerationLabelProvider());

        Label lOutput = new Label(composite, SWT.NONE);
        lOutput.setText(Msg.getString("CosimaServiceConvertPage.outputLabel.text")); //$NON-NLS-1$
        cOutput = new TextViewer(composite, SWT.BORDER);
        GridData fOutputDataLayout = new GridData(SWT.FILL, SWT.CENTER,
                true, false);
        cOutput.getControl().setLayoutData(fOutputDataLayout);

    }

    /**
     * Built once and reused; the first item created is marked as the default, and the empty name
     * is the none choice.
     */
    protected Domain<String> getFactories() {
        if (factories == null) {
            factories = new Domain<String>();
            factories.setNullable(false);
            factories.setExtendable(true);
            DomainItem item = factories
                    .createItem("com.rentatix.pdf.exchange.ps.PSImporterFactory"); //$NON-NLS-1$
            item.setLabel(Msg.getString("CosimaServiceConvertPage.postscriptItem.label")); //$NON-NLS-1$
            item.setDefault();
            factories
                    .createItem("") //$NON-NLS-1$
                    .setLabel(Msg.getString("CosimaServiceConvertPage.noneItem.label")); //$NON-NLS-1$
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
        // on.
        DomainItem item = (DomainItem) ((IStructuredSelection) cFactory
                .getSelection()).getFirstElement();
        String factoryName = null;
        if (item != null) {
            factoryName = (String) item.getObject();
        }
        // setConverter also removes converter.processor, so an older processor cannot come back
        // through getConverter's fallback; e.g. choosing none leaves getConverter returning "".
        service.setConverter(factoryName);
        service.setConverterOutput(cOutput.stringValue());
        return super.pageCommit();
    }
}
