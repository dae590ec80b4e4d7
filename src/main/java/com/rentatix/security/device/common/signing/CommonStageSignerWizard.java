package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.common.AbstractSecurityWizardTools;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.digest.DigestTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.validation.IValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the wizards configuring a digest signer (remote signing services, devices): subclasses
 * add their pages; a summary page closes the wizard, listing the settings
 * ({@link #basicGetSummary()}) and the warnings the pages reported
 * ({@link #addValidationResult(IValidationResult)}).
 */
public abstract class CommonStageSignerWizard extends CommonWizard {

	/**
	 * The closing page with the summary.
	 */
	public static class SummaryPage extends AbstractSecurityWizardPage<CommonStageSignerWizard> {

		private Text text;

		public SummaryPage() {
			// The page name is the class name.
			super(SummaryPage.class.getName());
			setTitle(PACKAGE.Messages.getString("CommonStageSignerWizard.SummaryTitle")); //$NON-NLS-1$
		}

		@Override
		protected Control createControlBody(Composite parent) {
			text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			return text;
		}

		@Override
		protected void pageVisible() {
			super.pageVisible();
			if (text != null && !text.isDisposed() && getWizard() != null) {
				// The summary is rebuilt each time the page is shown, so it reflects the args and
				// findings as they are at that moment.
				text.setText(getWizard().getSummary());
			}
		}
	}

	/**
	 * Findings are kept in the order reported and are never cleared here.
	 */
	private final List<IValidationResult> validationResults = new ArrayList<IValidationResult>();

	protected CommonStageSignerWizard(IWizardFactory<?> factory, IArgs args) {
		super(factory, args);
	}

	@Override
	public void addPages() {
		super.addPages();
		// It is added after the subclass pages from super.addPages(), so it is the last page.
		addPage(new SummaryPage());
	}

	/**
	 * Remember a finding of a page (shown in the summary); <code>null</code> is ignored.
	 */
	public void addValidationResult(IValidationResult result) {
		if (result != null) {
			validationResults.add(result);
		}
	}

	/**
	 * The settings in text form; subclasses append theirs.
	 */
	protected String basicGetSummary() {
		String hash = DigestTools.getHashAlgorithmName(getArgs());
		if (hash == null) {
			// Without a hash algorithm the base summary is empty; subclasses still append their
			// settings.
			return ""; //$NON-NLS-1$
		}
		return PACKAGE.Messages.getString("CommonStageSignerWizard.SummaryHashAlgorithm", hash); //$NON-NLS-1$
	}

	/**
	 * The summary with the warnings reported.
	 */
	public String getSummary() {
		StringBuilder sb = new StringBuilder(basicGetSummary());
		for (IValidationResult result : validationResults) {
			for (IValidationResult.INotice notice : result.getNotices()) {
				// A newline goes only between entries, so an empty base summary gets no leading
				// newline.
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(notice.getMessage());
			}
		}
		return sb.toString();
	}

	public List<IValidationResult> getValidationResults() {
		// This is the live list, not a copy; changes made by callers show in the summary.
		return validationResults;
	}

	@Override
	public boolean performCancel() {
		// The pages are told first, and because && short-circuits, the inherited cancel runs only
		// if every page agrees. Finish works the same way.
		return AbstractSecurityWizardTools.notifyCancel(this) && super.performCancel();
	}

	@Override
	public boolean performFinish() {
		return AbstractSecurityWizardTools.notifyFinish(this) && super.performFinish();
	}
}
