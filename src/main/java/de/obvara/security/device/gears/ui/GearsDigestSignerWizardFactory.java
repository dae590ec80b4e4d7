/*
 * Creates GearsDigestSignerWizard instances and preselects a signer preset from the creation
 * arguments. A preset derived from the device argument takes priority. Only when none is found is
 * the "presets" argument looked up as a preset id. If neither gives a preset, the wizard starts
 * with no preselected preset.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Optional;

public class GearsDigestSignerWizardFactory extends
		CommonWizardFactory<GearsDigestSignerWizard> {

	private static final String ARG_PRESETS = "presets";

	@Override
	protected GearsDigestSignerWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		GearsDigestSignerWizard result = new GearsDigestSignerWizard(this,
				args);

		// presets from the device argument take precedence over the presets id
		Optional<GearsSignerPresets> preset = GearsDigestSignerFactory
				.extractPresetsFromDevice(args);
		if (preset.isEmpty()) {
			// A missing "presets" argument comes back as null, so no id lookup is attempted.
			String nameFromArgs = ArgTools.getString(args, ARG_PRESETS, null);
			if (nameFromArgs != null) {
				preset = GearsSignerPresets.lookupPresetsById(nameFromArgs);
			}
		}
		// Sets the selection only when one of the two lookups produced a preset.
		preset.ifPresent(p -> {
			result.setSelectedPresets(p);
		});

		return result;
	}

	@Override
	public GearsDigestSignerFactory getTargetFactory() {
		// The cast requires the configured target factory to be a GearsDigestSignerFactory.
		return (GearsDigestSignerFactory) super.getTargetFactory();
	}
}
