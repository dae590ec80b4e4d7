/*
 * Source template for the set of all open documents; each run gets a fresh
 * BatchOpenDocumentsTarget initialized from this template.
 */
package com.rentatix.application.batch;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.tools.message.IMessageBundle;

public class BatchOpenDocumentsSourceTemplate extends BatchSourceTemplate {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public BatchOpenDocumentsSourceTemplate() {
		super();
	}

	public BatchOpenDocumentsSourceTemplate(Batch batch) {
		super(batch);
	}

	@Override
	public IBatchTarget createTarget(BatchRun run) throws BatchException {
		BatchOpenDocumentsTarget result = new BatchOpenDocumentsTarget(run, null);
		result.initFromTemplate(this);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Every instance equals every other, so all templates of this class count as one source.
		if (!(obj instanceof BatchOpenDocumentsSourceTemplate)) {
			return false;
		}
		return true;
	}

	@Override
	public String getIconName() {
		return "icons/batchopendocumentssourcetemplate";
	}

	@Override
	public String getLabel() {
		// Same message key as the target's name, so template and target show the same label.
		return Msg.getString("BatchOpenDocuments.allOpenDocs");
	}

}
