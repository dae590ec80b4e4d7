package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.model.ICommand;

/**
 * Common base of card commands: class byte 00 unless overridden.
 */
public abstract class AbstractCmd implements ICommand {

	protected AbstractCmd() {
		super();
	}

	@Override
	public int getCla() {
		// Commands with a proprietary class byte, such as 0x80, override this.
		return 0x00;
	}

	/**
	 * The instruction byte.
	 */
	public abstract int getIns();
}
