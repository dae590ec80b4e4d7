/*
 * Edits the args of a processor call spec through two read-only combos, one for the document
 * signer and one for the digest signer. basicUpdateView refills both lists from the registered
 * IDocumentSigner factories and from the signature environment's digest signer factories. It then
 * selects the entries whose factory ids the spec names. basicUpdateModel writes the chosen
 * factories back as instance specs with empty args, or null for the none entry. Both combos share
 * one indexing rule: when none is allowed, item 0 is the none entry and factory i sits at item
 * i+1. The allowed and default flags are read by fill and select, so they take effect on the next
 * view update.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.IStageSignerFactory;
import com.rentatix.security.document.signing.DocumentSignerFactory;
import com.rentatix.security.document.signing.IDocumentSigner;

import de.obvara.security.app.signature.ISigner;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Edits a signing call: the document signer (arg <code>documentSigner</code>, by default the one
 * fitting the document type) and the digest signer (arg <code>digestSigner</code>) of the call's
 * args. Whether "no signer" / "no digest signer" may be chosen, and whether it is the default, is
 * configurable.
 */
public class DocumentSignerCallViewer extends Viewer<ProcessorCallInstanceSpec> {

	private Combo cDigestSigner;

	private Combo cSigner;

	/**
	 * Kept in the order of cDigestSigner's items, offset by one when the none entry is shown;
	 * refilled on each view update.
	 */
	private final List<IFactory> digestSignerFactories = new ArrayList<IFactory>();

	private boolean fieldOnlySignerAllowed;

	/**
	 * When true, the digest signer combo starts with a none entry, and choosing it writes null
	 * under digestSigner.
	 */
	private boolean noDigestSignerAllowed;

	/**
	 * Picks the none entry when the spec names no listed digest signer; it has effect only while
	 * none is allowed.
	 */
	private boolean noDigestSignerDefault;

	private boolean noSignerAllowed;

	private boolean noSignerDefault;

	private final List<IFactory> signerFactories = new ArrayList<IFactory>();

	public DocumentSignerCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		ProcessorCallInstanceSpec value = basicGetValue();
		// A viewer without a value gets the default call to DocumentSignerFactory, so there are
		// args to write the choices into.
		if (value == null) {
			value = defaultValue();
			basicSetValue(value);
		}
		IArgs args = value.getProcessorFactoryArgs();
		// A call spec without factory args leaves nothing to update.
		if (args == null) {
			return;
		}
		IFactory signer = selected(cSigner, signerFactories, noSignerAllowed);
		if (signer == null) {
			args.put("documentSigner", null); //$NON-NLS-1$
		} else {
			// Only the chosen factory's id is stored; the new spec carries fresh empty args.
			InstanceSpec.put(args, "documentSigner", InstanceSpec.createFromFactory(IDocumentSigner.class, signer //$NON-NLS-1$
					.getId(), Args.create()));
		}
		IFactory digestSigner = selected(cDigestSigner, digestSignerFactories, noDigestSignerAllowed);
		if (digestSigner == null) {
			args.put(ISigner.ARG_DIGESTSIGNER, null);
		} else {
			InstanceSpec.put(args, ISigner.ARG_DIGESTSIGNER, InstanceSpec.createFromFactory(ISigner.class,
					digestSigner.getId(), Args.create()));
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Filling comes first so that the combos hold the items that select indexes into.
		fill();
		ProcessorCallInstanceSpec value = basicGetValue();
		IArgs args = value == null ? null : value.getProcessorFactoryArgs();
		select(cSigner, signerFactories, noSignerAllowed, factoryId(args, "documentSigner"), noSignerDefault); //$NON-NLS-1$
		select(cDigestSigner, digestSignerFactories, noDigestSignerAllowed, factoryId(args, ISigner.ARG_DIGESTSIGNER),
				noDigestSignerDefault);
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite panel = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		new Label(panel, SWT.NONE).setText(PACKAGE.Messages.getString("DocumentSignerCallViewer.LabelSigner")); //$NON-NLS-1$
		cSigner = new Combo(panel, SWT.READ_ONLY);
		cSigner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(panel, SWT.NONE).setText(PACKAGE.Messages.getString("DocumentSignerCallViewer.LabelDigestSigner")); //$NON-NLS-1$
		cDigestSigner = new Combo(panel, SWT.READ_ONLY);
		cDigestSigner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return panel;
	}

	@Override
	protected ProcessorCallInstanceSpec defaultValue() {
		return new ProcessorCallInstanceSpec(InstanceSpec.createFromFactory(Object.class, DocumentSignerFactory.ID,
				Args.create()));
	}

	/**
	 * Returns null when args are absent or hold no spec under name, which select treats as no
	 * match.
	 */
	protected String factoryId(IArgs args, String name) {
		if (args == null) {
			return null;
		}
		InstanceSpec<?> spec = InstanceSpec.get(args, name, Object.class, null);
		return spec == null ? null : spec.getFactoryId();
	}

	protected void fill() {
		signerFactories.clear();
		IFactory[] signers = Outlet.get().lookupFactories(IDocumentSigner.class);
		// A null lookup result is treated as an empty list.
		for (IFactory factory : signers == null ? new IFactory[0] : signers) {
			signerFactories.add(factory);
		}
		digestSignerFactories.clear();
		for (IStageSignerFactory factory : SignatureEnvironment.get().getDigestSignerFactories()) {
			digestSignerFactories.add(factory);
		}
		fill(cSigner, signerFactories, noSignerAllowed);
		fill(cDigestSigner, digestSignerFactories, noDigestSignerAllowed);
	}

	protected void fill(Combo combo, List<IFactory> factories, boolean noneAllowed) {
		combo.removeAll();
		if (noneAllowed) {
			combo.add(PACKAGE.Messages.getString("DocumentSignerCallViewer.None")); //$NON-NLS-1$
		}
		for (IFactory factory : factories) {
			combo.add(factory instanceof IPresentationSupport && ((IPresentationSupport) factory).getLabel() != null
					? ((IPresentationSupport) factory).getLabel() : factory.getId());
		}
	}

	public boolean isFieldOnlySignerAllowed() {
		return fieldOnlySignerAllowed;
	}

	/**
	 * Selects the item whose factory id equals id, shifted past the none entry. Otherwise it
	 * selects the none entry when none is both allowed and the default, else the first factory.
	 * For example, with none allowed and id matching factories[2], item 3 is selected; with no
	 * match and none not the default, item 1 is selected. An empty list without a none entry
	 * selects nothing.
	 */
	protected void select(Combo combo, List<IFactory> factories, boolean noneAllowed, String id, boolean noneDefault) {
		int offset = noneAllowed ? 1 : 0;
		if (id != null) {
			for (int i = 0; i < factories.size(); i++) {
				if (id.equals(factories.get(i).getId())) {
					combo.select(i + offset);
					return;
				}
			}
		}
		if (noneAllowed && noneDefault) {
			combo.select(0);
		} else if (combo.getItemCount() > offset) {
			combo.select(offset);
		}
	}

	protected IFactory selected(Combo combo, List<IFactory> factories, boolean noneAllowed) {
		// Maps the combo index back into the factory list by removing the none offset. The none
		// entry gives -1 and so null, as do a disposed combo and no selection.
		int index = combo == null || combo.isDisposed() ? -1 : combo.getSelectionIndex() - (noneAllowed ? 1 : 0);
		return index < 0 || index >= factories.size() ? null : factories.get(index);
	}

	/**
	 * Allow signers that only prepare the signature field without signing.
	 */
	public void setFieldOnlySignerAllowed(boolean fieldOnlySignerAllowed) {
		this.fieldOnlySignerAllowed = fieldOnlySignerAllowed;
	}

	/**
	 * The none flags are read by fill, select and selected, so they must be set before the view is
	 * updated for the none entry and the indexes to agree.
	 */
	public void setNoDigestSignerAllowed(boolean noDigestSignerAllowed) {
		this.noDigestSignerAllowed = noDigestSignerAllowed;
	}

	public void setNoDigestSignerDefault(boolean noDigestSignerDefault) {
		this.noDigestSignerDefault = noDigestSignerDefault;
	}

	public void setNoSignerAllowed(boolean noSignerAllowed) {
		this.noSignerAllowed = noSignerAllowed;
	}

	public void setNoSignerDefault(boolean noSignerDefault) {
		this.noSignerDefault = noSignerDefault;
	}
}
