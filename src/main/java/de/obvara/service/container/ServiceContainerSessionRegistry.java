/*
 * Maps session ids to sessions in registration order and removes expired ones lazily. getSessions
 * and lookupSession dispose any expired session they meet, and dispose in turn calls
 * unregisterSession.
 */
package de.obvara.service.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sessions of a context; expired sessions are disposed when met.
 */
public class ServiceContainerSessionRegistry implements IServiceContainerSessionRegistry {

	private final Map<String, IServiceContainerSession> sessions = new LinkedHashMap<>();

	@Override
	public IServiceContainerSession[] getSessions() {
		List<IServiceContainerSession> result = new ArrayList<>();
		List<IServiceContainerSession> expired = new ArrayList<>();
		synchronized (this) {
			for (IServiceContainerSession session : sessions.values()) {
				(session.isExpired() ? expired : result).add(session);
			}
		}
		// Expired sessions are disposed after the registry lock is released, so the registry's
		// lock is not held while each session takes its own.
		for (IServiceContainerSession session : expired) {
			session.dispose();
		}
		return result.toArray(new IServiceContainerSession[result.size()]);
	}

	@Override
	public IServiceContainerSession lookupSession(String id) {
		if (id == null) {
			return null;
		}
		IServiceContainerSession session;
		synchronized (this) {
			session = sessions.get(id);
		}
		if (session != null && session.isExpired()) {
			session.dispose();
			return null;
		}
		return session;
	}

	@Override
	public synchronized void registerSession(IServiceContainerSession session) {
		sessions.put(session.getId(), session);
	}

	@Override
	public synchronized void unregisterSession(IServiceContainerSession session) {
		// The entry is removed only if it is this very session, so disposing an old session does
		// not drop a newer one registered under the same id.
		if (sessions.get(session.getId()) == session) {
			sessions.remove(session.getId());
		}
	}
}
