/*
 * Hands out a new handler per request for final reply stages: result, error and cancel stages each
 * get their own IReplyStageHandler, and any other stage or requested type gets null. install
 * registers the factory with the shared adapter outlet after construction, so adapter lookups for
 * DtoReplyStage objects reach getAdapter.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoCancelStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoErrorStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoResultStage;
import de.obvara.tools.adapter.AdapterOutlet;
import de.obvara.tools.adapter.IAdapterFactory;

import javax.annotation.PostConstruct;

/**
 * Adapts the final reply stages of a Gears conversation (result, error, cancel) to their
 * {@link IReplyStageHandler}; installed in the {@link AdapterOutlet}.
 */
public class ReplyStageHandlers implements IAdapterFactory<DtoReplyStage> {

	@Override
	public <T> T getAdapter(DtoReplyStage stage, Class<T> type) {
		// Identity comparison: a request for any other type, even a related one, gets null.
		if (type != IReplyStageHandler.class) {
			return null;
		}
		if (stage instanceof DtoResultStage) {
			return type.cast(new ResultStageHandler());
		}
		if (stage instanceof DtoErrorStage) {
			return type.cast(new ErrorStageHandler());
		}
		if (stage instanceof DtoCancelStage) {
			return type.cast(new CancelStageHandler());
		}
		// Any other DtoReplyStage subclass yields null, so callers must handle a missing handler.
		return null;
	}

	@Override
	public Class<DtoReplyStage> getBaseType() {
		return DtoReplyStage.class;
	}

	@PostConstruct
	public void install() {
		AdapterOutlet.get().registerAdapterFactory(this);
	}
}
