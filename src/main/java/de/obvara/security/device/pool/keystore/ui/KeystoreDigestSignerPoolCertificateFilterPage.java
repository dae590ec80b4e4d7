/*
 * Edits the certificate filter of a KeystoreSignerPool, which is stored as a binary tree of OR
 * nodes but shown to the user as a flat list. The list viewer reads and changes that tree only
 * through the relation handler: get flattens it with createFilterList, insert wraps the current
 * tree in a new OR node, and remove prunes it with removeFilter. New entries start as selectors
 * limited to signature-with-nonrepudiation usage and are edited in a dialog. A button looks up the
 * certificates that match the current filter, asks for a password for each one and stores it in
 * the security environment.
 */
package de.obvara.security.device.pool.keystore.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOr;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOrFactory;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorFactory;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.pool.keystore.KeystoreSignerPool;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.swt.dialog.ExtendedPINDialog;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Edit a certificate filter as filter condition for a {@link KeystoreSignerPool}.
 * 
 */
public class KeystoreDigestSignerPoolCertificateFilterPage
		extends CommonPropertiesPage<KeystoreSignerPool> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ObjectListViewer cFilterList;

	private Button cStorePasswords;

	/**
	 * Adapts the pool's OR tree to the list relation, so the viewer never has to deal with the
	 * tree's nesting.
	 */
	private final IRelationHandler<?, ?> servicesProvider = new RelationHandlerAdapter() {

		@Override
		public Object[] get(Object object) {
			KeystoreSignerPool pool = (KeystoreSignerPool) object;
			List<IX509CertificateFilter> filters = new ArrayList<>();
			IX509CertificateFilter filter = pool.getCertificateFilter();
			// Flattening visits op1 before op2, so the rows follow insertion order: inserting A, B
			// and then C builds OR(OR(A,B),C), which lists as [A, B, C].
			createFilterList(filters, filter);
			return filters.toArray();
		}

		@Override
		public Object insert(Object object, Object element) {
			KeystoreSignerPool pool = (KeystoreSignerPool) object;
			IX509CertificateFilter filter = (IX509CertificateFilter) element;
			IX509CertificateFilter oldFilter = pool.getCertificateFilter();
			// The first filter is stored on its own, without an OR wrapper, so a pool with one
			// filter never holds an OR node.
			if (oldFilter == null) {
				pool.setCertificateFilter(filter);
			} else {
				IFactory factory = FactoryTools
						.lookupFactory(X509CertificateFilterOrFactory.class);
				// Each later insert makes the previous tree op1 and the new filter op2, so the
				// tree grows deeper on the left side.
				X509CertificateFilterOr newFilter = new X509CertificateFilterOr(
						factory);
				newFilter.setOp1(oldFilter);
				newFilter.setOp2(filter);
				pool.setCertificateFilter(newFilter);
			}
			return element;
		}

		@Override
		public Object remove(Object object, Object element) {
			KeystoreSignerPool pool = (KeystoreSignerPool) object;
			IX509CertificateFilter filter = (IX509CertificateFilter) element;
			IX509CertificateFilter oldFilter = pool.getCertificateFilter();
			IX509CertificateFilter newFilter = removeFilter(oldFilter, filter);
			pool.setCertificateFilter(newFilter);
			return element;
		}

		@Override
		public Object update(Object object, Object element,
				Object relationValue) {
			// Leaves the pool untouched, because filters are edited in place on the same object
			// the tree already references.
			return relationValue;
		}
	};

	public KeystoreDigestSignerPoolCertificateFilterPage() {
		super(Msg.getString("KeystoreDigestSignerPoolCertificateFilterPage.title"));
	}

	@Override
	protected void basicUpdateView() {
		// The viewer is given the whole pool and gets its rows from servicesProvider.get.
		cFilterList.setValue(getObject());
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		setControl(panel);
		GridLayoutTools.applyLayout(panel, 1, false);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.widthHint = 500;
		panel.setLayoutData(layoutData);
		cFilterList = new ObjectListViewer(panel, SWT.NONE, 7) {

			@Override
			protected Object elementCreate() {
				return onFilterCreate();
			}

			@Override
			protected Object elementEdit(Object element, boolean isNew) {
				return onFilterEdit((IX509CertificateFilter) element, isNew);
			}
		};
		cFilterList.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		// Every create, delete and list refresh of the viewer goes through this handler, so these
		// changes reach the pool's filter tree directly.
		cFilterList.setRelationProvider(servicesProvider);
		cFilterList.addColumnText("Label", "label", 500, 0);
		cStorePasswords = new Button(panel, SWT.PUSH);
		cStorePasswords
				.setText(Msg
						.getString(
								"KeystoreDigestSignerPoolCertificateFilterPage.LabelStorePasswords"));
		cStorePasswords.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				storePasswords();
			}
		});
	}

	/**
	 * Recursive traversal for an OR-composite filter.
	 * 
	 * @param result
	 *            The result collection.
	 * @param filter
	 *            The filter to transform.
	 */
	protected void createFilterList(List<IX509CertificateFilter> result,
			IX509CertificateFilter filter) {
		// Recurses through nested OR nodes until it reaches leaf filters, which become the list
		// rows.
		if (filter instanceof X509CertificateFilterOr) {
			createFilterList(result,
					((X509CertificateFilterOr) filter).getOp1());
			createFilterList(result,
					((X509CertificateFilterOr) filter).getOp2());
		} else {
			// A pool with no filter set yields an empty list.
			if (filter != null) {
				result.add(filter);
			}
		}
	}

	protected IX509CertificateFilter onFilterCreate() {
		IFactory factory = FactoryTools
				.lookupFactory(X509CertificateSelectorFactory.class);
		X509CertificateSelector filter = new X509CertificateSelector(factory);
		filter.setCertificateUsageFilter(CertificateUsageFilter
				.createFromName("signature_with_nonrepudiation")); //$NON-NLS-1$
		return filter;
	}

	protected Object onFilterEdit(IX509CertificateFilter filter, boolean isNew) {
		if (filter instanceof X509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			KeystoreCertificateSelectorDialog dialog = new KeystoreCertificateSelectorDialog(
					getShell());
			dialog.setSelector(selector);
			// An existing filter is returned whatever the dialog result is. A new filter is
			// returned only when the dialog returns 0. A cancelled new filter, or any filter that
			// is not an X509CertificateSelector, yields null.
			if (dialog.open() == 0 || !isNew) {
				return filter;
			}
		}
		return null;
	}

	@Override
	protected boolean pageCommit() {
		// Pushes the view state into the model before the inherited commit runs.
		basicUpdateModel();
		return super.pageCommit();
	}

	/**
	 * Recursively remove filter from the old filter chain.
	 * 
	 * @param oldFilter
	 *            The filter chain to remove from.
	 * @param filter
	 *            The filter to remove.
	 * @return The remaining filter chain, or null if nothing remains.
	 */
	protected IX509CertificateFilter removeFilter(
			IX509CertificateFilter oldFilter, IX509CertificateFilter filter) {
		// Matching is by object identity, not equals, so only the exact instance shown in the list
		// is removed.
		if (oldFilter == filter) {
			return null;
		}
		if (oldFilter instanceof X509CertificateFilterOr) {
			IX509CertificateFilter filter1 = ((X509CertificateFilterOr) oldFilter)
					.getOp1();
			IX509CertificateFilter filter2 = ((X509CertificateFilterOr) oldFilter)
					.getOp2();
			// Both branches are searched, so every occurrence of the same instance in the tree is
			// removed.
			filter1 = removeFilter(filter1, filter);
			filter2 = removeFilter(filter2, filter);
			// A node with one branch emptied collapses into its other branch. For example,
			// removing B from OR(OR(A,B),C) turns the inner node into A, and the outer node
			// becomes OR(A,C).
			if (filter1 == null) {
				return filter2;
			}
			if (filter2 == null) {
				return filter1;
			}
			// neither 1 nor 2 deleted, but nested operands may have changed
			((X509CertificateFilterOr) oldFilter).setOp1(filter1);
			((X509CertificateFilterOr) oldFilter).setOp2(filter2);
			return oldFilter;
		}
		// finally, not to be deleted
		return oldFilter;
	}

	protected Secret requestPassword(IX509PublicKeyCertificate certificate) {
		ExtendedPINDialog dialog = new ExtendedPINDialog(getShell());
		dialog.setTitle(Msg
				.getMessage(
						"KeystoreDigestSignerPoolCertificateFilterPage.passwordProvider.title")); //$NON-NLS-1$
		String subjectLabel = CertificateTools.getSubjectLabel(certificate);
		dialog.setMessage(Msg
				.getMessage(
						"KeystoreDigestSignerPoolCertificateFilterPage.passwordProvider.message", //$NON-NLS-1$
						subjectLabel));
		// Only a dialog result of 0 gives back the entered password.
		if (dialog.open() == 0) {
			return dialog.getPassword();
		}
		// A cancelled dialog yields null, so storePasswords skips that certificate.
		return null;
	}

	protected void storePasswords() {
		// The lookup uses the pool's filter as currently stored, so it reflects list changes made
		// through the handler.
		Iterator<IX509Certificate> it = IdCertificateProvider.get()
				.lookupCertificates(
						((KeystoreSignerPool) getObject())
								.getCertificateFilter());
		// Copying into a HashSet drops duplicates by equals and hashCode, so each distinct
		// certificate is prompted for once.
		Collection<IX509Certificate> certificates = new HashSet<>(
				ListTools.toList(it));
		for (Iterator<IX509Certificate> iterator = certificates.iterator(); iterator
				.hasNext();) {
			// The cast requires every matched certificate to be an IX509PublicKeyCertificate.
			IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) iterator
					.next();
			Secret secret = requestPassword(certificate);
			if (secret != null) {
				// The secret is stored under the certificate's unique identifier, so it can be
				// found again for that certificate.
				String id = CertificateTools.getUniqueIdentifier(certificate);
				SecurityEnvironment.get().setSecret(id, secret, true);
			}
		}
	}
}
