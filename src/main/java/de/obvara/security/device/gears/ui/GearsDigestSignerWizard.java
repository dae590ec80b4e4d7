/*
 * Signing wizard that adds a Gears preset selection page after the common stage signer setup and,
 * on finish, applies the selected GearsSignerPresets to the wizard's arguments.
 * GearsDigestSignerWizardFactory may preselect a preset, and setSelectedPresets can replace it
 * before finishing.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.tools.functor.IArgs;

public class GearsDigestSignerWizard extends CommonStageSignerWizard {

	private GearsSignerPresets selectedPresets;

	public GearsDigestSignerWizard(GearsDigestSignerWizardFactory factory,
			IArgs args) {
		super(factory, args);
	}

	@Override
	protected boolean basicPerformFinish() {
		if (!super.basicPerformFinish()) {
			return false;
		}
		// Runs only after the superclass finish succeeds, so a failed finish leaves the args
		// untouched by the preset.
		getSelectedPresets().apply(getArgs());
		return true;
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// Added after the superclass's basicStart, so the preset page follows any pages the
		// superclass adds.
		addPage(new GearsPresetsSelectionWizardPage());
	}

	/**
	 * @return the selectedPresets
	 */
	public GearsSignerPresets getSelectedPresets() {
		return selectedPresets;
	}

	/**
	 * @param selectedPreset
	 *            the selectedPresets to set
	 */
	public void setSelectedPresets(GearsSignerPresets selectedPreset) {
		this.selectedPresets = selectedPreset;
	}

}
