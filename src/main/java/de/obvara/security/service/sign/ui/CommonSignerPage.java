package de.obvara.security.service.sign.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.service.timestamp.ui.TimestampViewer;
import de.obvara.service.common.ServiceWrapper;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A general page for signer properties. Viewers that were not created remain
 * {@code null} and are skipped.
 * 
 * @param <T>
 *            the proprietary type of the ManagedObject
 */
public abstract class CommonSignerPage<T extends ServiceWrapper> extends
		CommonPropertiesPage<T> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private PKCS7SignerCallViewer signerViewer;

	private TimestampViewer timestampViewer;

	protected CommonSignerPage(String title) {
		super(title);
	}

	/**
	 * Subclasses build their widgets here, inside a one-column panel that createControl has
	 * already set as the page control; viewers not created stay null.
	 */
	abstract protected void basicCreateControl(Composite composite);

	protected void basicUpdateView() {
		super.basicUpdateView();
		if (signerViewer != null) {
			// Both viewers get the same declaration block, so each edits its own entries in one
			// shared model.
			signerViewer.setValue(getObject().getDeclarationBlock());
		}
		if (timestampViewer != null) {
			timestampViewer.setValue(getObject().getDeclarationBlock());
		}
	}

	public void createControl(Composite composite) {
		Composite panel = new Composite(composite, SWT.NULL);
		setControl(panel);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		basicCreateControl(panel);
	}

	/**
	 * Create the generic digest signer viewer
	 * 
	 * @param composite
	 *            The parent {@link Composite}
	 * @param selectDigester
	 *            {@code true} if the viewer can select a digester, too
	 * @return The digest signer viewer
	 */
	protected PKCS7SignerCallViewer createSignerViewer(Composite composite,
			boolean selectDigester) {
		// Stored in a field so that basicUpdateView and pageCommit can reach it; calling this
		// twice replaces the earlier reference.
		signerViewer = new PKCS7SignerCallViewer(composite, SWT.NULL,
				selectDigester);
		GridData data = new GridData(SWT.FILL, SWT.NULL, true, false);
		signerViewer.getControl().setLayoutData(data);
		return signerViewer;
	}

	/**
	 * Create the generic timestamp viewer
	 * 
	 * @param composite
	 *            The parent {@link Composite}
	 * @return The timestamp viewer
	 */
	protected TimestampViewer createTimestampViewer(Composite composite) {
		// The string names the argument that holds the timestamp service name in the declaration
		// block.
		timestampViewer = new TimestampViewer(composite, SWT.NULL,
				"timestampServiceName");
		GridData data = new GridData(SWT.FILL, SWT.NULL, true, false);
		timestampViewer.getControl().setLayoutData(data);
		return timestampViewer;
	}

	protected boolean pageCommit() {
		if (signerViewer != null) {
			// The result is discarded; the call is kept for its side effect of pushing the
			// viewer's edits into the declaration block before the superclass commits.
			signerViewer.getValue();
		}
		if (timestampViewer != null) {
			timestampViewer.getValue();
		}
		return super.pageCommit();
	}

}
