/*
 * Preferences page titled "SMTP" that edits the shared SmtpEnvironment. basicUpdateView copies
 * host, port, SSL flag, user, password, sender and both timeouts into the widgets built by
 * createControl. pageCommit writes them back, stores the preferences and then returns the
 * superclass commit result. onTest copies the same fields into a fresh SmtpEnvironment instead,
 * asks for a recipient and sends a test mail, so a configuration can be tried without saving it.
 * createControl must run before the other methods, because they dereference the widget fields it
 * assigns.
 */
package com.rentatix.mail.smtp;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.app.activity.common.Dialog;
import de.obvara.app.activity.common.EntryDialog;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;
import de.obvara.tools.mail.smtp.SmtpEnvironment;
import de.obvara.tools.mail.smtp.SmtpGateway;
import de.obvara.tools.mail.smtp.SmtpTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SmtpPreferencesPage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private Text hostText;

	private Text portText;

	private Button sslButton;

	private Text userText;

	private Text passwordText;

	private Text senderText;

	private IntegerViewer cTimeout;

	private IntegerViewer cConnectionTimeout;

	/**
	 * Push button spanning both grid columns; selecting it runs onTest.
	 */
	private Button cTest;

	public SmtpPreferencesPage() {
		super("SMTP");
	}

	@Override
	protected void basicUpdateView() {
		// The superclass update runs first, then every field is overwritten from the instance
		// returned by SmtpEnvironment.get().
		super.basicUpdateView();
		SmtpEnvironment environment = SmtpEnvironment.get();
		SWTTools.setText(hostText, environment.getSmtpHost());
		// The port is shown as its decimal string, e.g. 587 becomes "587", which pageCommit and
		// onTest parse back with Integer.parseInt.
		SWTTools.setText(portText, String.valueOf(environment.getSmtpPort()));
		sslButton.setSelection(environment.isSmtpSsl());
		SWTTools.setText(userText, environment.getSmtpUser());
		SWTTools.setText(passwordText, environment.getSmtpPassword());
		SWTTools.setText(senderText, environment.getSmtpSender());
		cTimeout.setValue(environment.getSmtpTimeout());
		cConnectionTimeout.setValue(environment.getSmtpConnectionTimeout());
	}

	@Override
	public void createControl(Composite parent) {
		// The area has two columns: each label fills column one and its input fills column two, so
		// a new field needs both widgets, created in that order.
		Composite area = createControlScrolledPanel(parent, 2);

		new Label(area, SWT.NONE).setText(Msg
				.getString("SmtpPreferencesPage.host.label")); //$NON-NLS-1$
		hostText = new Text(area, SWT.BORDER | SWT.SINGLE);
		GridData hostTextData = new GridData(SWT.FILL, 0, true,
				false);
		hostText.setLayoutData(hostTextData);

		new Label(area, SWT.NONE).setText(Msg
				.getString("SmtpPreferencesPage.port.label")); //$NON-NLS-1$
		portText = new Text(area, SWT.BORDER | SWT.SINGLE);
		// Unlike the other inputs, the port field does not fill its row and is sized by a 30-pixel
		// width hint.
		GridData portTextData = new GridData(SWT.NONE, 0, false, false);
		portTextData.widthHint = 30;
		portText.setLayoutData(portTextData);

		sslButton = new Button(area, SWT.CHECK);
		sslButton.setText(Msg.getString("SmtpPreferencesPage.ssl.label")); //$NON-NLS-1$
		GridData sslButtonData = new GridData(SWT.FILL, 0,
				true, false);
		// Spanning both columns keeps the check box on a row of its own, so the label/field pairs
		// below stay aligned.
		sslButtonData.horizontalSpan = 2;
		sslButton.setLayoutData(sslButtonData);

		new Label(area, SWT.NONE).setText(Msg
				.getString("SmtpPreferencesPage.user.label")); //$NON-NLS-1$
		userText = new Text(area, SWT.BORDER | SWT.SINGLE);
		GridData userTextData = new GridData(SWT.FILL, 0, true,
				false);
		userText.setLayoutData(userTextData);

		new Label(area, SWT.NONE).setText(Msg
				.getString("SmtpPreferencesPage.password.label")); //$NON-NLS-1$
		// SWT.PASSWORD masks the typed characters.
		passwordText = new Text(area, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		GridData passwordTextData = new GridData(SWT.FILL, 0,
				true, false);
		passwordText.setLayoutData(passwordTextData);

		new Label(area, SWT.NONE).setText(Msg
				.getString("SmtpPreferencesPage.sender.label")); //$NON-NLS-1$
		senderText = new Text(area, SWT.BORDER | SWT.SINGLE);
		GridData senderTextData = new GridData(SWT.FILL, 0,
				true, false);
		senderText.setLayoutData(senderTextData);

		new Label(area, SWT.NONE).setText(Msg
				.getString("SmtpPreferencesPage.timeout.label")); //$NON-NLS-1$
		cTimeout = new IntegerViewer(area, SWT.BORDER);
		GridData cTimeoutData = new GridData(SWT.FILL, 0, true,
				false);
		cTimeout.getControl().setLayoutData(cTimeoutData);

		new Label(area, SWT.NONE).setText(Msg
				.getString("SmtpPreferencesPage.connectiontimeout.label")); //$NON-NLS-1$
		cConnectionTimeout = new IntegerViewer(area, SWT.BORDER);
		GridData cConnectionTimeoutData = new GridData(
				SWT.FILL, 0, true, false);
		cConnectionTimeout.getControl().setLayoutData(cConnectionTimeoutData);

		cTest = new Button(area, SWT.PUSH);
		cTest.setText("Test");
		cTest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTest();
			}
		});
		// Right-aligned in a cell spanning both columns, so the button sits alone on the last row.
		cTest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				2, 1));

	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Returns the same SmtpEnvironment instance that the view reads and pageCommit writes, for
		// the superclass's preference handling.
		return SmtpEnvironment.get();
	}

	/**
	 * Uses the values currently typed, not the stored ones: a new SmtpEnvironment is filled from
	 * the widgets, and its gateway is built before the recipient is asked for; nothing is stored.
	 */
	protected void onTest() {
		SmtpEnvironment env = new SmtpEnvironment();
		env.setSmtpHost(hostText.getText());
		env.setSmtpPort(Integer.parseInt(portText.getText()));
		env.setSmtpSsl(sslButton.getSelection());
		env.setSmtpUser(userText.getText());
		// The password passes through Secret.hideTrimmed exactly as in pageCommit, so the test
		// uses the same form of password that a save would store.
		env.setSmtpPassword(Secret.hideTrimmed(passwordText.getText()
				.toCharArray()));
		env.setSmtpSender(senderText.getText());
		env.setSmtpTimeout(cTimeout.intValue());
		env.setSmtpConnectionTimeout(cConnectionTimeout.intValue());

		SmtpGateway gateway = env.createGateway();
		// The dialog has no parent and is set to block and to be modal; its result is read right
		// after open returns.
		EntryDialog dialog = new EntryDialog(null);
		dialog.setBlock(true);
		dialog.setModal(true);
		dialog.setMessage("Geben Sie einen Empfänger an");
		dialog.setLabel("Empfänger");
		dialog.setTitle("Testmail");
		dialog.open();
		String recipient = dialog.getResultEntry();
		// Returns without sending when the entry is empty or the dialog was cancelled, so the
		// gateway built above then goes unused.
		if (StringTools.isEmpty(recipient)
				|| dialog.getResultCode() == Dialog.RC_CANCEL) {
			return;
		}
		// Subject and body are both "test"; the sender is set explicitly from the test
		// environment's sender field.
		SimpleMail mail = SmtpTools.createMail(recipient, "test", "test", null);
		mail.setSender(env.getSmtpSender());
		// Success and failure are both reported through Reporter. A MailException does not leave
		// this method; its localized message is appended to the error text.
		try {
			gateway.send(mail);
			Reporter.get().reportMessage("Testmail",
					"Testmail erfolgreich versendet", 0);
		} catch (MailException e) {
			Reporter.get().reportError(
					"Fehler",
					"Fehler beim Versenden der Testmail ("
							+ e.getLocalizedMessage() + ")", e,
					0);
		}
	}

	@Override
	protected boolean pageCommit() {
		// Writes every field into the shared SmtpEnvironment and persists it with preferencesStore
		// before calling the superclass. The values are therefore saved whatever pageCommit in the
		// superclass returns.
		SmtpEnvironment environment = SmtpEnvironment.get();
		environment.setSmtpHost(hostText.getText());
		try {
			environment.setSmtpPort(Integer.parseInt(portText.getText()));
		} catch (NumberFormatException e) {
			// An empty or non-numeric port field keeps the port that is already stored.
		}
		environment.setSmtpSsl(sslButton.getSelection());
		environment.setSmtpUser(userText.getText());
		environment.setSmtpPassword(Secret.hideTrimmed(passwordText.getText()
				.toCharArray()));
		environment.setSmtpSender(senderText.getText());
		environment.setSmtpTimeout(cTimeout.intValue());
		environment.setSmtpConnectionTimeout(cConnectionTimeout.intValue());

		environment.preferencesStore();
		return super.pageCommit();
	}
}
