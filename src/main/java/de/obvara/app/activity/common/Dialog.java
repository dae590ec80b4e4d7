package de.obvara.app.activity.common;

/**
 * A dialog of the application, independent of the widget toolkit: title, message, whether it
 * is modal and whether {@link #open()} blocks until it is closed, and its result code. The
 * {@link DialogMapper} shows it with the toolkit.
 */
public class Dialog {

	public static final int RC_OK = 0;

	public static final int RC_CANCEL = 1;

	private final IComponent parent;

	private String title;

	private String message;

	/**
	 * Both default to true: open() blocks and the dialog is modal unless turned off.
	 */
	private boolean modal = true;

	private boolean block = true;

	/**
	 * Starts as cancel, so a dialog never shown, or closed without OK, reads as cancelled.
	 */
	private int resultCode = RC_CANCEL;

	public Dialog(IComponent parent) {
		this.parent = parent;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The component the dialog opens on, <code>null</code> for the top level component.
	 */
	public IComponent getParent() {
		return parent;
	}

	/**
	 * {@link #RC_OK} or {@link #RC_CANCEL} (also before the dialog was closed).
	 */
	public int getResultCode() {
		return resultCode;
	}

	public String getTitle() {
		return title;
	}

	public boolean isBlock() {
		return block;
	}

	public boolean isModal() {
		return modal;
	}

	/**
	 * Show the dialog; with {@link #isBlock()} the call returns when it is closed.
	 */
	public void open() {
		// Goes through the current mapper, which DialogMapper.set can replace.
		DialogMapper.get().open(this);
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
