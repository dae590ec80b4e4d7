/*
 * Edits the mail settings of a CosimaService: a read-only combo picks the mailer factory, and a
 * file selector picks the email message file. basicUpdateView copies the service's mailer,
 * interactive flag and message file into the controls, and pageCommit writes the user's choice
 * back. Both sides go through the same lazily built Domain of argument sets, so createControl must
 * run before either of them. Each combo entry stores a "factory" class-name string, and may also
 * store an "interactive" flag. Its label comes from the message bundle.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cosima.CosimaService;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.system.SystemTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CosimaServiceMailPage extends
		CommonPropertiesPage<CosimaService> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer cFactory;

	/**
	 * Built on the first getFactories call and kept afterwards, so the combo input and the item
	 * looked up for its selection come from one and the same Domain instance.
	 */
	private Domain<IArgs> factories;

	private FileSelector cEmailMsgFile;

	public CosimaServiceMailPage() {
		super(Msg.getString("CosimaServiceMailPage.label")); //$NON-NLS-1$
	}

	/**
	 * Does nothing when no service is attached. Otherwise it fills the file field, then rebuilds
	 * the lookup arguments from the stored mailer and interactive flag to find the combo entry to
	 * select.
	 */
	@Override
	protected void basicUpdateView() {
		CosimaService content = getObject();
		if (content == null) {
			return;
		}
		cEmailMsgFile.setValue(content.getMailerEmailMsgFile());
		// The input must be set before the selection, because a JFace viewer can only select
		// elements it already holds.
		cFactory.setInput(getFactories());
		IArgs args = new ArgsBuilder().put("factory", content.getMailer()) //$NON-NLS-1$
				.put("interactive", content.getMailerInteractive()).getArgs(); //$NON-NLS-1$
		DomainItem selection = getFactories().findItemOrDefault(args);
		JFaceTools.setSelection(cFactory, selection);

	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(page);
		GridLayout gridLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gridLayout, false);
		page.setLayout(gridLayout);
		{
			Label label = new Label(page, SWT.NONE);
			label.setText(Msg.getString("CosimaServiceMailPage.factoryLabel.text")); //$NON-NLS-1$
		}
		{
			cFactory = new ComboViewer(page, SWT.DROP_DOWN | SWT.READ_ONLY);
			GridLayoutTools.applyHorizontalFill(cFactory.getControl());
			cFactory.setContentProvider(new EnumerationContentProvider());
			cFactory.setLabelProvider(new EnumerationLabelProvider());
		}
		{
			Label label = new Label(page, SWT.NONE);
			label.setText(Msg.getString("CosimaServiceMailPage.emailMsgFileLabel.text")); //$NON-NLS-1$
		}
		{
			cEmailMsgFile = new FileSelector(page, SWT.NONE);
			cEmailMsgFile.setSupportVariables(true);
			cEmailMsgFile.setDialogMessage(Msg
					.getString("CosimaServiceMailPage.cEmailMsgFile.dialogMessage")); //$NON-NLS-1$
			cEmailMsgFile.setDialogTitle(Msg
					.getString("CosimaServiceMailPage.cEmailMsgFile.dialogTitle")); //$NON-NLS-1$
			cEmailMsgFile
					.setExtensionNames(new String[] {
							Msg.getString("CosimaServiceMailPage.cEmailMsgFile.extensionName0"), Msg.getString("CosimaServiceMailPage.cEmailMsgFile.extensionName1") }); //$NON-NLS-1$
			cEmailMsgFile.setExtensionSuffixes(new String[] { "*.txt", "*.*" }); //$NON-NLS-1$
			cEmailMsgFile.setDefaultExtensionIndex(0);
			cEmailMsgFile.setParentDirectory(FileEnvironment.get()
					.getProfileDir());
			cEmailMsgFile.setQueryLoad(true);
			GridLayoutTools.applyHorizontalFill(cEmailMsgFile.getControl());
		}
		{
			// fills the label column so the comment lines up with the input
			Label emptyLabel = new Label(page, SWT.NONE);
		}
		{
			Label label = GridLayoutTools.createWrappingLabel(page, SWT.NONE);
			label.setText(Msg.getString("CosimaServiceMailPage.emailMsgFileCommentLabel.text")); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the choice list once, depending on the platform. On macOS there are three entries:
	 * AppleScript, SMTP and the empty-factory entry. Elsewhere there are four: MAPI with
	 * interactive true, MAPI with interactive false, SMTP and the empty-factory entry. The two
	 * MAPI entries share a factory string and differ only in the "interactive" value.
	 */
	protected Domain<IArgs> getFactories() {
		if (factories == null) {
			factories = new Domain<IArgs>();
			factories.setNullable(false);
			factories.setExtendable(true);
			if (SystemTools.isMac()) {
				factories
						.createItem(
								new ArgsBuilder()
										.put("factory", "com.rentatix.processor.mail.AppleScriptMailerFactory").getArgs()).setLabel(Msg.getString("CosimaServiceMailPage.appleScriptItem.label")); //$NON-NLS-1$
			} else {
				factories
						.createItem(
								new ArgsBuilder()
										.put("factory", "com.rentatix.processor.mail.MapiMailerFactory")//$NON-NLS-1$ //$NON-NLS-2$
										.put("interactive", true).getArgs()).setLabel(Msg.getString("CosimaServiceMailPage.mapiUiItem.label")); //$NON-NLS-1$
				factories
						.createItem(
								new ArgsBuilder()
										.put("factory", "com.rentatix.processor.mail.MapiMailerFactory")//$NON-NLS-1$ //$NON-NLS-2$
										.put("interactive", false).getArgs()).setLabel(Msg.getString("CosimaServiceMailPage.mapiItem.label")); //$NON-NLS-1$
			}
			factories
					.createItem(
							new ArgsBuilder()
									.put("factory", "com.rentatix.processor.mail.SmtpMailerFactory").getArgs()).setLabel(Msg.getString("CosimaServiceMailPage.smtpItem.label")); //$NON-NLS-1$
			// This entry stores an empty string as its factory rather than null, so committing it
			// writes "" to the mailer. The null mailer is written only when nothing is selected.
			factories.createItem(new ArgsBuilder().put("factory", "").getArgs())
					.setLabel(Msg.getString("CosimaServiceMailPage.noneItem.label")); //$NON-NLS-1$
		}
		return factories;
	}

	/**
	 * Writes the file field first, then the factory of the selected entry. When no service is
	 * attached, it only delegates to the superclass.
	 */
	@Override
	protected boolean pageCommit() {
		CosimaService content = getObject();
		if (content == null) {
			return super.pageCommit();
		}
		content.setMailerEmailMsgFile(cEmailMsgFile.stringValue());
		DomainItem selection = (DomainItem) ((IStructuredSelection) cFactory
				.getSelection()).getFirstElement();
		if (selection != null) {
			content.setMailer((String) ((IArgs) selection.getObject())
					.get("factory")); //$NON-NLS-1$
			// Only the MAPI entries carry "interactive". Committing the AppleScript, SMTP or empty
			// entry leaves the service's earlier interactive value as it was.
			if (((IArgs) selection.getObject()).get("interactive") != null) { //$NON-NLS-1$
				content.setMailerInteractive((Boolean) ((IArgs) selection
						.getObject()).get("interactive")); //$NON-NLS-1$
			}
		} else {
			// With no selection, the mailer is cleared and interactive is reset to false.
			content.setMailer(null);
			content.setMailerInteractive(false);
		}
		return super.pageCommit();
	}

}
