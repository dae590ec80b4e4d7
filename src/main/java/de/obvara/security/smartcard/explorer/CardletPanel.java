/*
 * Runs cardlets against the current card connection. Cardlet factories are found once through
 * ProviderTools and listed in a combo. Selecting a factory shows its description as a hint. Run
 * asks the selected factory for a new functor, checks that it is a CardConnectionCardlet, gives it
 * the panel's connection and performs it. One text area serves for hints, the result's string
 * form, or a stack trace.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.provider.ProviderTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CardletPanel extends CardDetailPanel {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Filled once when the class is initialized and shared by every panel, so providers that
	 * appear later are not listed.
	 */
	private static List<CommonCardletFactory> factories = findCardletFactories();

	private JComboBox cCardlets;

	private JButton cButton;

	private JTextArea cText;

	/**
	 * The cardlet from the last run. It is replaced on each run and becomes null when creation
	 * fails.
	 */
	private CardConnectionCardlet cardlet;

	/**
	 * Collects every provider in the order the iterator returns them.
	 */
	protected static List<CommonCardletFactory> findCardletFactories() {
		List<CommonCardletFactory> factories = new ArrayList<CommonCardletFactory>();
		for (Iterator<CommonCardletFactory> iter = ProviderTools
				.providers(CommonCardletFactory.class); iter.hasNext();) {
			CommonCardletFactory commonCardletFactory = iter.next();
			factories.add(commonCardletFactory);
		}
		return factories;
	}

	public CardletPanel() {
		super();
		init();
	}

	/**
	 * Returns null in three cases: no selection, a functor that is not a CardConnectionCardlet, or
	 * an exception. Each case first writes its reason into the text area.
	 */
	protected CardConnectionCardlet createCardlet() {
		CommonCardletFactory factory = (CommonCardletFactory) cCardlets.getSelectedItem();
		try {
			if (factory == null) {
				cText.setText("select a factory first");
				return null;
			}
			IFunctor createFunctor = factory.createFunctor();
			// instanceof is also false for a null functor, which gives the text "cardlet null not
			// usable".
			if (!(createFunctor instanceof CardConnectionCardlet)) {
				cText.setText("cardlet " + createFunctor + " not usable");
				return null;
			}
			CardConnectionCardlet cardlet = (CardConnectionCardlet) createFunctor;
			cardlet.setCardConnection(getCardConnection());
			return cardlet;
		} catch (Exception e) {
			cText.setText(ExceptionTools.getStackTraceString(e));
		}
		return null;
	}

	protected void doCardletRun() {
		try {
			cardlet = createCardlet();
			if (cardlet == null) {
				// This replaces the reason that createCardlet wrote, so the user sees only "no
				// cardlet".
				cText.setText("no cardlet");
				return;
			}
			cText.setText("");

			// The panel is the call's source, and the argument set is empty; the cardlet gets its
			// connection from setCardConnection instead.
			Object result = cardlet.perform(new FunctorCall(this, Args.create()));
			// The result's text replaces the area's contents once perform returns.
			cText.setText(StringTools.safeString(result));

		} catch (Exception e) {
			cText.setText(ExceptionTools.getStackTraceString(e));
		}

	}

	public void eventShow() {
		super.eventShow();
		if (getCardConnection() == null) {
			cText.setText("no connection");
		} else {
			cText.setText("");
		}
		// Run can be clicked only while a connection exists.
		cButton.setEnabled(getCardConnection() != null);
	}

	@Override
	public String getLabel() {
		return "Cardlet launcher";
	}

	private void init() {
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		cCardlets = new JComboBox();
		// The combo model is built from the shared static factory list at construction time.
		DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel(
				factories.toArray());
		cCardlets.setModel(defaultComboBoxModel);
		cCardlets.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onSelection();
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		add(cCardlets, gridBagConstraints);

		cButton = new JButton();
		cButton.setText("Run...");
		cButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				doCardletRun();
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.NONE;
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

	protected void onSelection() {
		String text = "";
		String hint = "select a factory";
		CommonCardletFactory selected = (CommonCardletFactory) cCardlets
				.getSelectedItem();
		// Only factories that implement IPresentationSupport supply a description. A null or other
		// selection leaves the hint "select a factory".
		if (selected instanceof IPresentationSupport) {
			hint = ((IPresentationSupport) selected).getDescription();
		}
		cText.setText(hint);
	}
}
