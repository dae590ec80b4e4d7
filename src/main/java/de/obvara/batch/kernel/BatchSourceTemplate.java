/*
 * Base for source configuration elements: each subclass turns itself into a target for a given
 * BatchRun through createTarget(), and its expressions can use the "batch" variable.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.expression.MapResolver;

/**
 * A batch document source configuration element.
 * 
 */
public abstract class BatchSourceTemplate extends BatchElement {

	private Batch batch;

	/**
	 * The default reads the run's attachments attribute; setAttachmentsTemplate() ignores null, so
	 * this default stays until a non-null template is set.
	 */
	private String attachmentsTemplate = "${run.attributes.attachments}";

	public BatchSourceTemplate() {
		super();
	}

	public BatchSourceTemplate(Batch batch) {
		super();
		this.batch = batch;
	}

	public void check() throws BatchException {
	}

	public abstract IBatchTarget createTarget(BatchRun run)
			throws BatchException;

	@Override
	protected void customizeResolver(MapResolver resolver) {
		super.customizeResolver(resolver);
		resolver.put("batch", getBatch());
	}

	public String getAttachmentsTemplate() {
		return attachmentsTemplate;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setAttachmentsTemplate(String attachmentsTemplate) {
		if (attachmentsTemplate == null) {
			return;
		}
		this.attachmentsTemplate = attachmentsTemplate;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

}
