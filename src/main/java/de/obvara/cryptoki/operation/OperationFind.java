package de.obvara.cryptoki.operation;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.api.IOperationFind;
import de.obvara.cryptoki.common.CommonOperation;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.type.Attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * A find operation is used to find one or more objects in an operation on the
 * token.
 * <p>
 * It is started by calling findInit(), then findObjects() till everything is
 * found and finalized by calling findFinal().
 * <p>
 * The mechanism to find objects is as follows
 * <ul>
 * <li>Create a list of candidates and fill it with candidates from the session
 * and from the token.</li>
 * <li>Token objects that are private while the session is logged off or that
 * do not match the templates are skipped.</li>
 * <li>The results of the search are returned from the list.</li>
 * </ul>
 */
public abstract class OperationFind extends CommonOperation implements
		IOperationFind {

	/**
	 * the result of the find operation
	 */
	private ArrayList<IObject> result;

	/**
	 * The position of the next object to return within the list of search
	 * results
	 */
	private int cursor = 0;

	/**
	 * The criteria to find
	 */
	private Attribute[] templates;

	/**
	 * Objects that were returned from the underlying token
	 */
	private List<IObject> tokenObjects;

	/**
	 * The constraint on the object class found in the templates, if any.
	 */
	private Attribute classTemplate = null;

	/**
	 * Create a new find operation within session
	 * 
	 * @param session
	 * @throws CryptokiException
	 */
	public OperationFind(CommonSession session) throws CryptokiException {
		// The find state is set by findInit; tokenObjects are fetched lazily and then kept for the
		// life of the operation.
		super(session);
	}

	/**
	 * Create all objects from the token. This is called only once per
	 * operation, the result is cached.
	 * 
	 */
	protected abstract List<IObject> createTokenObjects()
			throws CryptokiException;

	@Override
	public void findFinal() throws CryptokiException {
		// Clears the results but keeps the cached token objects and the class template.
		result = null;
		cursor = 0;
	}

	@Override
	public void findInit(Attribute[] templates) throws CryptokiException {
		// Result and cursor are reset before the null check, so a bad call still clears any
		// earlier search.
		begin();
		this.templates = templates;
		this.result = null; // no results found yet
		this.cursor = 0; // start from the first result
		if (templates == null) {
			// CKR_ARGUMENTS_BAD
			throw new CryptokiException(7);
		}
		// Remembers the last CKA_CLASS template; with no such template, any earlier value stays.
		for (Attribute template : templates) {
			// CKA_CLASS
			if (template.getType() == 0) {
				classTemplate = template;
			}
		}

	}

	@Override
	public int findObjects(IObject[] out) throws CryptokiException {
		// The search runs on the first call only; later calls continue paging from the cursor.
		if (result == null) {
			result = new ArrayList<IObject>();
			// look for objects in the session/driver (aliens)
			findObjectsSession(result);
			// if we have objects provided by the token, process them as well
			findObjectsToken(result);
		}
		int i = 0;
		// Copies at most out.length objects and advances the cursor; returns 0 when results are
		// exhausted or out is empty.
		while ((i < out.length) && (result != null) && (cursor < result.size())) {
			out[i++] = result.get(cursor++);
		}
		return i;
	}

	/**
	 * Search the session for objects that might be of interest. Does nothing
	 * by default.
	 * 
	 * @param cacheIn
	 */
	protected void findObjectsSession(ArrayList<IObject> cacheIn) {
	}

	/**
	 * If the token returns objects it has to be checked against the match
	 * criteria and access rights.
	 * 
	 * @param cacheIn
	 * @throws CryptokiException
	 */
	protected void findObjectsToken(ArrayList<IObject> cacheIn)
			throws CryptokiException {
		/*
		 * the token objects are created only once
		 */
		if (tokenObjects == null) {
			tokenObjects = createTokenObjects();
		}
		// Private objects are hidden while logged off, even when they match the templates.
		for (IObject object : tokenObjects) {
			if (object.isPrivate() && basicGetSession().isLoggedOff()) {
				continue;
			}
			if (object.matches(templates)) {
				cacheIn.add(object);
			}
		}
	}

	/**
	 * @return the cursor
	 */
	protected int getCursor() {
		return cursor;
	}

	/**
	 * @return the result
	 */
	protected ArrayList<IObject> getResult() {
		return result;
	}

	/**
	 * @return the templates
	 */
	public Attribute[] getTemplates() {
		return templates;
	}

}
