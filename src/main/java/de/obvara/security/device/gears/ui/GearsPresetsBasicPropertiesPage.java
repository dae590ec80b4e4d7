/*
 * Lets the user edit a signer preset's name, description, signer configuration, signer options and
 * signer arguments in labelled text fields. basicUpdateView fills the fields from the preset and
 * makes them read-only for default presets. basicUpdateModel reads them back, collects every
 * validation error, and writes to the preset only when none was found. pageCommit runs that
 * validation first and, on failure, shows the error summary and stops the commit. The options and
 * arguments fields are converted with GearsSignerPresets.getString on display and parsed back with
 * GearsSignerPresets.getArgs on update.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;
import de.obvara.tools.validation.ValidationTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GearsPresetsBasicPropertiesPage extends
		CommonPropertiesPage<GearsSignerPresets> {
	private Text argsText;

	private Text configurationText;

	private Text descriptionText;

	private Text nameText;

	private Text optionsText;

	@Override
	protected IValidationResult basicUpdateModel() {
		// The cast assumes the superclass returns a ValidationResult, so this method can add its
		// own errors to the same result.
		ValidationResult result = (ValidationResult) super.basicUpdateModel();
		String name = nameText.getText();
		if (StringTools.isEmpty(name)) {
			result.addError(
					null,
					PACKAGE.Messages.getString(
							"GearsPresetsBasicPropertiesPage.nameMissingError.message"));
		}
		// The predicate excludes the preset being edited, so keeping its own name is not flagged;
		// only another registered preset with the same name adds the not-unique error.
		GearsSignerPresets.lookupPresetsByName(
				presets -> presets != getObject(), name).ifPresent(
				presets -> result
						.addError(
								null,
								PACKAGE.Messages
										.getString(
												"GearsPresetsBasicPropertiesPage.nameNotUniqueError.message",
												name)));
		// Stays null when parsing fails, but the error check below returns before the null could
		// reach the preset.
		IArgs signerOptions = null;
		String options = optionsText.getText();
		// A parse failure is turned into a validation error rather than thrown, so the user sees a
		// message for the options field.
		try {
			signerOptions = GearsSignerPresets.getArgs(options);
		} catch (IllegalArgumentException e) {
			result
					.addError(
							null,
							PACKAGE.Messages
									.getString(
											"GearsPresetsBasicPropertiesPage.optionsInvalidError.message"));
		}
		// Parsed the same way as the options, with a separate error message.
		IArgs signerArgs = null;
		String args = argsText.getText();
		try {
			signerArgs = GearsSignerPresets.getArgs(args);
		} catch (IllegalArgumentException e) {
			result
					.addError(
							null,
							PACKAGE.Messages
									.getString(
											"GearsPresetsBasicPropertiesPage.argsInvalidError.message"));
		}
		// All or nothing: if any check failed, no setter below runs, so the preset is never left
		// partly updated.
		if (result.hasError()) {
			return result;
		}
		getObject().setName(name);
		getObject().setDescription(descriptionText.getText());
		getObject().setSignerConfiguration(configurationText.getText());
		getObject().setSignerOptions(signerOptions);
		getObject().setSignerArgs(signerArgs);
		return result;
	}

	@Override
	protected void basicUpdateView() {
		// Default presets are shown but cannot be edited.
		boolean readOnly = getObject().isDefault();
		nameText.setEditable(!readOnly);
		String name = getObject().getName();
		// Null model values are shown as empty text, because SWT's Text.setText rejects null.
		nameText.setText(name == null ? "" : name);
		descriptionText.setEditable(!readOnly);
		String description = getObject().getDescription();
		descriptionText.setText(description == null ? "" : description);
		configurationText.setEditable(!readOnly);
		String configuration = getObject().getSignerConfiguration();
		configurationText.setText(configuration == null ? "" : configuration);
		optionsText.setEditable(!readOnly);
		// GearsSignerPresets.getString is the display counterpart of the getArgs parsing used in
		// basicUpdateModel.
		String options = GearsSignerPresets.getString(getObject()
				.getSignerOptions());
		optionsText.setText(options);
		argsText.setEditable(!readOnly);
		String args = GearsSignerPresets.getString(getObject().getSignerArgs());
		argsText.setText(args);
	}

	@Override
	protected void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		// Two-column grid with labels on the left and fields on the right; single-line fields fill
		// the width horizontally.
		GridLayoutTools.applyLayout(control, 2, false);
		setControl(control);
		Label labelName = new Label(control, SWT.NONE);
		labelName.setText(PACKAGE.Messages.getString(
				"GearsPresetsBasicPropertiesPage.nameLabel.text"));
		nameText = new Text(control, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Label labelDescription = new Label(control, SWT.NONE);
		labelDescription.setText(PACKAGE.Messages.getString(
				"GearsPresetsBasicPropertiesPage.descriptionLabel.text"));
		descriptionText = new Text(control, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		Label labelConfiguration = new Label(control, SWT.NONE);
		labelConfiguration.setText(PACKAGE.Messages.getString(
				"GearsPresetsBasicPropertiesPage.configurationLabel.text"));
		configurationText = new Text(control, SWT.BORDER);
		configurationText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
		Label labelOptions = new Label(control, SWT.NONE);
		labelOptions.setText(PACKAGE.Messages.getString(
				"GearsPresetsBasicPropertiesPage.optionsLabel.text"));
		// Options and arguments are wrapping multi-line texts inside vertically scrolled
		// containers.
		VerticallyScrolledComposite optionsContainer = new VerticallyScrolledComposite(
				control, SWT.NONE);
		GridLayoutTools.applyHorizontalFill(optionsContainer, 4, true);
		optionsText = new Text(optionsContainer, SWT.BORDER | SWT.MULTI
				| SWT.WRAP);
		// Each edit calls resizeContent, so the scrolled area follows the text as it grows or
		// shrinks.
		optionsText
				.addListener(SWT.Modify, event -> optionsContainer.resizeContent());
		optionsContainer.setContent(optionsText);
		Label labelArgs = new Label(control, SWT.NONE);
		labelArgs.setText(PACKAGE.Messages.getString(
				"GearsPresetsBasicPropertiesPage.argsLabel.text"));
		VerticallyScrolledComposite argsContainer = new VerticallyScrolledComposite(
				control, SWT.NONE);
		GridLayoutTools.applyHorizontalFill(argsContainer, 4, true);
		argsText = new Text(argsContainer, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		argsText.addListener(SWT.Modify, event -> argsContainer.resizeContent());
		argsContainer.setContent(argsText);
	}

	@Override
	protected boolean pageCommit() {
		// If validation fails, the summary is shown in an acknowledge dialog and false is
		// returned, so the page is not committed and the preset keeps its previous values.
		IValidationResult result = updateModel();
		if (result.hasError()) {
			RequestConfirmation.requestAcknowledge(null,
					CommonMessages.ErrorTitle, PACKAGE.Messages
							.getMessage(
									"GearsPresetsBasicPropertiesPage.validationError.message",
									ValidationTools.getSummary(result,
											30)), 30);
			return false;
		}
		// The superclass commit runs only after the model was updated without errors.
		return super.pageCommit();
	}

}
