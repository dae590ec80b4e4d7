/*
 * A combo box of card terminals that keeps in step with the active terminal and reports connection
 * changes to listeners. While the panel is showing, an ActiveCardConnectionMonitor runs. Each
 * state change it reports is moved onto the Swing event thread, where the combo is rebuilt and an
 * AttributeChangedEvent named "connection", carrying the new connection, is sent through the
 * dispatcher. A terminal the user picks is passed back to the monitor as the active one. The
 * updateView flag stops the combo's own events, fired while it is being refilled, from being sent
 * back to the monitor.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ActiveCardConnectionMonitor;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.presentation.PresentationAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CardSelector extends JPanel {

	/**
	 * A new monitor is created on each start; the field is null until the panel is first shown.
	 */
	private ActiveCardConnectionMonitor cardConnectionMonitor;

	private JComboBox cardTerminalCombo;

	private final ActionListener listenTerminalSelection = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			onCardTerminalSelected(e);
		}
	};

	/**
	 * Listeners registered here receive the "connection" events.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * True only while updateView is refilling the combo.
	 */
	private boolean updateView = false;

	/**
	 * Stand-alone demo that shows the selector alone in a frame.
	 */
	public static void main(String args[]) {
		JFrame frame = new JFrame();
		frame.add(new CardSelector());
		frame.setSize(300, 300);
		frame.pack();
		frame.setVisible(true);
	}

	public CardSelector() {
		super();
		init();
	}

	/**
	 * Passes all events to the local terminal selection listener.
	 */
	public void actionPerformed(ActionEvent e) {
		listenTerminalSelection.actionPerformed(e);
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	private void init() {
		cardTerminalCombo = new JComboBox();
		cardTerminalCombo.addActionListener(listenTerminalSelection);
		add(cardTerminalCombo);

		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// Only changes in showing state matter. Becoming visible starts a new monitor and
				// becoming hidden disposes it, so a monitor runs only while the panel is on
				// screen.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					if (isShowing()) {
						start();
					} else {
						stop();
					}
				}
			}
		});
	}

	protected void onCardTerminalSelected(ActionEvent e) {
		// removeAllItems, addItem and setSelectedItem all fire action events. Without this return,
		// the partial selection made during a refill would be pushed to the monitor.
		if (updateView) {
			return;
		}
		PresentationAdapter adapter = (PresentationAdapter) cardTerminalCombo
				.getSelectedItem();
		ICardTerminal cardTerminal = (ICardTerminal) adapter.getObject();
		cardConnectionMonitor.setActiveCardTerminal(cardTerminal);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	protected void start() {
		ICardSystem cardSystem = CardSystem.get();
		cardConnectionMonitor = new ActiveCardConnectionMonitor(cardSystem);
		cardConnectionMonitor.addNotificationListener(
				AttributeChangedEvent.ID, new INotificationListener() {
					public void handleEvent(final Event event) {
						// The monitor can report from its own thread, and invokeLater moves the
						// combo update and the event dispatch onto the Swing event thread.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								ActiveCardConnectionMonitor.State state = (ActiveCardConnectionMonitor.State) ((AttributeChangedEvent) event)
										.getNewValue();
								updateView(state);
								ICardConnection cardConnection = state.getActiveCardConnection();
								// The old value is always null and the source is the Runnable.
								// Listeners in this document read only the new value.
								triggerEvent(new AttributeChangedEvent(
										this,
										"connection",
										null,
										cardConnection));
							}
						});
					}
				});
		cardConnectionMonitor.start();
		// Fills the combo right away with the current state, without waiting for the first change
		// event.
		updateView(cardConnectionMonitor.getState());

	}

	protected void stop() {
		if (cardConnectionMonitor != null) {
			cardConnectionMonitor.dispose();
		}
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	protected void updateView(
			ActiveCardConnectionMonitor.State state) {
		// Returns at once if a refill is already under way.
		if (updateView) {
			return;
		}
		try {
			updateView = true;
			// Sorts the state's own terminal list in place, by name. String.compareTo is
			// case-sensitive, so "B" comes before "a".
			Collections.sort(state.getCardTerminals(),
					new Comparator<ICardTerminal>() {
						@Override
						public int compare(ICardTerminal o1, ICardTerminal o2) {
							return o1.getName().compareTo(o2.getName());
						}
					});
			cardTerminalCombo.removeAllItems();
			PresentationAdapter selected = null;
			for (int i = 0; i < state.getCardTerminals().size(); i++) {
				ICardTerminal terminal = (ICardTerminal) state
						.getCardTerminals().get(i);
				PresentationAdapter adapter = new PresentationAdapter(terminal,
						terminal.getName());
				cardTerminalCombo.addItem(adapter);
				// If no terminal equals the active one, selected stays null and the combo shows no
				// selection.
				if (terminal.equals(state.getActiveCardTerminal())) {
					selected = adapter;
				}
			}
			cardTerminalCombo.setSelectedItem(selected);
		} finally {
			// The flag is cleared even if the refill throws, so later user choices still reach the
			// monitor.
			updateView = false;
		}

	}
}
