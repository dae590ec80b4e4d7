/*
 * Wizard page for choosing which references template the XML signature uses. The choice is made
 * from a domain of two factories, final signature as the default and non-final signature.
 * createControlBody builds a label and an enum viewer, fills it from the lazily built domain,
 * selects the default, then lets the "references" argument override it. pageCommit stores the
 * selected factory under "references", the same key XMLDocumentSignerWizard checks before adding
 * this page.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class XMLReferencesPage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;

	private EnumViewer<DomainItem<IFactory<?>>> cReferencesTemplate;
	/**
	 * Built on first use by getReferencesFactories and reused afterwards.
	 */
	private Domain<IFactory<?>> referencesFactories;

	public XMLReferencesPage() {
		super("XMLReferencesPage");
		setTitle(Msg.getString("XMLReferencesPage.Title", new Object[] {}));
	}

	protected Control createControlBody(Composite parent) {
		Composite cc = new Composite(parent, SWT.NONE);
		GridLayout ccLayout = new GridLayout(1, false);
		GridLayoutTools.configureLayout(ccLayout, true);
		cc.setLayout(ccLayout);

		Label l2 = new Label(cc, SWT.NONE);
		l2.setText(Msg
			.getString("XMLReferencesPage.Dialog.Description.ReferencesTemplate", new Object[] {}));

		cReferencesTemplate = new EnumViewer<DomainItem<IFactory<?>>>(cc);
		GridData cCompressionLayoutData = new GridData(SWT.NONE, SWT.NONE,
			false, false);
		cReferencesTemplate.getControl().setLayoutData(
			cCompressionLayoutData);

		cReferencesTemplate.setEnumMeta(getReferencesFactories());
		// The default is set first; initializeFromArgs may then replace it with the item matching
		// the "references" argument.
		cReferencesTemplate.setValue(getReferencesFactories().getDefault());
		initializeFromArgs();
		return cc;
	}

	protected Domain<IFactory<?>> getReferencesFactories() {
		// The domain is built once and cached even after a failure. If a factory cannot be
		// created, a warning is logged and the domain keeps only the items created before it. For
		// example, a failing non-final factory leaves only the final-signature item, and a failing
		// final factory leaves the domain empty with no default.
		if (referencesFactories == null) {
			Domain<IFactory<?>> domain = new Domain();
			try {
				DomainItem<IFactory<?>> defaultReferences = domain
					.createItem(FactoryTools
						.toFactory(FinalSignatureReferencesFactory.ID));
				defaultReferences
					.setLabel(Msg
						.getString("XMLReferencesPage.ReferencesTemplate.FinalSignature.Label", new Object[] {}));
				// Makes final signature the item createControlBody preselects.
				defaultReferences.setDefault();

				DomainItem<IFactory<?>> openReferences = domain
					.createItem(FactoryTools
						.toFactory(NonFinalSignatureReferencesFactory.ID));
				openReferences
					.setLabel(Msg
						.getString("XMLReferencesPage.ReferencesTemplate.NonFinalSignature.Label", new Object[] {}));
			} catch (ObjectCreationException e) {
				Log.log(Level.WARN, e.getMessage(), new Object[] {e});
			}
			referencesFactories = domain;
		}
		return referencesFactories;
	}

	public String getSkipPageLabel() {
		return Msg.getString("XMLReferencesPage.SkipPageLabel", new Object[] {});
	}

	protected void initializeFromArgs() {
		DomainItem initialReferences = ArgTools.getEnumItem(getArgs(),
			getReferencesFactories(),
			"references");
		cReferencesTemplate.setValue(initialReferences);
	}

	@Override
	protected boolean pageCommit() {
		DomainItem<IFactory<?>> item = cReferencesTemplate.getValue();
		// The stored value is the factory object itself, not its id or label.
		getArgs().put("references", cReferencesTemplate.getValue().getObject());
		return super.pageCommit();
	}

}
