/*
 * Properties page that lets the user pick one registered Gears signer preset for a
 * GearsSignatureService from a combo box. The choice is stored as a constant declaration of the
 * form name@gears at digestSigner.args.device in the service's declaration block. Updating the
 * view reads that declaration back, parses out the name and selects the matching preset, falling
 * back to the default preset. Committing first updates the model and refuses to continue when
 * validation reports errors.
 */
package de.obvara.security.service.gears.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.service.gears.GearsSignatureService;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;
import de.obvara.tools.validation.ValidationTools;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GearsServiceBasicPropertiesPage extends CommonPropertiesPage<GearsSignatureService> {

	/**
	 * Pattern for the device value: a preset named abc becomes abc@gears, and parsing abc@gears
	 * yields the single element abc.
	 */
	private static MessageFormat FormatDevice = new MessageFormat("{0}@gears");

	/**
	 * Declaration path digestSigner.args.device, built by joining the three segments with dots.
	 */
	private static String PathDevice = String.join(".", "digestSigner", "args", "device");

	private ComboViewer presetsViewer;

	@Override
	protected IValidationResult basicUpdateModel() {
		ValidationResult result = (ValidationResult) super.basicUpdateModel();
		StructuredSelection selection = (StructuredSelection) presetsViewer.getSelection();
		GearsSignerPresets preset = (GearsSignerPresets) selection.getFirstElement();
		try {
			// Overwrites the device declaration with the selected preset's formatted name. A
			// declaration failure is reported as a validation error instead of being thrown.
			ArgumentDeclaration.declareConstant(getObject().getDeclarationBlock(), PathDevice, null,
					FormatDevice.format(new Object[] { preset.getName() }), String.class);
		} catch (DeclarationException e) {
			result.addError(null,
					PACKAGE.Messages.getString("GearsServiceBasicPropertiesPage.presetsDeclarationError.message")); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	protected void basicUpdateView() {
		String devicesDeclaration = DeclarationTools.getDeclarationDefaultValueAsString(getObject().getDeclarationBlock(),
				PathDevice, Args.create());
		Object[] devices;
		try {
			// A value that does not match the pattern raises ParseException and is handled like an
			// absent declaration.
			devices = FormatDevice.parse(devicesDeclaration);
		} catch (ParseException e) {
			devices = new Object[0];
		}
		GearsSignerPresets preset;
		if (devices.length == 0) {
			// use default
			preset = GearsSignerPresets.getDefault();
		} else {
			// A name with no registered preset also falls back to the default preset.
			preset = GearsSignerPresets.lookupPresetsByName((String) devices[0])
					.orElse(GearsSignerPresets.getDefault());
		}
		presetsViewer.setSelection(new StructuredSelection(preset));
	}

	@Override
	protected void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 2, false);

		setControl(composite);
		Label presetsLabel = new Label(composite, SWT.NONE);
		presetsLabel.setText(PACKAGE.Messages.getString("GearsServiceBasicPropertiesPage.presetsLabel.text")); //$NON-NLS-1$
		presetsViewer = new ComboViewer(composite);
		presetsViewer.setContentProvider(ArrayContentProvider.getInstance());
		presetsViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				GearsSignerPresets preset = (GearsSignerPresets) element;
				return preset.getName();
			}
		});
		// Sorts a copy of the registered presets so the default comes first and the rest follow in
		// name order.
		List<GearsSignerPresets> presets = new ArrayList<>(GearsSignerPresets.getRegisteredPresets());
		presets.sort((o1, o2) -> {
			if (o1.isDefault()) {
				return -1;
			}
			if (o2.isDefault()) {
				return 1;
			}
			return o1.getName().compareTo(o2.getName());
		});
		presetsViewer.setInput(presets);
	}

	@Override
	protected boolean pageCommit() {
		IValidationResult validationResult = updateModel();
		// On errors, shows a summary in an acknowledge dialog and returns false, so
		// super.pageCommit is not reached.
		if (validationResult.hasError()) {
			RequestConfirmation.requestAcknowledge(null, CommonMessages.ErrorTitle,
					PACKAGE.Messages.getMessage("GearsServiceBasicPropertiesPage.validationError.message", //$NON-NLS-1$
							new Object[] { ValidationTools.getSummary(validationResult, 30) }),
					30);
			return false;
		}
		return super.pageCommit();
	}

}
