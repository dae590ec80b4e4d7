/*
 * Properties page for a batch that edits the document signer arguments of its signing action. When
 * the view updates, the batch's declaration block is evaluated into fresh arguments, and the
 * "documentSigner" instance spec is shown in a signer call viewer. On commit, the viewer's
 * "documentSigner" bindings are written back into the declaration block as constants. The page
 * offers itself only for batches that contain a BatchSignatureAction.
 */
package de.obvara.stage.trusted.batch;

import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.security.document.signing.ui.DocumentSignerCallViewer;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.facade.IFacade;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BatchSignatureActionArgumentsPage extends
		CommonPropertiesPage<Batch> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Domain signerFactories;

	private Composite panel;

	private DocumentSignerCallViewer callViewer;

	public BatchSignatureActionArgumentsPage() {
		super("Signatur Argumente");
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Declaration errors are ignored, so params may be empty or only partly filled;
		// getOrCreate then still yields a "documentSigner" spec for the viewer.
		Args params = Args.create();
		try {
			ArgumentDeclarator decl = new ArgumentDeclarator(true, true);
			decl.apply(getObject().getDeclarationBlock(), params);
		} catch (DeclarationException e1) {
			// ignore
		}
		InstanceSpec spec = InstanceSpec.getOrCreate(params,
				"documentSigner", Object.class);
		callViewer.setValue(new ProcessorCallInstanceSpec(spec));
	}

	@Override
	public void createControl(Composite parent) {
		panel = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		setControl(panel);
		callViewer = new DocumentSignerCallViewer(panel, SWT.NULL);
		// The viewer requires a signer but allows the no-digest-signer option and selects it by
		// default.
		callViewer.setNoSignerAllowed(false);
		callViewer.setNoDigestSignerAllowed(true);
		callViewer.setNoDigestSignerDefault(true);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		callViewer.getControl().setLayoutData(gd);
	}

	@Override
	protected boolean pageCommit() {
		// Each binding below "documentSigner" becomes a constant whose name is its group path plus
		// "." plus the binding name. A group with no entries is declared as a constant holding
		// that empty argument set. Declaration errors are skipped, and the base commit runs only
		// after all bindings have been visited.
		ArgTools.visitNamedBindings("documentSigner",
				callViewer.getValue().getArgsContainer(),
				new ArgTools.IBindingProcessor() {

					@Override
					public Object visitArgs(String name, IArgs value) {
						if (value.size() == 0) {
							try {
								ArgumentDeclaration.declareConstant(
										getObject().getDeclarationBlock(),
										name, null, value, Object.class);
							} catch (DeclarationException e) {
								// ignore
							}
						}
						return null;
					}

					@Override
					public Object visitBinding(String args, IArgs params,
							IArgs.IBinding binding) {
						try {
							ArgumentDeclaration.declareConstant(
									getObject().getDeclarationBlock(),
									StringTools.pathAppend(args, ".",
											binding.getName()), null, binding
											.getValue(), Object.class);
						} catch (DeclarationException e) {
							// ignore
						}
						return null;
					}
				});
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext context) {
		if (!super.supports(context)) {
			return false;
		}
		// The raw cast treats the batch's actions as IBatchAction. Facade wrappers are unwrapped
		// one level before the type test, so a wrapped signing action still counts.
		List<IBatchAction> actions = (List<IBatchAction>) (List) ((Batch) context
				.getObject()).getActions();
		for (IBatchAction action : actions) {
			if (action instanceof IFacade) {
				action = (IBatchAction) ((IFacade) action).getImpl();
			}
			if (action instanceof BatchSignatureAction) {
				return true;
			}
		}
		return false;
	}

}
