/*
 * basicCreateInstance merges the preferences node "args" into a copy of the caller's args, reads
 * the two settings from it and builds a PDFSignatureContainerValidator. createValidator wraps that
 * call and turns a creation failure into an IllegalStateException. The validator gives each
 * signature or timestamp entry a freshly configured entry validator and adds each result to one
 * VSSignatureContainer. getPreferences attaches the factory to the main preferences node
 * "factories" / its id the first time no preferences are set.
 */
package com.rentatix.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.signature.verification.PDFSignatureEntry;
import de.obvara.pdf.signature.verification.PDFSignatureEntryValidator;
import de.obvara.pdf.signature.verification.PDFTimestampEntry;
import de.obvara.pdf.signature.verification.PDFTimestampEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The validator of PDF signature containers with the stage's PDF validation settings
 * (preferences node <code>args</code>): <code>defaultPermissions</code> (the change permission
 * (MDP level) assumed for signatures that state none) and <code>considerTransformations</code>.
 */
public class PDFSignatureContainerValidatorFactory extends CommonInstantiatingFactory<ISignatureContainerValidator>
		implements ISignatureContainerValidatorFactory {

	/**
	 * Validates the entries of a PDF signature container with the configured settings; the
	 * container state is the worst entry state.
	 */
	public static class PDFSignatureContainerValidator implements ISignatureContainerValidator {

		private final boolean considerTransformations;

		/**
		 * Null leaves the entry validators' own default in place, because configure then skips the
		 * setter.
		 */
		private final MDPPermission defaultPermissions;

		public PDFSignatureContainerValidator(MDPPermission defaultPermissions, boolean considerTransformations) {
			this.defaultPermissions = defaultPermissions;
			this.considerTransformations = considerTransformations;
		}

		@Override
		public IVSSignatureContainer validate(ISignatureContainer container, IDigest digest,
				IValidationParameters parameters) {
			VSSignatureContainer state = new VSSignatureContainer(container);
			// Entries that are neither signatures nor timestamps are skipped and add no state.
			for (Object entry : container.getEntries()) {
				if (entry instanceof PDFSignatureEntry) {
					// A new validator per entry, so no setting or state carries over from one
					// entry to the next.
					PDFSignatureEntryValidator validator = new PDFSignatureEntryValidator();
					configure(validator);
					state.addEntryState(validator.validate((PDFSignatureEntry) entry, digest, parameters));
				} else if (entry instanceof PDFTimestampEntry) {
					PDFTimestampEntryValidator validator = new PDFTimestampEntryValidator();
					configure(validator);
					state.addEntryState(validator.validate((PDFTimestampEntry) entry, digest, parameters));
				}
			}
			return state;
		}

		/**
		 * Both entry validator kinds share this base type, so both get the same two settings here.
		 */
		protected void configure(de.obvara.pdf.signature.verification.PDFSignatureContainerEntryValidator<?, ?> validator) {
			if (defaultPermissions != null) {
				validator.setDefaultPermissions(defaultPermissions);
			}
			validator.setConsiderTransformations(considerTransformations);
		}
	}

	public static final String ARG_CONSIDERTRANSFORMATIONS = "considerTransformations"; //$NON-NLS-1$

	public static final String ARG_DEFAULTPERMISSIONS = "defaultPermissions"; //$NON-NLS-1$

	public static final String ID = PDFSignatureContainerValidatorFactory.class.getName();

	@Override
	protected ISignatureContainerValidator basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Copies the args so merging preferences leaves the caller's object unchanged; null args
		// become an empty set.
		IArgs effective = args == null ? Args.create() : args.copy();
		PreferencesTools.mergeArgs(getPreferences().node("args"), effective); //$NON-NLS-1$
		// When neither the args nor the preferences give a value, the value of FillSignAndAnnotate
		// is used.
		int permissions = ArgTools.getInt(effective, ARG_DEFAULTPERMISSIONS, MDPPermission.FillSignAndAnnotate.getValue());
		// The int is mapped back to an MDPPermission; considerTransformations defaults to false.
		return new PDFSignatureContainerValidator(MDPPermission.get(permissions), ArgTools.getBool(effective,
				ARG_CONSIDERTRANSFORMATIONS, false));
	}

	@Override
	public ISignatureContainerValidator createValidator(ISignatureContainer container, IArgs args) {
		try {
			// The container argument is not used; the validator is built from the args and
			// preferences alone.
			return createInstance(args);
		} catch (ObjectCreationException e) {
			// The creation failure is rethrown unchecked with its cause kept.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized IPreferences getPreferences() {
		IPreferences preferences = super.getPreferences();
		if (preferences == null) {
			// The path is node "factories" of the main preferences, then a child node named by
			// getId(), which gives each factory its own settings.
			setPreferences(PreferencesFactory.get().getMain().node("factories").node(getId())); //$NON-NLS-1$
			preferences = super.getPreferences();
		}
		return preferences;
	}

	@Override
	public Class<ISignatureContainerValidator> getResultType() {
		return ISignatureContainerValidator.class;
	}
}
