/*
 * Builds a preferences page that sets where the signed PDF is written. It has a checkbox to
 * replace the output path and a text field for the file name template. The text field sits inside
 * a decorator that offers a palette of template variables. basicUpdateView loads both values from
 * the wizard factory's destination args, with a default template and an unchecked box. pageCommit
 * writes both values under a "destinationArgs" preferences node.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.swt.viewer.common.TextVariableDecorator;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.template.model.TaggedStringPaletteContainer;
import de.obvara.tools.template.model.TaggedStringPaletteExpression;
import de.obvara.tools.template.model.TaggedStringPaletteNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WidgetPDFDestinationLocatorPage
		extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	/** Variable decorator and viewer to enter the template filename */
	private TextVariableDecorator outputFilePathTemplateDecorator;
	private TextViewer outputFilePathTemplate;

	private Button changeOutputFilePath;

	/**
	 * Template shown when the destination args have no "locator" value; it is built from the file
	 * path, base name and extension variables.
	 */
	private static final String DEFAULT_PATH = "${file.path}\\\u0024{file.basename}_signed.${file.extension}";

	/**
	 * The checkbox row comes first and the template row below it; both fields must exist before
	 * basicUpdateView or pageCommit run.
	 */
	protected void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NULL);
		GridLayoutTools.applyLayout(root, 1, false);

		createReplaceFilePath(root);
		createFileNameAppend(root);

		setControl(root);
	}

	private void createReplaceFilePath(Composite root) {
		changeOutputFilePath = new Button(root, SWT.CHECK);
		GridData data = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		changeOutputFilePath.setLayoutData(data);
		String s = Msg.getString(
				"PDFDocumentSignerPreferencePage.replacePath");
		changeOutputFilePath.setText(s);
	}

	private void createFileNameAppend(Composite root) {
		Composite inputComposite = new Composite(root, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		inputComposite.setLayoutData(data);
		// Two columns: the label on the left and the decorated template field filling the rest of
		// the row.
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		inputComposite.setLayout(layout);

		Label templateLabel = new Label(inputComposite, SWT.NONE);
		templateLabel.setLayoutData(new GridData(
				SWT.LEFT,
				SWT.CENTER,
				false, false));
		templateLabel.setText(Msg.getString(
				"PDFDocumentSignerPreferencePage.appendfilename"));

		outputFilePathTemplateDecorator = new TextVariableDecorator(
				inputComposite,
				SWT.NONE);
		outputFilePathTemplateDecorator.setTextVariableRoot(textVariablesFile());
		GridLayoutTools.applyHorizontalFill(outputFilePathTemplateDecorator);
		// The viewer must be created inside the decorator's container, not in inputComposite, so
		// that the decorator can offer its variables for this field.
		outputFilePathTemplate = new TextViewer(
				outputFilePathTemplateDecorator.getContainer(),
				SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		outputFilePathTemplate.getControl().setLayoutData(data);
	}

	/**
	 * Builds the variable tree offered by the decorator. Each container and expression attaches
	 * itself to the parent passed to its constructor, which is why the results are not stored.
	 * This gives a root with three groups: system, file environment and file template.
	 */
	private TaggedStringPaletteNode textVariablesFile() {
		TaggedStringPaletteContainer root = new TaggedStringPaletteContainer(
				"root");
		TaggedStringPaletteContainer tc = new TaggedStringPaletteContainer(root,
				"System");
		new TaggedStringPaletteExpression(tc, "system.millis");
		new TaggedStringPaletteExpression(tc, "system.counter");
		new TaggedStringPaletteExpression(tc, "system.counters.YourCounter");

		tc = new TaggedStringPaletteContainer(root,
				"File environment");
		new TaggedStringPaletteExpression(tc, "environment.basedir");
		new TaggedStringPaletteExpression(tc, "environment.workingdir");
		new TaggedStringPaletteExpression(tc, "environment.profiledir");
		new TaggedStringPaletteExpression(tc, "environment.tempdir");

		tc = new TaggedStringPaletteContainer(root,
				"File template");
		new TaggedStringPaletteExpression(tc, "file.basename");
		new TaggedStringPaletteExpression(tc, "file.path");
		new TaggedStringPaletteExpression(tc, "file.name");
		new TaggedStringPaletteExpression(tc, "file.extension");

		return root;
	}

	@Override
	protected PDFDocumentSignerWizardFactory getPreferencesSupport() {
		return (PDFDocumentSignerWizardFactory) WizardTools
				.lookupWizardFactory(
						"com.rentatix.security.method.pdf.signing.ui.PDFDocumentSignerWizardFactory");
	}

	@Override
	protected boolean pageCommit() {
		IPreferences args = getPreferences().node("destinationArgs");
		// The locator is always written, even when it equals the default template, unlike the
		// appearance page, which removes default values.
		args.put("locator", (String) outputFilePathTemplate.getValue());
		args.putBoolean("changeOutputLocator", changeOutputFilePath
				.getSelection());
		return super.pageCommit();
	}

	@Override
	protected void basicUpdateView() {
		// The superclass update runs first, then the stored values replace the field contents.
		super.basicUpdateView();
		IArgs args = getPreferencesSupport().getDestinationArgs();
		outputFilePathTemplate
				.setValue(ArgTools.getString(args, "locator", DEFAULT_PATH));
		changeOutputFilePath
				.setSelection(ArgTools.getBool(args,
						"changeOutputLocator",
						false));
	}

}
