/*
 * Shows the service's working directory read-only and edits its two worker view flags.
 * basicUpdateView copies the directory and both flags into the widgets; basicUpdateModel writes
 * only the flags back, so the directory is never changed from here. pageCommit calls
 * basicUpdateModel before the inherited commit, and all three need the widgets that createControl
 * builds.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cosima.CosimaService;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A common settings page showing the working directory and updating the
 * worker view properties
 *
 */
public class CosimaServiceCommonPage extends
		CommonPropertiesPage<CosimaService> {

	/**
	 * The message bundle for the ui elements of this page
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private FileSelector cWorkingDir;

	private BooleanViewer cWorkerBeforeView;

	private BooleanViewer cWorkerAfterView;

	public CosimaServiceCommonPage() {
		super(Msg.getString("CosimaServiceCommonPage.label")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// The inherited validation result is returned unchanged; setting the flags adds no
		// validation of its own.
		IValidationResult result = super.basicUpdateModel();
		CosimaService service = getObject();
		if (service == null) {
			return result;
		}
		service.setWorkerBeforeView(cWorkerBeforeView.booleanValue());
		service.setWorkerAfterView(cWorkerAfterView.booleanValue());
		return result;
	}

	protected void basicUpdateView() {
		CosimaService service = getObject();
		if (service == null) {
			return;
		}
		cWorkingDir.setValue(service.getWorkingDir());
		cWorkerBeforeView.setValue(service.getWorkerBeforeView());
		cWorkerAfterView.setValue(service.getWorkerAfterView());
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout gridLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// working dir
		Label lWorkingDir = new Label(composite, SWT.NONE);
		lWorkingDir.setText(Msg.getString("CosimaServiceCommonPage.workingDirLabel.text")); //$NON-NLS-1$

		cWorkingDir = new FileSelector(composite, SWT.NONE);
		cWorkingDir.setSupportVariables(false);
		// Disabled and never read back, so the selector only displays the directory.
		cWorkingDir.setEnabled(false);
		cWorkingDir.setQueryDirectory(true);
		GridLayoutTools.applyHorizontalFill(cWorkingDir.getControl());

		// An empty label fills the first grid column so the wrapping comment sits under the
		// selector in the second.
		new Label(composite, SWT.NONE);
		Label comment = GridLayoutTools.createWrappingLabel(composite, SWT.NONE);
		comment.setText(Msg.getString("CosimaServiceCommonPage.workingDirCommentLabel.text"));

		// WorkerBeforeView
		cWorkerBeforeView = new BooleanViewer(composite, SWT.NONE);
		cWorkerBeforeView.setText(Msg
				.getString("CosimaServiceCommonPage.cWorkerBeforeView.text"));
		// Each checkbox spans both columns, giving it its own row.
		cWorkerBeforeView.getControl().setLayoutData(
				new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));

		// WorkerAfterView
		cWorkerAfterView = new BooleanViewer(composite, SWT.NONE);
		cWorkerAfterView.setText(Msg
				.getString("CosimaServiceCommonPage.cWorkerAfterView.text"));
		cWorkerAfterView.getControl().setLayoutData(
				new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));

	}

	@Override
	protected boolean pageCommit() {
		CosimaService service = getObject();
		if (service == null) {
			return super.pageCommit();
		}
		// The checkbox states reach the service before super.pageCommit runs; the validation
		// result returned here is not consulted.
		basicUpdateModel();
		return super.pageCommit();
	}
}
