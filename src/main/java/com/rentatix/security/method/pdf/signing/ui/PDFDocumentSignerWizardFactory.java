package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;

/**
 * Creates the PDF signing wizard. Its preferences hold the appearance of new visible fields
 * (node <code>appearanceArgs</code>), the destination of the signed file (node
 * <code>destinationArgs</code>) and the fixed field size (<code>positionFixedSize</code>,
 * <code>fixedSizeWidth</code>, <code>fixedSizeHeight</code>, <code>fixedSizeUnit</code>).
 */
public class PDFDocumentSignerWizardFactory extends CommonWizardFactory<IWizard> {

	/**
	 * The fixed-size values are read again on every call, so a preference change takes effect the
	 * next time this is used.
	 */
	public static final String ID = PDFDocumentSignerWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new PDFDocumentSignerWizard(this, args);
	}

	/**
	 * The appearance settings of new visible signature fields.
	 */
	public IArgs getAppearanceArgs() {
		// Every call merges the stored node into a newly created args object.
		return PreferencesTools.mergeArgs(getPreferences().node("appearanceArgs"), Args.create()); //$NON-NLS-1$
	}

	/**
	 * Where the signed document is written.
	 */
	public IArgs getDestinationArgs() {
		return PreferencesTools.mergeArgs(getPreferences().node("destinationArgs"), Args.create()); //$NON-NLS-1$
	}

	/**
	 * The fixed size of new fields (default 60 x 20 mm).
	 */
	public FixedSizeRect getFixedSizeRect() {
		IPreferences preferences = getPreferences();
		return new FixedSizeRect(preferences.getDouble("fixedSizeWidth", 60), //$NON-NLS-1$
				preferences.getDouble("fixedSizeHeight", 20), preferences.get("fixedSizeUnit", "mm")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	protected String getTargetFactoryId() {
		return PDFDocumentSignerFactory.ID;
	}

	/**
	 * <code>true</code> if new fields get the fixed size instead of being drawn freely.
	 */
	public boolean isPositionFixedSize() {
		return getPreferences().getBoolean("positionFixedSize", false); //$NON-NLS-1$
	}
}
