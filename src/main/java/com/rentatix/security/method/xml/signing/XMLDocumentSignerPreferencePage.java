/*
 * Edits the stored default arguments of the XML internal signer. The settings cover append and
 * overwrite of an existing target, extension replacement, the locator extension, embedding of the
 * signed document and the signature container format. basicUpdateView reads the "args" child node
 * of the preferences into the check boxes and text field. pageCommit writes the widget states back
 * into that node under literal keys, then delegates to the superclass. Both touch widgets that
 * exist only after createControl has run. updateControls keeps the overwrite box disabled while
 * append is checked.
 */
package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.ui.FormatAwareDocumentSignerPreferencesPage;

import de.obvara.security.method.xades.common.XMLSignatureContainerBuilderFactoryXAdES;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class XMLDocumentSignerPreferencePage extends
		FormatAwareDocumentSignerPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The preferences key to the argument container for the signer.
	 */
	public static final String PREF_ARGS = "args";

	/**
	 * Check box written under "embedDocument"; it starts unchecked when that key is missing.
	 */
	private Button cEmbedSignedDocument;

	/**
	 * Check box whose selection disables cOverwrite through the listener added in createAppend.
	 */
	private Button cAppend;

	private Button cOverwrite;

	private Button cReplaceExtension;

	/**
	 * Text field for the locator extension; pageCommit stores it without a leading dot.
	 */
	private TextViewer cExtension;

	public XMLDocumentSignerPreferencePage() {
		super(Msg.getString("XMLDocumentSignerPreferencePage.title", //$NON-NLS-1$
				new Object[] {}));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Merging the preference node over an empty Args yields one argument container; keys
		// missing from it fall back to the defaults given below, false for "embedDocument" and ""
		// for "locatorExtension".
		IArgs args = PreferencesTools.mergeArgs(getPreferences().node(PREF_ARGS), Args.create());
		try {
			// The XAdES factory class name is the fallback format id; if the stored or fallback
			// format cannot be created, the XAdES factory singleton is used instead, so a format
			// is set either way.
			setFormat(XMLDocumentInternalSigner.getFormat(args,
					XMLSignatureContainerBuilderFactoryXAdES.class.getName()));
		} catch (ObjectCreationException e) {
			// valid format not available.. use the default
			setFormat((IFactory) XMLSignatureContainerBuilderFactoryXAdES.get());
		}
		cAppend.setSelection(AttachmentLocatorStrategy.isAppend(args));
		cOverwrite.setSelection(AttachmentLocatorStrategy.isOverwrite(args));
		cReplaceExtension.setSelection(AttachmentLocatorStrategy
				.isReplaceExtension(args));
		cEmbedSignedDocument.setSelection(ArgTools.getBoolean(args,
				"embedDocument", false)); //$NON-NLS-1$
		cExtension.setValue(ArgTools.getString(args, "locatorExtension", "")); //$NON-NLS-1$
		// Runs last so the overwrite box's enabled state matches the append state just loaded.
		updateControls();
	}

	private void createAppend(Composite parent) {
		cAppend = new Button(parent, SWT.CHECK);
		GridData cLayoutData = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cAppend.setLayoutData(cLayoutData);
		String text = Msg.getString("XMLDocumentSignerPreferencePage.append", //$NON-NLS-1$
				new Object[] {});
		cAppend.setText(text);
		cAppend.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateControls();
			}
		});
	}

	/**
	 * The call order here fixes the order of the widgets on the page, with the format selection
	 * last.
	 */
	public void createControl(Composite parent) {
		Composite body = createControlScrolledPanel(parent, 1);
		initializeDialogUnits(body);
		createAppend(body);
		createOverwrite(body);
		createReplaceExtension(body);
		createExtension(body);
		createEmbedSignedDocument(body);
		createFormat(body);
	}

	private void createEmbedSignedDocument(Composite parent) {
		cEmbedSignedDocument = new Button(parent, SWT.CHECK);
		GridData cLayoutData = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cEmbedSignedDocument.setLayoutData(cLayoutData);
		String text = Msg.getString(
				"XMLDocumentSignerPreferencePage.embedDocument", //$NON-NLS-1$
				new Object[] {});
		cEmbedSignedDocument.setText(text);
	}

	/**
	 * A two-column row holding the label and a text field that takes the remaining horizontal
	 * space.
	 */
	private void createExtension(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		c.setLayout(layout);
		Label l1 = new Label(c, SWT.NONE);
		l1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		l1.setText(Msg.getString("XMLDocumentSignerPreferencePage.extension", //$NON-NLS-1$
				new Object[] {}));
		cExtension = new TextViewer(c, SWT.BORDER);
		GridData TextLayoutData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		cExtension.getControl().setLayoutData(TextLayoutData);
	}

	/**
	 * Every factory registered for IXMLSignatureContainerBuilder becomes a selectable format.
	 */
	protected List<IFactory> createFormats() {
		return Arrays.asList(Outlet.get().lookupFactories(
				IXMLSignatureContainerBuilder.class));
	}

	private void createOverwrite(Composite parent) {
		cOverwrite = new Button(parent, SWT.CHECK);
		GridData cLayoutData = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cOverwrite.setLayoutData(cLayoutData);
		String text = Msg.getString("XMLDocumentSignerPreferencePage.overwrite", //$NON-NLS-1$
				new Object[] {});
		cOverwrite.setText(text);
	}

	private void createReplaceExtension(Composite parent) {
		cReplaceExtension = new Button(parent, SWT.CHECK);
		GridData cLayoutData = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		cReplaceExtension.setLayoutData(cLayoutData);
		String text = Msg.getString(
				"XMLDocumentSignerPreferencePage.replaceExtension", //$NON-NLS-1$
				new Object[] {});
		cReplaceExtension.setText(text);
	}

	protected IPreferencesSupport getPreferencesSupport() {
		return myFactory();
	}

	protected IPreferencesSupport getWizardPreferencesSupport() {
		return myWizardFactory();
	}

	private XMLDocumentInternalSignerFactory myFactory() {
		return (XMLDocumentInternalSignerFactory) Outlet.get().lookupFactory(
				XMLDocumentInternalSignerFactory.ID);
	}

	private XMLDocumentSignerWizardFactory myWizardFactory() {
		return (XMLDocumentSignerWizardFactory) WizardTools
				.lookupWizardFactory(XMLDocumentSignerWizardFactory.ID);
	}

	/**
	 * Each option is written as its own key in the "args" node, the same node basicUpdateView
	 * reads from.
	 */
	@Override
	protected boolean pageCommit() {
		getPreferences().node(PREF_ARGS).putBoolean("embedDocument", //$NON-NLS-1$
				cEmbedSignedDocument.getSelection());
		getPreferences().node(PREF_ARGS).putBoolean("append", //$NON-NLS-1$
				cAppend.getSelection());
		getPreferences().node(PREF_ARGS).putBoolean("overwrite", //$NON-NLS-1$
				cOverwrite.getSelection());
		getPreferences().node(PREF_ARGS).putBoolean("replaceExtension", //$NON-NLS-1$
				cReplaceExtension.getSelection());
		String cExtensionText = (String) cExtension.getValue();
		// strip a leading dot from the extension
		if (cExtensionText.trim().startsWith(".")) { //$NON-NLS-1$
			// Only one leading dot is removed, so ".sig" is stored as "sig" and "..sig" as ".sig".
			cExtensionText = cExtensionText.substring(1);
		}
		getPreferences().node(PREF_ARGS)
				.put("locatorExtension", cExtensionText); //$NON-NLS-1$
		// With no format selected, no "format" key is written and any earlier stored value
		// remains.
		if (getFormat()!=null) {
			getPreferences().node(PREF_ARGS).put("format", getFormat().getId());
		}
		return super.pageCommit();
	}

	/**
	 * The null check covers calls made before createControl has built the check boxes. Otherwise,
	 * checking append disables overwrite so that only one of the two behaviours is chosen in the
	 * UI.
	 */
	protected void updateControls() {
		if (cOverwrite != null) {
			cOverwrite.setEnabled(!cAppend.getSelection());
		}
	}

}
