/*
 * Describes a destination for batch objects: a name, label, description, icon, copy/delete flags
 * and a path template. The template is expanded through the evaluator inherited from BatchElement,
 * whose resolver holds the batch object and a map with the destination name. The expanded sample
 * is then resolved against the batch's own path. Most setters fire change events that carry only
 * the feature name.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.File;

/**
 * Definition of a destination for passing objects into.
 */
public class BatchDestinationTemplate extends BatchElement {

	/**
	 * The template used when creating destination paths for instances. Usually
	 * it is a expression with ${} placeholders. The start time of the
	 * associated batch run as well as the name of the destination can be used.
	 */
	public static final String DEFAULT_TEMPLATE = "${run.start:d}/${destination.name}";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String pathTemplate = DEFAULT_TEMPLATE;

	private String name;

	private String label;

	private IMessage labelMessage;

	private String description;

	private String iconName;

	private boolean deleteSource = false;

	private boolean copySource = true;

	private Batch batch;

	private boolean system = false;

	public BatchDestinationTemplate() {
		super();
	}

	public BatchDestinationTemplate(Batch batch) {
		this();
		this.batch = batch;
	}

	public void check() throws BatchException {
	}

	@Override
	protected void customizeResolver(MapResolver resolver) {
		super.customizeResolver(resolver);

		resolver.put(RESOLVER_BATCH, getBatch());

		MapResolver map = new MapResolver(true);
		map.put("name", getName());
		resolver.put(RESOLVER_DESTINATION, map);
	}

	public Batch getBatch() {
		return batch;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	public String getLabel() {
		// The label is resolved lazily and cached: from the message if one is set, otherwise from
		// the current name, until a setLabel call clears it.
		if (label == null) {
			if (labelMessage == null) {
				label = getName();
			} else {
				label = labelMessage.getString();
			}
		}
		return label;
	}

	public IMessage getLabelMessage() {
		return labelMessage;
	}

	public String getName() {
		return name;
	}

	@Override
	public File getPathResolved() {
		// Needs a batch, so the template must have been built with the Batch constructor; a null
		// batch path or null sample gives null.
		File dir = getBatch().getPathResolved();
		if (dir == null) {
			return null;
		}
		String d = getPathSample();
		if (d == null) {
			return null;
		}
		return FileTools.resolvePath(dir, d);
	}

	@Override
	public String getPathSample() {
		String template = getPathTemplate();
		if (StringTools.isEmpty(template)) {
			return "";
		}
		try {
			return expand(template);
		} catch (EvaluationException e) {
			// On an evaluation error the raw template text is returned instead of failing.
			return template;
		}
	}

	public String getPathTemplate() {
		return pathTemplate;
	}

	public boolean isCopySource() {
		return copySource;
	}

	public boolean isDeleteSource() {
		return deleteSource;
	}

	public boolean isSystem() {
		return system;
	}

	public void setCopySource(boolean copySource) {
		this.copySource = copySource;
	}

	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
		// Old and new values are passed as null, so listeners learn only which feature changed.
		triggerChanged("deleteSource", null, null);
	}

	public void setDescription(String tip) {
		this.description = tip;
		triggerChanged("description", null, null);
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
		triggerChanged("iconName", null, null);
	}

	public void setLabel(IMessage labelMessage) {
		if (labelMessage == null) {
			// A null message falls back to a bundle key built from the current name, e.g. name
			// "archive" gives "BatchDestination.destination.archive.label", so the name should be
			// set first.
			labelMessage = Msg.getMessage("BatchDestination.destination."
					+ name + ".label");
		}
		// Clearing the cached text makes getLabel read the new message.
		this.label = null;
		this.labelMessage = labelMessage;
		triggerChanged("label", null, null);
	}

	public void setLabel(String label) {
		if (label == null) {
			this.label = null;
			this.labelMessage = Msg.getMessage("BatchDestination.destination."
					+ name + ".label");
		} else {
			this.label = label;
			this.labelMessage = null;
		}
		triggerChanged("label", null, null);
	}

	public void setName(String name) {
		this.name = name;
		triggerChanged("name", null, null);
	}

	public void setPathTemplate(String pathTemplate) {
		this.pathTemplate = pathTemplate;
		triggerChanged("pathTemplate", null, null);
	}

	protected void setSystem(boolean system) {
		this.system = system;
	}

}
