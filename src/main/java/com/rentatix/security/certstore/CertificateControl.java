/*
 * Builds a read-only detail view for a certificate node: a composite filled by a tab folder whose
 * first tab lists label/value rows for the certificate, after which subclasses may add more tabs.
 * The constructor runs createContents, which creates the folder before any tab, since
 * createTabComposite adds items to it. Each row is a label and a wrapping read-only text in a two
 * column grid. save does nothing, as nothing here is editable.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a certificate library leaf: a tab folder with the certificate's general data; subclasses
 * add tabs in {@link #createAdditionalTabs(TabFolder)}.
 */
public class CertificateControl implements ICertificateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final IX509CertificateNode certificateNode;

	private final Composite composite;

	private final IShellProvider shellProvider;

	private TabFolder tabFolder;

	public CertificateControl(Composite parent, IX509CertificateNode certificateNode, IShellProvider shellProvider) {
		this.certificateNode = certificateNode;
		this.shellProvider = shellProvider;
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		// Subclass overrides of createAdditionalTabs run inside this constructor, before the
		// subclass's own fields are initialized, so they must not rely on those fields.
		createContents();
	}

	protected void addRow(Composite parent, String label, String value) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(label);
		Text t = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
		// A null value shows as an empty field, since SWT's Text.setText rejects null.
		t.setText(value == null ? "" : value); //$NON-NLS-1$
		// Fills and grabs horizontal space so the value column takes the width the labels leave.
		t.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
	}

	/**
	 * Hook for subclasses adding tabs after the general one.
	 */
	protected void createAdditionalTabs(TabFolder folder) {
		// none
	}

	protected void createContents() {
		tabFolder = new TabFolder(composite, SWT.TOP);
		createTabGeneral();
		createAdditionalTabs(tabFolder);
	}

	protected void createTabGeneral() {
		Composite tab = createTabComposite(Msg.getString("CertificateControl.LabelGeneral")); //$NON-NLS-1$
		IX509Certificate certificate;
		// If reading the certificate fails, the tab shows only an error row with the exception's
		// message, not even the name row.
		try {
			certificate = certificateNode.getCertificate();
		} catch (Exception e) {
			addRow(tab, Msg.getString("CertificateControl.LabelError"), e.getLocalizedMessage()); //$NON-NLS-1$
			return;
		}
		addRow(tab, Msg.getString("CertificateControl.LabelName"), certificateNode.getName()); //$NON-NLS-1$
		// A node without a certificate shows just its name.
		if (certificate == null) {
			return;
		}
		addRow(tab, Msg.getString("CertificateControl.LabelSubject"), CertificateTools.getSubjectLabel(certificate)); //$NON-NLS-1$
		addRow(tab, Msg.getString("CertificateControl.LabelIssuer"), CertificateTools.getIssuerLabel(certificate)); //$NON-NLS-1$
		addRow(tab, Msg.getString("CertificateControl.LabelSerialNumber"), CertificateTools.getSerialNumber(certificate)); //$NON-NLS-1$
		// Validity dates are shown only for public key certificates, both in the default locale's
		// date-time format.
		if (certificate instanceof IX509PublicKeyCertificate) {
			IX509PublicKeyCertificate pkc = (IX509PublicKeyCertificate) certificate;
			DateFormat format = DateFormat.getDateTimeInstance();
			addRow(tab, Msg.getString("CertificateControl.LabelValidFrom"), format.format(pkc.getNotBefore())); //$NON-NLS-1$
			addRow(tab, Msg.getString("CertificateControl.LabelValidTo"), format.format(pkc.getNotAfter())); //$NON-NLS-1$
		}
		// Trust comes from the node's certificate support; a node without one shows false.
		addRow(tab, Msg.getString("CertificateControl.LabelTrusted"), String.valueOf(CertificateNodeTools //$NON-NLS-1$
				.isTrusted(certificateNode)));
	}

	/**
	 * A new tab titled <code>title</code>, with a two column grid for label/value rows.
	 */
	protected Composite createTabComposite(String title) {
		// The item and its content composite are both children of the folder; setControl links
		// them.
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(title);
		Composite tab = new Composite(tabFolder, SWT.NONE);
		tab.setLayout(new GridLayout(2, false));
		item.setControl(tab);
		return tab;
	}

	/**
	 * The node shown.
	 */
	public IX509CertificateNode getCertificate() {
		return certificateNode;
	}

	@Override
	public Control getControl() {
		return composite;
	}

	@Override
	public ICertificateNode getNode() {
		return certificateNode;
	}

	protected IShellProvider getShellProvider() {
		return shellProvider;
	}

	@Override
	public void save() {
		// read only
	}
}
