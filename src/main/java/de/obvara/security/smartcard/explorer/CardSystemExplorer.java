/*
 * The top-level window, which stacks a CardSelector above a CardExplorer and passes each
 * connection the selector reports to the explorer. main first launches a headless stage container
 * and installs a Swing password provider, then opens the window. open on its own skips that setup.
 */
package de.obvara.security.smartcard.explorer;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class CardSystemExplorer extends JPanel {

	private CardSelector cSelector;

	private CardExplorer cExplorer;

	/**
	 * Installs the beans of the instruments (card products among them) in a headless stage and
	 * the explorer's PIN dialog, then opens the explorer.
	 */
	public static void main(String[] args) throws Exception {
		// The stage definition is taken from the "stage.define" system property.
		ContainerBuilder.create().setContainerClass(CommonStage.class).selectLaunchHeadless()
				.ppDefine(System.getProperty("stage.define")).launch(); //$NON-NLS-1$
		// From here on, password requests made through PasswordProvider use the Swing provider.
		PasswordProvider.set(new SwingPasswordProvider());
		CardSystemExplorer.open();
	}

	public static void open() {
		// The frame keeps JFrame's default close operation, which hides it on close.
		JFrame frame = new JFrame();
		frame.add(new CardSystemExplorer());
		frame.setSize(800, 600);
		frame.setVisible(true);
	}

	public CardSystemExplorer() {
		super();
		init();
	}

	private void init() {
		GridBagConstraints gridBagConstraints;
		setLayout(new GridBagLayout());

		cSelector = new CardSelector();
		cSelector.addNotificationListener(AttributeChangedEvent.ID,
				new INotificationListener() {
					public void handleEvent(Event event) {
						// The cast relies on the selector sending only "connection" events whose
						// new value is an ICardConnection.
						ICardConnection cardConnection = (ICardConnection) ((AttributeChangedEvent) event)
								.getNewValue();
						onCardConnectionChange(cardConnection);
					}
				});

		// The selector fills the width at the top without growing in height, and the explorer
		// below takes all remaining space.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		add(cSelector, gridBagConstraints);

		cExplorer = new CardExplorer();

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(cExplorer, gridBagConstraints);
	}

	/**
	 * This runs on the Swing event thread, because the selector fires its events from within
	 * invokeLater.
	 */
	protected void onCardConnectionChange(ICardConnection cardConnection) {
		cExplorer.setCardConnection(cardConnection);
	}
}
