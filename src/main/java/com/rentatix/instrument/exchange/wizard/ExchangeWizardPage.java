/*
 * Abstract base for exchange wizard pages that adds helpers opening file load and save dialogs
 * through UITools with the given filter patterns and names.
 */
package com.rentatix.instrument.exchange.wizard;

import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import java.io.File;

public abstract class ExchangeWizardPage<T extends CommonWizard> extends
		CommonWizardPage<T> {

	public ExchangeWizardPage(String pageName) {
		super(pageName);
	}

	protected String guiQueryFilenameLoad(String[] filters,
			String[] filterNames) {
		return UITools.queryFilenameLoad(null, filters, filterNames, null);
	}

	protected String guiQueryFilenameSave(String[] filters,
			String[] filterNames, File preset) {
		// The preset file's absolute path seeds the dialog; a null preset makes getAbsolutePath
		// throw.
		return UITools.queryFilenameSave(null, filters, filterNames, null,
				preset.getAbsolutePath(), false);
	}

}
