/*
 * Edits the document signer of a CosimaService with a DocumentSignerCallViewer. The display side
 * parses the service's declaration block into arguments, takes or creates the "signer" instance
 * spec from them, and shows it wrapped in a ProcessorCallInstanceSpec. On commit, the viewer's
 * argument container is stored as the signer call.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.security.document.signing.ui.DocumentSignerCallViewer;

import de.obvara.service.cosima.CosimaService;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CosimaServiceSignPage extends
		CommonPropertiesPage<CosimaService> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private DocumentSignerCallViewer documentSignerCallViewer;

	public CosimaServiceSignPage() {
		super(Msg.getString("CosimaServiceSignPage.label")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		CosimaService content = getObject();
		if (content == null) {
			return;
		}
		IArgs args;
		// An empty argument set is used when the declaration block fails to parse. The page then
		// still opens, with the signer spec that getOrCreate returns for empty arguments.
		try {
			args = new ArgumentDeclarator().apply(
					content.getDeclarationBlock(), Args.create());
		} catch (DeclarationException e) {
			args = Args.create();
		}
		// The signer is stored under the "signer" key and is typed only as Object.
		InstanceSpec instanceSpec = InstanceSpec.getOrCreate(args, "signer", //$NON-NLS-1$
				Object.class);
		documentSignerCallViewer.setValue(new ProcessorCallInstanceSpec(
				instanceSpec));
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		setControl(page);
		page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		page.setLayout(gridLayout);
		documentSignerCallViewer = new DocumentSignerCallViewer(page, SWT.NONE);
		documentSignerCallViewer.setNoSignerAllowed(true);
		documentSignerCallViewer.setNoSignerDefault(false);
		documentSignerCallViewer.setNoDigestSignerAllowed(false);
		documentSignerCallViewer.setFieldOnlySignerAllowed(true);
		GridData gdcChoice = new GridData(SWT.FILL, SWT.FILL, true, true);
		documentSignerCallViewer.getControl().setLayoutData(gdcChoice);
	}

	@Override
	protected boolean pageCommit() {
		CosimaService content = getObject();
		if (content == null) {
			return super.pageCommit();
		}
		// The result is stored through setSignerCall, not written back into the declaration block
		// that basicUpdateView reads.
		content.setSignerCall(documentSignerCallViewer.getValue()
				.getArgsContainer());
		return super.pageCommit();
	}
}
