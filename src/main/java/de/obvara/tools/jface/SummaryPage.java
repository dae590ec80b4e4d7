package de.obvara.tools.jface;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page showing the summary, warnings and errors of the wizard.
 * 
 */
public class SummaryPage extends ExtendedWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	// the container for the message panels
	private Composite messagesBody;

	// the summary provider for the wizard
	private ISummaryProvider summaryProvider;

	// a preamble to the summary string
	private String summaryPreamble;

	/**
	 * Create a new instance.
	 * 
	 * @param pageName
	 *            the name of the page
	 */
	public SummaryPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("SummaryPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("SummaryPage.Description")); //$NON-NLS-1$
	}

	/**
	 * Adds one row with an icon and a wrapping message to the messages body.
	 */
	private void addMessage(String message, Image image) {
		Composite panel = new Composite(messagesBody, SWT.NULL);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		panel.setLayoutData(gridData);
		panel.setLayout(new GridLayout(2, false));
		Label imageLabel = new Label(panel, SWT.NULL);
		imageLabel.setImage(image);
		// Here we set the layout data for the imageLabel as its default
		// cannot keep the icon visible
		GridData messageData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		imageLabel.setLayoutData(messageData);
		Label messageLabel = new Label(panel, SWT.WRAP);
		gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		messageLabel.setLayoutData(gridData);
		messageLabel.setText(message);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = createControlScrolledPage(parent, 1);
		messagesBody = new Composite(container, SWT.NULL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		messagesBody.setLayoutData(data);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		messagesBody.setLayout(layout);
	}

	@Override
	public String getErrorMessage() {
		// An exception summary from the wizard takes precedence over the page's own error message.
		String message = getExceptionSummary();
		if (getWizard() instanceof ISummaryProvider && !StringTools.isEmpty(message)) {
			return message;
		}
		return super.getErrorMessage();
	}

	protected String getExceptionSummary() {
		if (getWizard() instanceof ISummaryProvider) {
			return ((ISummaryProvider) getWizard()).getExceptionSummary();
		}
		// Without a summary provider this returns a "no exception" text, which getErrorMessage
		// does not treat as an error.
		return Msg.getString("SummaryPage.NoException"); //$NON-NLS-1$
	}

	public Image getImageException() {
		return JFaceResources
				.getImage("dialog_message_error_image"); //$NON-NLS-1$
	}

	public Image getImageInfo() {
		return JFaceResources.getImage("dialog_messasge_info_image"); //$NON-NLS-1$
	}

	public Image getImageWarning() {
		return JFaceResources
				.getImage("dialog_messasge_warning_image"); //$NON-NLS-1$
	}

	protected String getSummary() {
		String summary;
		if (getWizard() instanceof ISummaryProvider) {
			summary = ((ISummaryProvider) getWizard()).getSummary();
		} else {
			summary = Msg.getString("SummaryPage.NoSummary"); //$NON-NLS-1$
		}
		if (summaryPreamble != null) {
			// The preamble is joined to the summary with nothing in between, so any separator must
			// be part of the preamble.
			summary = summaryPreamble + summary;
		}
		return summary;
	}

	/**
	 * @return Returns the summaryPreamble.
	 */
	public String getSummaryPreamble() {
		return summaryPreamble;
	}

	/**
	 * @return Returns the summaryProvider.
	 */
	public ISummaryProvider getSummaryProvider() {
		return summaryProvider;
	}

	protected String getWarningSummary() {
		if (getWizard() instanceof ISummaryProvider) {
			return ((ISummaryProvider) getWizard())
					.getWarningSummary();
		}
		// An empty string means no warnings, so pageVisible shows no warning row.
		return ""; //$NON-NLS-1$
	}

	/*
	 * Once visited, the page completion is decided by the super class. Before
	 * that, the page is complete if the wizard reports neither exceptions nor
	 * warnings.
	 */
	@Override
	public boolean isPageComplete() {
		if (isVisited()) {
			return super.isPageComplete();
		}
		if (getWizard() instanceof ISummaryProvider) {
			return !((ISummaryProvider) getWizard())
					.hasExceptions()
					&& !((ISummaryProvider) getWizard())
							.hasWarnings();
		}
		return true;
	}

	/**
	 * <p>
	 * Commit the information collected from all controls in the dialog and
	 * clear the wizard state from the last error. If no commit is possible due
	 * to errors, return false.
	 * </p>
	 * 
	 * @return true iff the commit of the page has taken place.
	 */
	@Override
	protected boolean pageCommit() {
		if (!super.pageCommit()) {
			return false;
		}
		// The wizard's exception is cleared only after a successful commit, so a failed commit
		// keeps its error.
		getExtendedWizard().clearException();
		// reset the error message
		getContainer().updateMessage();
		return true;
	}

	/**
	 * <p>
	 * The page is made visible. The warning and summary messages are rebuilt.
	 * </p>
	 * 
	 */
	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The rows from the previous visit are disposed first, so visiting again does not show
		// them twice.
		for (Control control : messagesBody.getChildren()) {
			control.dispose();
		}
		String warningSummary = getWarningSummary();
		if (!StringTools.isEmpty(warningSummary)) {
			addMessage(warningSummary, getImageWarning());
		}
		addMessage(getSummary(), getImageInfo());
		// A new layout is needed because rows were added after the body was first laid out.
		messagesBody.layout();
	}

	/**
	 * @param summaryPreamble
	 *            The summaryPreamble to set.
	 */
	public void setSummaryPreamble(String summaryPreamble) {
		this.summaryPreamble = summaryPreamble;
	}

	/**
	 * @param summaryProvider
	 *            The summaryProvider to set.
	 */
	public void setSummaryProvider(ISummaryProvider summaryProvider) {
		this.summaryProvider = summaryProvider;
	}

}
