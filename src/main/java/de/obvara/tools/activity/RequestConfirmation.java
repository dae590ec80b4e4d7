package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.concurrent.ExecutionException;

/**
 * Asks the user to acknowledge a message or to choose one of some options. The request is
 * handed to the {@link IActivityHandler} registered for {@link #TAG}, which ends it with the
 * chosen option; without a handler (no user interface) the default option is taken.
 * Styles: {@link #STYLE_INFORMATION}, {@link #STYLE_WARNING}, {@link #STYLE_ERROR}.
 */
public class RequestConfirmation extends CommonActivity<Integer, IActivity<?>> {

	private static final ILogger Log = LogTools.getLogger(RequestConfirmation.class);

	public static final int OPTION_CANCEL = 2;

	public static final int OPTION_NO = 3;

	public static final int OPTION_OK = 1;

	public static final int OPTION_YES = 4;

	public static final int STYLE_ERROR = 30;

	public static final int STYLE_INFORMATION = 10;

	public static final int STYLE_WARNING = 20;

	/**
	 * The key under which a user interface registers its handler; execute looks it up.
	 */
	public static final String TAG = "requestConfirmation"; //$NON-NLS-1$

	public static int requestAcknowledge(Object window, IMessage title, IMessage message, int style) {
		// The only option offered is OPTION_OK, but a failed request still answers OPTION_CANCEL.
		return requestAcknowledge(window, title, message, style, null, null);
	}

	/**
	 * Acknowledge with a toggle (e.g. "don't show again") bound to toggleState.
	 */
	public static int requestAcknowledge(Object window, IMessage title, IMessage message, int style,
			IMessage toggleMessage, Object toggleState) {
		RequestConfirmation request = new RequestConfirmation(window, title, message, style,
				new int[] { OPTION_OK }, OPTION_OK);
		// The toggle fields have no constructor parameters. They are set here, before request
		// enters the activity and a handler can read them.
		request.toggleMessage = toggleMessage;
		request.toggleState = toggleState;
		return request.request();
	}

	public static int requestConfirm(Object window, IMessage title, IMessage message, int defaultOption) {
		// defaultOption is answered when no handler is registered or when the activity ends with a
		// null result.
		return new RequestConfirmation(window, title, message, STYLE_WARNING, new int[] { OPTION_OK, OPTION_CANCEL },
				defaultOption).request();
	}

	public static int requestYesNo(Object window, IMessage title, IMessage message, int defaultOption) {
		return new RequestConfirmation(window, title, message, STYLE_WARNING, new int[] { OPTION_YES, OPTION_NO },
				defaultOption).request();
	}

	public static int requestYesNoCancel(Object window, IMessage title, IMessage message, int defaultOption) {
		return new RequestConfirmation(window, title, message, STYLE_WARNING,
				new int[] { OPTION_YES, OPTION_NO, OPTION_CANCEL }, defaultOption).request();
	}

	private final int defaultOption;

	private final IMessage message;

	private final int[] options;

	private final int style;

	private final IMessage title;

	private IMessage toggleMessage;

	private Object toggleState;

	private final Object window;

	public RequestConfirmation(Object window, IMessage title, IMessage message, int style, int[] options,
			int defaultOption) {
		super();
		this.window = window;
		this.title = title;
		this.message = message;
		this.style = style;
		// Copied so that later changes to the caller's array do not alter the offered options.
		// getOptions copies again for the same reason.
		this.options = options.clone();
		this.defaultOption = defaultOption;
	}

	@Override
	protected void execute() throws Exception {
		IActivityHandler handler = getActivityHandler(TAG);
		if (handler == null) {
			// Without a user interface the request is logged and answered with the default, so
			// request returns without waiting for a user.
			Log.info("{}: {} (answered {})", title == null ? "" : title.getString(), //$NON-NLS-1$ //$NON-NLS-2$
					message == null ? "" : message.getString(), Integer.valueOf(defaultOption)); //$NON-NLS-1$
			finish(Integer.valueOf(defaultOption));
			return;
		}
		// The handler ends the request later, typically through choose.
		handler.activityEnter(this);
	}

	/**
	 * Ends the request with the option the user chose.
	 */
	public void choose(int option) {
		// option is not checked against the offered options.
		finish(Integer.valueOf(option));
	}

	public int getDefaultOption() {
		return defaultOption;
	}

	public IMessage getMessage() {
		return message;
	}

	public int[] getOptions() {
		return options.clone();
	}

	public int getStyle() {
		return style;
	}

	public IMessage getTitle() {
		return title;
	}

	public IMessage getToggleMessage() {
		return toggleMessage;
	}

	/**
	 * The holder of the toggle's state (an IValueHolder of Boolean), null without toggle.
	 */
	public Object getToggleState() {
		return toggleState;
	}

	public Object getWindow() {
		return window;
	}

	/**
	 * Enters the request and waits for the answer; cancelling or failing answers
	 * {@link #OPTION_CANCEL}.
	 */
	public int request() {
		enter();
		try {
			Integer answer = get();
			// A null result maps to the default option.
			return answer == null ? defaultOption : answer.intValue();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that callers further up still see the interruption.
			Thread.currentThread().interrupt();
			return OPTION_CANCEL;
		} catch (ExecutionException e) {
			// A failed activity answers OPTION_CANCEL, which the caller cannot tell apart from the
			// user choosing Cancel.
			return OPTION_CANCEL;
		}
	}
}
