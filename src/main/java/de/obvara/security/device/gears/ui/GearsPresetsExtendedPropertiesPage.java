/*
 * Lets the user pick a preset's preferred hash algorithm from a combo box. The combo lists an
 * empty-string marker first, which stands for the default algorithm, followed by
 * GearsSigner.SUPPORTED_DIGEST_ALGORITHMS. basicUpdateView selects the stored name, or the marker
 * when none is stored, and disables the combo for default presets. basicUpdateModel writes the
 * selection back, turning the marker into null.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.device.gears.app.signature.GearsSigner;
import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GearsPresetsExtendedPropertiesPage extends
		CommonPropertiesPage<GearsSignerPresets> {
	private ComboViewer hashAlgorithmViewer;

	@Override
	protected IValidationResult basicUpdateModel() {
		ValidationResult result = (ValidationResult) super.basicUpdateModel();
		// The first element of the selection is the algorithm name string that was given to
		// setInput.
		String hashAlgorithm = (String) ((StructuredSelection) hashAlgorithmViewer
				.getSelection()).getFirstElement();
		// "" is the marker entry for the default algorithm
		getObject().setPreferredHashAlgorithmName(
				hashAlgorithm == "" ? null : hashAlgorithm);
		return result;
	}

	@Override
	protected void basicUpdateView() {
		boolean readOnly = getObject().isDefault();
		hashAlgorithmViewer.getCombo().setEnabled(!readOnly);
		String preferredHashAlgorithmName = getObject()
				.getPreferredHashAlgorithmName();
		// A null or empty stored name selects the marker entry, so the combo shows the default
		// text.
		if (StringTools.isEmpty(preferredHashAlgorithmName)) {
			hashAlgorithmViewer.setSelection(new StructuredSelection(""));
		} else {
			hashAlgorithmViewer
					.setSelection(new StructuredSelection(preferredHashAlgorithmName));
		}
	}

	@Override
	protected void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(control, 2, false);
		setControl(control);
		Label labelHashAlgorithm = new Label(control, SWT.NONE);
		labelHashAlgorithm
				.setText(PACKAGE.Messages
						.getString(
								"GearsPresetsExtendedPropertiesPage.hashAlgorithmLabel.text"));
		hashAlgorithmViewer = new ComboViewer(control);
		hashAlgorithmViewer.setContentProvider(ArrayContentProvider
				.getInstance());
		// The marker is shown with a localized default label; every other entry shows the
		// canonical name that DigestAlgorithm.lookupAlgorithm returns for it.
		hashAlgorithmViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == "") {
					return PACKAGE.Messages
							.getString(
									"GearsPresetsExtendedPropertiesPage.hashAlgorithmViewer.defaultValue");
				}
				return DigestAlgorithm.lookupAlgorithm((String) element)
						.getCanonicalName();
			}
		});
		// The marker is added first, so the default choice is the top entry.
		Collection<String> algorithmSelections = new ArrayList<>();
		algorithmSelections.add("");
		algorithmSelections.addAll(GearsSigner.SUPPORTED_DIGEST_ALGORITHMS);
		// ArrayContentProvider takes the array and uses its elements as the combo items.
		hashAlgorithmViewer.setInput(algorithmSelections.toArray(i -> new String[i]));
	}

	@Override
	protected boolean pageCommit() {
		// The result is not checked, because basicUpdateModel adds no errors of its own here.
		updateModel();
		return super.pageCommit();
	}

}
