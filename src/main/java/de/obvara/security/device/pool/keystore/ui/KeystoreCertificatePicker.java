/*
 * Shows a dialog that lists the certificates with a private key found by IdCertificateProvider and
 * lets the user choose one of them. The dialog area and its list widget are built during
 * super.create(), and create() then fills the list, so the list exists before any data reaches it.
 * The chosen entry is copied into the certificate field only when the dialog is confirmed, either
 * by OK or by an open event on the list. After the dialog closes, callers read getCertificate().
 */
package de.obvara.security.device.pool.keystore.ui;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to select a {@link IX509PublicKeyCertificate} that has a private
 * key
 */
public class KeystoreCertificatePicker extends Dialog {

	/**
	 * Supplies the localized shell title and the message shown when no certificate is found.
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Holds the result. Only updateModel writes it from the list, so after a cancel it keeps the
	 * value given to setCertificate, or null.
	 */
	private IX509PublicKeyCertificate certificate;

	private SingleSelectListComposite listComposite;

	/**
	 * Forwards list selection changes to onListElementSelected, which does nothing here and serves
	 * as a hook for subclasses.
	 */
	private final INotificationListener<SelectEvent> listenListSelection = new INotificationListener<SelectEvent>() {
		public void handleEvent(SelectEvent event) {
			onListElementSelected(event);
		}
	};

	public KeystoreCertificatePicker(IShellProvider parentShell) {
		super(parentShell);
	}

	public KeystoreCertificatePicker(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Msg.getString("KeystoreCertificatePicker.title")); //$NON-NLS-1$
		shell.setMinimumSize(400, 200);
		SWTTools.configureShell(shell);
	}

	public void create() {
		// super.create() must run first because it builds the dialog area and assigns
		// listComposite, which syncCertificateList dereferences.
		super.create();

		X509CertificateSelector selector = new X509CertificateSelector();
		// Limits the lookup to certificates that have a private key.
		selector.setHasPrivateKey(true);
		List<IX509Certificate> list = ListTools.toList(IdCertificateProvider
				.get().lookupCertificates(selector));
		// remove duplicates
		Set<IX509Certificate> set = new HashSet<IX509Certificate>(list);
		// The HashSet drops entries that are equal by equals/hashCode but also loses the
		// provider's order; for example A, B, A becomes two entries in no defined order.
		List<IX509Certificate> resultList = new ArrayList<IX509Certificate>(set);

		syncCertificateList(resultList, Msg
				.getString("KeystoreCertificatePicker.ErrorNoCertificates")); //$NON-NLS-1$
	}

	protected void createCertificateControl(ScrolledComposite resultComposite) {
		listComposite = new SingleSelectListComposite(resultComposite, SWT.NONE);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					public Control createControl(Composite parent, Object o) {
						return new PublicKeyCertificateListElementComposite(
								parent, SWT.NONE, (IX509PublicKeyCertificate) o);
					}
				});
		// syncCertificateList later casts the list's parent to VerticallyScrolledComposite, so the
		// list must stay the direct content of that scrolled composite.
		resultComposite.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// An open event confirms the dialog the same way the OK button does, so the selection is
		// stored through okPressed.
		listComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event event) {
				okPressed();
			}
		});
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Uses two columns; the scrolled area spans both of them.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ScrolledComposite comp = new VerticallyScrolledComposite(composite,
				SWT.BORDER);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Sets the preferred initial size of the list area, in addition to the shell minimum set
		// in configureShell.
		grid.widthHint = 500;
		grid.heightHint = 200;
		comp.setLayoutData(grid);

		createCertificateControl(comp);

		// configure
		updateView();
		return composite;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	protected void okPressed() {
		// The selection must be read before super.okPressed(), which closes the dialog and
		// disposes the list.
		updateModel();
		super.okPressed();
	}

	protected void onListElementSelected(SelectEvent event) {
	}

	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * When the list is empty, it shows emptyMessage with empty data. Otherwise it selects the
	 * first entry, so pressing OK right away returns that certificate; it then resizes the
	 * scrolled content to fit the new rows and gives the list focus.
	 */
	protected void syncCertificateList(List<IX509Certificate> certificateList,
			String emptyMessage) {
		if (certificateList.isEmpty()) {
			listComposite.setEmptyListMessage(emptyMessage);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(certificateList);
			listComposite.selectFirst();

			VerticallyScrolledComposite comp = (VerticallyScrolledComposite) listComposite
					.getParent();
			comp.resizeContent();
			listComposite.setFocus();
		}
	}

	protected void updateModel() {
		// Guards against okPressed running before createCertificateControl has built the list.
		if (listComposite != null) {
			certificate = (IX509PublicKeyCertificate) listComposite
					.getSelection();
		}
	}

	protected void updateView() {
		// Returns early while no live shell exists; there is no other view state to refresh.
		if ((getShell() == null) || getShell().isDisposed()) {
			return;
		}
	}

}
