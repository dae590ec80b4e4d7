/*
 * Implements card management with exactly two working operations: creating a DF and creating a
 * transparent EF of a given size. Both use the inherited getCommand and sendRequest, and the
 * request sent is built by the same create command it is sent with. Every other operation throws
 * OperationNotSupported carrying the operation's name, so callers must expect that exception
 * rather than a false return.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.OperationNotSupported;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;

/**
 * Generic implementation.
 * 
 */
public class GenericCardManagementApp extends AbstractCardManagementApp {

	@Override
	public boolean activate(CardFileSelector fileSelector)
			throws CardApplicationException {
		throw new OperationNotSupported("activate");
	}

	@Override
	public void createDf(CardFileId dirName, String label)
			throws CardApplicationException {
		ICmdCreate cmd = getCommand(ICmdCreate.class);
		sendRequest(cmd, cmd.createCreateDirectory(dirName, false));
	}

	@Override
	public void createEf(CardFileId fileId, int size)
			throws CardApplicationException {
		// The file is created with the requested size.
		ICmdCreate cmd = getCommand(ICmdCreate.class);
		sendRequest(cmd,
				cmd.createCreateFileTransparent(fileId, false, size, null));
	}

	@Override
	public boolean deactivate(CardFileSelector fileSelector)
			throws CardApplicationException {
		throw new OperationNotSupported("deactivate");
	}

	@Override
	public boolean delete(CardFileSelector fileSelector)
			throws CardApplicationException {
		throw new OperationNotSupported("delete");
	}

	@Override
	public boolean terminateCard() throws CardApplicationException {
		throw new OperationNotSupported("terminateCard");
	}

	@Override
	public boolean terminateDf(CardFileSelector fileSelector)
			throws CardApplicationException {
		// The name given to the exception is reported as "terminateDF", which differs in case from
		// the method name.
		throw new OperationNotSupported("terminateDF");
	}

	@Override
	public boolean terminateEf(CardFileSelector fileSelector)
			throws CardApplicationException {
		throw new OperationNotSupported("terminateEF");
	}

}
