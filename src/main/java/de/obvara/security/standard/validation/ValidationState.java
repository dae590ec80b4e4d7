package de.obvara.security.standard.validation;

import de.obvara.security.validation.IRecoverySupport;
import de.obvara.security.validation.IValidationAspect;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The {@link IValidationState}s used in the validation framework.
 * 
 *
 */
public abstract class ValidationState implements IValidationState, IRecoverySupport {

	/**
	 * Check if {@code state} is an instance of {@code c}. If it is cast it, otherwise try to
	 * make a copy using a constructor accepting {@code state}.
	 * 
	 * @param <T>
	 * @param state
	 * @param c
	 * @return {@code state} cast to {@code c}, or a copy of it as a {@code c}.
	 * @throws ClassCastException
	 */
	@SuppressWarnings("unchecked") 
	public static <T extends ValidationState> T castOrCopy(IValidationState state, Class<T> c) {
		// A state that already has the requested type is returned as is, not copied.
		if (c.isAssignableFrom(state.getClass())) {
			return (T) state;
		}
		// Any public one-argument constructor that accepts the runtime type of state is used. If
		// several match, findAny gives no defined choice between them.
		Optional<Constructor<?>> constructor =
				Stream.of(c.getConstructors())
						.filter(ctor -> ctor.getParameterTypes().length == 1)
						.filter(ctor -> ctor.getParameterTypes()[0].isAssignableFrom(state.getClass()))
						.findAny();
		Exception cause = null;
		if (constructor.isPresent()) {
			try {
				return (T) constructor.get().newInstance(state);
			} catch (Exception e) {
				cause = e;
			}
		}
		ClassCastException cce = new ClassCastException("Cannot cast or copy " + state.getClass().getName() + 
				" to " + c.getName());
		// A failure inside the copy constructor is kept as the cause of the ClassCastException.
		if (cause != null) {
			cce.initCause(cause);
		}
		throw cce;
	}

	private static final ILogger Log = PACKAGE.Log;

	private IValidationTarget validationTarget;

	private List<IValidationMessage> messages = new ArrayList<IValidationMessage>();

	/**
	 * State values in use: -1 undefined, 0 valid, 2 unknown, 3 invalid. Higher values count as
	 * more severe in increaseState.
	 */
	private int state = -1;

	private Set<Object> additionalInfoObjects = new HashSet<Object>();

	/**
	 * A severity above 0 marks a sub-state that does not raise its parent's state and is treated
	 * as ignorable.
	 */
	private int severity = 0;

	private Date validationTime;

	private final AttributeMap attributes = new AttributeMap();

	private Map<String, IValidationAspect> aspects = new LinkedHashMap<>();

	protected ValidationState() {
		super();
	}

	/**
	 * Init the state with the contents of {@code other}.
	 * 
	 * @param other
	 */
	protected ValidationState(IValidationState other) {
		// The superclass is not given a target here; copy takes over the target, state, time,
		// messages, aspects and attributes.
		copy(other);
	}

	protected ValidationState(IValidationTarget validationTarget) {
		super();
		this.validationTarget = validationTarget;
		this.validationTime = DateEnvironment.get().now();
	}

	protected ValidationState(IValidationTarget validationTarget, int state) {
		super();
		// setState runs before the target is assigned, so its trace output happens while the
		// target is still null.
		setState(state);
		this.validationTarget = validationTarget;
		this.validationTime = DateEnvironment.get().now();
	}

	public void addAdditionalInfoObject(Object additionalInfoObject) {
		this.additionalInfoObjects.add(additionalInfoObject);
	}

	public void addAspect(IValidationAspect aspect) {
		// An aspect with a name already present replaces the earlier one, but the state it already
		// raised stays raised.
		aspects.put(aspect.getName(), aspect);
		increaseState(aspect.getState());
	}

	public void addMessage(IValidationMessage message) {
		if (Log.isLoggable(Level.TRACE)) {
			String name = getClass().getSimpleName();
			String severity;
			switch (message.getSeverity()) {
				case 0:
					severity = "error";
					break;
				case 2:
					severity = "info";
					break;
				case 1:
					severity = "warning";
					break;
				default:
					severity = "";
			}
			Log.trace("{}: Added message: {} - {}", name, severity, message.getText());
		}
		messages.add(message);
	}

	public void addMessages(List<IValidationMessage> messages) {
		for (IValidationMessage message : messages) {
			addMessage(message);
		}
	}

	protected void copy(IValidationState otherValidationState) {
		// The getters return new collections, so this state gets its own lists and sets, though
		// the elements inside them are shared.
		this.additionalInfoObjects = otherValidationState.getAdditionalInfoObjects();
		this.messages = otherValidationState.getMessages();
		this.validationTarget = otherValidationState.getValidationTarget();
		this.state = otherValidationState.getState();
		this.validationTime = otherValidationState.getValidationTime();

		// Re-adding each aspect also raises this state from that aspect's state. This can only
		// ever increase the state copied above.
		otherValidationState.getAspects().stream().forEach(aspect -> addAspect(aspect));
		if (otherValidationState instanceof ValidationState) {
			// Attributes are copied only from a ValidationState, because reading the keys needs
			// its AttributeMap.
			Arrays.stream(((ValidationState) otherValidationState).attributes.getKeys())
					.forEach(key -> setAttribute(key, otherValidationState.getAttribute(key)));
		}
	}

	@Override
	public Set<Object> getAdditionalInfoObjects() {
		return new HashSet<Object>(additionalInfoObjects);
	}

	@Override
	public IValidationAspect getAspect(String name) {
		return aspects.get(name);
	}

	@Override
	public List<IValidationAspect> getAspects() {
		return new ArrayList<>(aspects.values());
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public int getMessageCount() {
		return messages.size();
	}

	public List<IValidationMessage> getMessages() {
		return new ArrayList<IValidationMessage>(messages);
	}

	/**
	 * The severity of this state; only a state with severity {@code 0} passes
	 * its state on in {@link #increaseState(IValidationState)}.
	 * 
	 * @return The severity of this state.
	 */
	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public int getState() {
		return state;
	}

	/**
	 * @see IValidationState#getValidationTarget()
	 */
	@Override
	public IValidationTarget getValidationTarget() {
		return validationTarget;
	}

	public Date getValidationTime() {
		return validationTime;
	}

	/**
	 * Set the state to new value if the new value is "more severe" than the
	 * current one.
	 * 
	 * @param newState
	 */
	public void increaseState(int newState) {
		// The state never goes down through this path. For example, a state at 3 stays at 3 even
		// after increaseState(0).
		if (newState > getState()) {
			setState(newState);
		}
	}

	public void increaseState(IValidationState newState) {
		if (newState == null) {
			return;
		}
		// A sub-state with a severity other than 0 is ignored, whatever its state value.
		if (newState.getSeverity() == 0) {
			increaseState(newState.getState());
		}
	}

	protected String indent(String string) {
		try {
			StringBuilder result = new StringBuilder();
			BufferedReader in = new BufferedReader(new StringReader(string));
			// Each line is indented by three spaces and ends with the platform line separator,
			// including the last one.
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				result.append("   ").append(line).append(StringTools.LS);
			}
			return result.toString();
		} catch (IOException e) {
			// this wont happen
			return string;
		}
	}

	public void invalidate(IMessage message) {
		addMessage(ValidationMessage.createError(message));
		// Invalidating adds the message and then raises the state to 3. A StringReader never fails
		// reading, so the IOException branch is not reached.
		increaseState(3);
	}

	public void invalidate(IValidationMessage message) {
		addMessage(message);
		increaseState(3);
	}

	public void invalidate(String message) {
		addMessage(ValidationMessage.createError(message));
		increaseState(3);
	}

	/**
	 * @see IValidationState#isInvalid()
	 */
	@Override
	public boolean isInvalid() {
		return getState() == 3;
	}

	/**
	 * Check if this {@link IValidationState} is or contains a recoverable
	 * {@link IValidationState}, this is is (potentially) valid when
	 * recovery succeeds.
	 * 
	 * @returns {@code true} if this state is invalid because recoverable
	 *          problems.
	 */
	@Override
	public boolean isRecoverable() {
		return false;
	}

	/**
	 * A helper to detect if a sub-state {@code validationState} must be
	 * invalidated to propagate "recoverable".
	 * 
	 * @param validationState
	 * @return {@code true} if the state is invalidable.
	 */
	protected boolean isRecoverable(IValidationState validationState) {
		// A missing, undefined, valid or non-error sub-state does not block recovery.
		if (isValidOrIgnorable(validationState)) {
			return true;
		}
		if (validationState instanceof IRecoverySupport) {
			return ((IRecoverySupport) validationState).isRecoverable();
		}
		return false;
	}

	/**
	 * @see IValidationState#isUndefined()
	 */
	@Override
	public boolean isUndefined() {
		return getState() == -1;
	}

	/**
	 * @see IValidationState#isUnknown()
	 */
	@Override
	public boolean isUnknown() {
		return getState() == 2;
	}

	/**
	 * @see IValidationState#isValid()
	 */
	@Override
	public boolean isValid() {
		return getState() == 0;
	}

	/**
	 * A helper to detect if a sub-state {@code validationState} is valid or
	 * can be ignored.
	 * 
	 * @param validationState
	 * @return {@code true} if the state is missing, undefined, valid or not of
	 *         error severity.
	 */
	protected boolean isValidOrIgnorable(IValidationState validationState) {
		if (validationState == null) {
			return true;
		}
		if (validationState.isUndefined()) {
			return true;
		}
		if (validationState.isValid()) {
			return true;
		}
		if (validationState.getSeverity() > 0) {
			return true;
		}
		return false;
	}

	public void merge(IValidationState validationState) {
		// Merging ignores the other state's severity, unlike increaseState(IValidationState).
		// Aspects and attributes are not merged.
		increaseState(validationState.getState());
		for (IValidationMessage message : validationState.getMessages()) {
			addMessage(message);
		}
		for (Object o : validationState.getAdditionalInfoObjects()) {
			addAdditionalInfoObject(o);
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	/**
	 * Set the {@link ValidationState} state value.
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Assigns the value directly without checking it, so this call can lower the state, unlike
		// increaseState.
		this.state = state;
		if (Log.isLoggable(Level.TRACE)) {
			String name = getClass().getSimpleName();
			String stateAsText;
			switch (state) {
				case 3:
					stateAsText = "invalid";
					break;
				case -1:
					stateAsText = "undefined";
					break;
				case 2:
					stateAsText = "unknown";
					break;
				case 0:
					stateAsText = "valid";
					break;
				default:
					stateAsText = "";
			}
			Log.trace("{}: Set state to {} - {}", name, state, stateAsText);
		}
	}

	protected void setValidationTarget(IValidationTarget validationTarget) {
		this.validationTarget = validationTarget;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		// A state value outside the known ones prints only the line separator.
		switch (getState()) {
			case 3:
				result.append("invalid");
				break;
			case -1:
				result.append("undefined");
				break;
			case 2:
				result.append("unknown");
				break;
			case 0:
				result.append("valid");
				break;
			default:
				break;
		}
		result.append(StringTools.LS);
		return result.toString();
	}

}
