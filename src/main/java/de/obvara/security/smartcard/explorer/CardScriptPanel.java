/*
 * Lets the user type a script and run it against the current card connection. doRun compiles the
 * text area's content with JCardTools under the name "active" on every click. It then performs the
 * script with a single argument, "connection", bound to the panel's connection. eventShow enables
 * the Run button only while a connection exists.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.module.common.CardFunction;
import de.obvara.security.smartcard.module.js.JCardTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CardScriptPanel extends CardDetailPanel {

	private static final ILogger Log = PACKAGE.Log;

	private JButton cButton;

	private JTextArea cText;

	public CardScriptPanel() {
		super();
		init();
	}

	protected void doRun() {
		String text = cText.getText();
		try {
			// The text is compiled again on each run, so edits take effect on the next click.
			CardFunction scriptlet = JCardTools.create("active", text);
			IArgs args = Args.create();
			args.put("connection", getCardConnection());
			// The script sees the connection under the key "connection", which is the only
			// argument placed in the call.
			scriptlet.perform(new FunctorCall(null, args));
		} catch (Exception e) {
			// Failures from both compiling and running go only to standard error; the panel itself
			// shows nothing.
			e.printStackTrace();
		}

	}

	public void eventShow() {
		super.eventShow();
		cButton.setEnabled(getCardConnection() != null);
	}

	@Override
	public String getLabel() {
		return "Script Console";
	}

	private void init() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		cButton = new JButton();
		cButton.setText("Run...");
		cButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				doRun();
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.NONE;
		// The button sits in column 1 of the top row. The text area below spans both columns and
		// takes all extra space.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		add(cButton, gridBagConstraints);

		cText = new JTextArea();
		JScrollPane scrollingText = new JScrollPane(cText);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(scrollingText, gridBagConstraints);
	}
}
