/*
 * Row view for one principal in a principal list. The base composite is built from the principal's
 * X.509 certificate. initializePrincipal then appends a caption and value pair showing the
 * signature level, followed by at most one status line. That line gives the first matching reason
 * why signing is not possible, or notes a missing certificate when signing is possible.
 */
package de.obvara.security.device.signme.ui;

import de.obvara.security.certificate.swt.CertificateListElementComposite;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A {@link SignMePrincipal} personal certificate view
 */
public class SignMePrincipalListElementComposite extends CertificateListElementComposite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private SignMePrincipal principal;

	/**
	 * Constructs a {@link SignMePrincipalListElementComposite} on the given
	 * parent and with the given style.
	 * 
	 * @param parent
	 *            The parent for this Composite.
	 * @param style
	 *            The SWT style used to create the Composite.
	 * @param principal
	 *            The personal certificate to be rendered.
	 * 
	 * @see Composite#Composite(Composite, int)
	 * @see SWT
	 */
	public SignMePrincipalListElementComposite(Composite parent, int style,
			SignMePrincipal principal) {
		// The principal is dereferenced before the base constructor runs, so a null principal
		// fails here with a NullPointerException.
		super(parent, style, principal.getX509PublicKeyCertificate());
		// Must be assigned before initializePrincipal, because getCapabilities and the status
		// checks read it through getPrincipal.
		this.principal = principal;
		initializePrincipal();
	}

	/**
	 * The label spans two grid columns, so each status message takes a full row rather than a
	 * single cell.
	 */
	protected void addLabel(String labelText) {
		Label mLabel = new Label(this, SWT.NONE);
		mLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false,
				2, 1));
		mLabel.setText(labelText);
	}

	protected String getCapabilities() {
		return getPrincipal().getSignatureLevel().toString();
	}

	public SignMePrincipal getPrincipal() {
		return principal;
	}

	protected void initializePrincipal() {
		// Two single-column labels form a caption and value pair: the caption text, then the
		// principal's signature level.
		Label capa = new Label(this, SWT.NONE);
		capa.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		capa.setText(Msg
				.getString("SignMePrincipalListElementComposite.capabilities.label"));
		
		Label cap = new Label(this, SWT.NONE);
		cap.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		cap.setText(getCapabilities());

		// The reasons are tested in a fixed priority order and only the first match is shown. For
		// example, a signer who exists, whose e-mail needs confirmation and whose initial password
		// must change sees only the e-mail message. If no specific reason matches, the generic
		// "other" text is used.
		if( !getPrincipal().getStatus().isSigningPossible()) {
			if(!getPrincipal().getStatus().isSignerExisting()) {
				addLabel(Msg.getString("SignMePrincipalListElementComposite.signerNotExisting.label"));
			} else	if(getPrincipal().getStatus().isSignerEmailAddressNeedsConfirmation()) {
				addLabel(Msg.getString("SignMePrincipalListElementComposite.signerEmailAddressNeedsConfirmation.label"));
			} else	if(getPrincipal().getStatus().isSignerPasswordNeedsChangeOfInitPassword()) {
				addLabel(Msg.getString("SignMePrincipalListElementComposite.signerPasswordNeedsChangeOfInitPassword.label"));
			} else	if(getPrincipal().getStatus().getActiveIdentityVerficationProcessURL() != null) {
				addLabel(Msg.getString("SignMePrincipalListElementComposite.activeIdentityVerficationProcessURL.label"));
			} else	if(getPrincipal().getStatus().isSignerNeedsIdentificationAndTokenCreation()) {
				addLabel(Msg.getString("SignMePrincipalListElementComposite.signerNeedsIdentificationAndTokenCreation.label"));
			} else {
				addLabel(Msg.getString("SignMePrincipalListElementComposite.signingNotPossibleOther.label"));
			}
		} else if (getCertificate() == null) {
			Label cNoCert = new Label(this, SWT.NONE);
			cNoCert.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false,
					false, 2, 1));
			cNoCert.setText(Msg.getString("SignMePrincipalListElementComposite.noCertificate.label"));
		} 
	}
}
