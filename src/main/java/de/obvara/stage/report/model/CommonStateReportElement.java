package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.MessageCollector;
import com.rentatix.security.app.validation.details.StateNodeFactory;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * A root class for {@link IValidationState} based report entries
 * 
 * @param <T>
 *            The type of the validation state
 */
public abstract class CommonStateReportElement<T extends IValidationState> {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** The validation state */
	public T state;

	/** The state node/tree */
	public IStateNode stateNode;

	/** The state text */
	public StateText stateText;

	/** The validation messages */
	public Message[] messages;

	/** The additional state texts */
	public StateText[] additionalStateTexts;

	/**
	 * The constructor
	 * 
	 * @param validationState
	 *            The validation state
	 * @throws Exception
	 *             if something went wrong
	 */
	protected CommonStateReportElement(T validationState) throws Exception {
		// initialize() runs from here, before any subclass constructor body or field initializer.
		// Overrides must not depend on subclass fields set there.
		this.state = validationState;
		initialize();
	}

	/**
	 * Create the messages for a {@link IValidationState}
	 * 
	 * @param stateNode
	 *            The used state node
	 * @return The average messages
	 */
	protected List<IValidationMessage> basicCollectMessages(IStateNode stateNode) {
		MessageCollector collector = new MessageCollector();
		// Only states and messages with severity 0 or 1 are collected.
		collector.setMinStateSeverity(0);
		collector.setMaxStateSeverity(1);
		collector.setMinMessageSeverity(0);
		collector.setMaxMessageSeverity(1);
		stateNode.accept(collector);
		return collector.getMessages();
	}

	/**
	 * Initialize additionally StateTexts to be display in the report
	 * 
	 * @return The state texts to add
	 */
	protected StateText[] collectAdditionalStateTexts() {
		return new StateText[0];
	}

	/**
	 * Create the messages for the report
	 * 
	 * @return The average messages
	 */
	protected Message[] collectMessages() {
		List<Message> messageList = new ArrayList<Message>();

		for (IValidationMessage message : basicCollectMessages(stateNode)) {
			Message reportMessage = createMessage(message);
			if (reportMessage != null) {
				messageList.add(reportMessage);
			}
		}

		return messageList.toArray(new Message[messageList.size()]);
	}

	/**
	 * Create a report message
	 * 
	 * @param message
	 *            The validation message
	 * @return The report message
	 */
	protected Message createMessage(IValidationMessage message) {
		String label = null;
		if (message.isError()) {
			label = Msg.getString("report.MessageLevelError", new Object[] {});
		} else if (message.isWarning()) {
			label = Msg.getString("report.MessageLevelWarning", new Object[] {});
		}
		if (label == null) {
			return null;
		} else {
			// Only errors and warnings become report messages; returning null tells callers to
			// skip the message.
			return new Message(message.getSeverity(), label, message.getText());
		}
	}

	/**
	 * Create the stateNode
	 * 
	 * @return The stateNode
	 */
	protected IStateNode createStateNode() {
		try {
			// When node creation fails, a warning is logged and a plain DefaultStateNode is used,
			// so the report can still be built.
			return StateNodeFactory.get().createNode(state);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			return new DefaultStateNode(state);
		}
	}

	/**
	 * A convenience method to create the state text
	 * 
	 * @return the state text
	 */
	protected StateText getStateText() {
		return StateText.create(stateNode);
	}

	/**
	 * Initialize the report entry
	 * 
	 * @throws Exception
	 *             if anything went wrong
	 */
	protected void initialize() throws Exception {
		// Defaults are set before each step so that the fields hold valid values even if a later
		// step throws.
		this.stateText = new StateText("n/a");
		this.additionalStateTexts = new StateText[0];
		this.messages = new Message[0];
		// The state node must exist before the texts and messages are collected, because both read
		// it.
		this.stateNode = createStateNode();
		this.stateText = getStateText();
		this.additionalStateTexts = collectAdditionalStateTexts();
		this.messages = collectMessages();
	}

}
