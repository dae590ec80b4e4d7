/*
 * Abstract wizard page that lists principals in a single-selection list inside a vertically
 * scrolled area, rendering each entry as a SignMePrincipalListElementComposite. Subclasses fill
 * the list through setPrincipalsList, which needs createControl to have run first. A selection
 * change goes to onListElementSelected, which refreshes the container buttons. Opening an entry
 * presses Next. A successful commit stores the selected principal in the wizard args under
 * "signerIdentifier". A footer is added only if showFooter was set before createControl.
 */
package de.obvara.security.device.signme.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class SignMePrincipalsPage<T extends CommonWizard> extends AbstractSecurityWizardPage<T> {

	private static final String IMAGE_NAME = "icons/smartcards";

	private SingleSelectListComposite listComposite;

	/**
	 * Kept as a field and routed to the overridable onListElementSelected, so subclasses can react
	 * to selection changes before the buttons update.
	 */
	private final INotificationListener listenListSelection = new INotificationListener() {
		public void handleEvent(Event event) {
			onListElementSelected((SelectEvent) event);
		}
	};

	/**
	 * Read only inside createControl; changing it after the control is built has no effect on the
	 * page.
	 */
	private boolean showFooter;

	public SignMePrincipalsPage(String id) {
		super(id);
		setImageDescriptor(createImageDescriptor(IMAGE_NAME));
	}

	private void createCertificateControl(ScrolledComposite parent) {
		listComposite = new SingleSelectListComposite(parent, SWT.NONE);
		listComposite.setListElementFactory(new IListElementFactory() {
			public Control createControl(Composite parent, Object data) {
				// List data must be SignMePrincipal instances; any other IPrincipal passed to
				// setPrincipalsList fails this cast when its row is rendered.
				return new SignMePrincipalListElementComposite(parent,
						SWT.NONE, (SignMePrincipal) data);
			}
		});
		parent.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		listComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event event) {
				doNextPressed();
			}
		});
	}

	public void createControl(Composite parent) {
		// A second call with the same parent keeps the existing control; only a different parent
		// causes a new build.
		if ((getControl() != null) && (getControl().getParent() == parent)) {
			return;
		}
		Composite control = createGridLayoutComposite(parent,
				2, true);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(control);

		ScrolledComposite sc1 = new VerticallyScrolledComposite(control,
				SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// These hints give the scrolled list a preferred size of 500 by 200 pixels; the footer
		// below reuses the same width hint.
		layoutData.widthHint = 500;
		layoutData.heightHint = 200;
		sc1.setLayoutData(layoutData);
		createCertificateControl(sc1);

		if (showFooter) {
			Control footer = createControlFooter(control);
			if (footer != null) {
				layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
				layoutData.horizontalSpan = 2;
				layoutData.widthHint = 500;
				footer.setLayoutData(layoutData);
			}
		}
	}

	public SignMePrincipal getSelectedPrincipal() {
		// Returns null until createControl has built the list, and also while nothing is selected.
		if (listComposite != null) {
			return (SignMePrincipal) listComposite.getSelection();
		}
		return null;
	}

	protected boolean isShowFooter() {
		return showFooter;
	}

	protected void onListElementSelected(SelectEvent event) {
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		if (super.pageCommit()) {
			getArgs().put("signerIdentifier", getSelectedPrincipal());
			return true;
		}
		return false;
	}

	public void setPrincipalsList(List<IPrincipal> principals, String emptyMessage) {
		// Precondition: listComposite must exist. An empty input shows the supplied message in
		// place of rows. A non-empty input selects the first entry, resizes the scrolled area to
		// fit the new rows and focuses the list.
		if (principals.isEmpty()) {
			listComposite.setEmptyListMessage(emptyMessage);
			listComposite.setListData(Collections.emptyList());
		} else {
			listComposite.setListData(principals);
			listComposite.selectFirst();
			// The cast holds because createCertificateControl always creates the list inside a
			// VerticallyScrolledComposite.
			VerticallyScrolledComposite scrollable = (VerticallyScrolledComposite) listComposite
					.getParent();
			scrollable.resizeContent();
			listComposite.setFocus();
		}
	}

	protected void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

}
