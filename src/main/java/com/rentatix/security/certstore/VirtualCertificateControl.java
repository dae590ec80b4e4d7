/*
 * Certificate detail control for nodes backed by a virtual key store entry. It adds one tab that
 * shows where the entry is physically stored. The tab is built from a resolver: the private key
 * resolver when the entry has one, otherwise the certificate resolver. The resolver's path, plus
 * its alias for JKS or PKCS12, becomes an info set shown in a titled group. When neither resolver
 * exists, no tab is added.
 */
package com.rentatix.security.certstore;

import com.rentatix.security.app.validation.details.InfoSetControl;
import com.rentatix.security.certstore.storage.file.CertificateNode;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.virtualkeystore.CommonVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.ICertificateResolver;
import de.obvara.security.virtualkeystore.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.IResolver;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.JKSResolver;
import de.obvara.security.virtualkeystore.PKCS12Resolver;
import de.obvara.security.virtualkeystore.VirtualKeyStoreIDEntry;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;

/**
 * The additional Control for display and edit of virtual key store entries.
 * 
 */
public class VirtualCertificateControl extends CertificateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public VirtualCertificateControl(Composite parent,
			CertificateNode certificateNode,
			IShellProvider shellProvider) {
		super(parent, certificateNode, shellProvider);
	}

	protected void createAdditionalTabs(TabFolder tabFolder) {
		// Adds only the access data tab, which may itself be skipped.
		createTabAccessData(tabFolder);
	}

	protected Group createInfoSetGroup(Composite parent,
			IInfoSet infoSet, String title) {
		Group group = new Group(parent, SWT.NONE);
		// FillLayout lets the single InfoSetControl child take all the space of the group.
		FillLayout layout = new FillLayout();
		SWTTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setText(title);
		new InfoSetControl(group, infoSet,false);
		return group;
	}

	protected void createTabAccessData(TabFolder tabFolder) {
		IInfoSet infoSet = null;

		// try private key first ...
		IResolver resolver = getPrivateKeyResolver();
		// Only a VirtualKeyStoreIDEntry has a private key resolver; other entries, or a null
		// resolver, fall back to the certificate resolver.
		if (resolver == null) {
			resolver = getCertificateResolver();
		}
		if (resolver != null) {
			infoSet = getPhysicalAccessInfoSet(resolver);
		}

		if (infoSet == null) {
			// Returning before createTabComposite keeps an empty tab from appearing when no
			// resolver is found.
			return;
		}
		Composite parent = createTabComposite(Msg
				.getString("VirtualCertificateControl.LabelAccessData"));
		if (infoSet != null) {
			Group infoSetGroup = createInfoSetGroup(parent, infoSet, Msg
					.getString("VirtualCertificateControl.LabelPhysicalAccessData"));
			// The group fills horizontally and grabs extra width, but keeps its natural height.
			infoSetGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
		}
	}

	protected ICertificateResolver getCertificateResolver() {
		IVirtualKeyStoreEntry entry = myNode().getEntry();
		// Null unless the entry is a CommonVirtualKeyStoreEntry; even then, the entry's own
		// resolver may be null.
		if (!(entry instanceof CommonVirtualKeyStoreEntry)) {
			return null;
		}
		return ((CommonVirtualKeyStoreEntry) entry).getCertificateResolver();
	}

	protected IInfoSet getPhysicalAccessInfoSet(IResolver resolver) {
		InfoSet infoSet = new InfoSet();
		infoSet.addInfo(new Info(Msg
				.getString("VirtualCertificateControl.LabelFilePath"), resolver.getPath()));
		// Only JKS and PKCS12 resolvers add an alias row; any other resolver shows just the file
		// path.
		if (resolver instanceof JKSResolver) {
			JKSResolver jksResolver = (JKSResolver) resolver;
			infoSet.addInfo(new Info(Msg
					.getString("VirtualCertificateControl.LabelAlias"), jksResolver.getAlias()));
		} else if (resolver instanceof PKCS12Resolver) {
			PKCS12Resolver p12Resolver = (PKCS12Resolver) resolver;
			infoSet.addInfo(new Info(Msg
					.getString("VirtualCertificateControl.LabelAlias"), p12Resolver.getAlias()));
		}
		return infoSet;
	}

	protected IPrivateKeyResolver getPrivateKeyResolver() {
		IVirtualKeyStoreEntry entry = myNode().getEntry();
		if (!(entry instanceof VirtualKeyStoreIDEntry)) {
			return null;
		}
		return ((VirtualKeyStoreIDEntry) entry).getPrivateKeyResolver();
	}

	protected IInfoSet getVirtualAccessInfoSet() {
		// Null unless the entry is an IVirtualKeyStoreIDEntry; otherwise a single row holding the
		// alias of the node.
		if (!(myNode().getEntry() instanceof IVirtualKeyStoreIDEntry)) {
			return null;
		}
		InfoSet infoSet = new InfoSet();
		infoSet.addInfo(new Info(Msg
				.getString("VirtualCertificateControl.LabelAlias"), myNode().getAlias()));
		return infoSet;
	}

	protected CertificateNode myNode() {
		// Relies on getCertificate returning a CertificateNode, such as the one given to the
		// constructor.
		return (CertificateNode) getCertificate();
	}
}
