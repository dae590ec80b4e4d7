/*
 * Implements the shared behaviour of nodes in a batch run tree: a state with its reason, a checked
 * flag, per-target data elements and attached companion targets. The template and attachment
 * suffixes are looked up through parents that are BatchTargets. Only a target whose parent is not
 * a BatchTarget uses its own suffix list. getNextDestination maps the state to "ok" or "error"
 * unless an explicit destination was set. Changes to the checked flag and the state are announced
 * through triggerChanged with the ATTR_ identity keys.
 */
package de.obvara.batch.kernel;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base implementation of an {@link IBatchTarget}
 * 
 */
public abstract class BatchTarget extends BatchNode implements IBatchTarget {

	public static final String ICON_STATE_WARNING = "icons/state_warning";

	public static final String ICON_STATE_ERROR = "icons/state_error";

	public static final String ICON_STATE_OK = "icons/state_ok";

	public static final String ICON_FILEUNCHECKED = "icons/file_unchecked";

	public static final String ICON_FILECHECKED = "icons/file_checked";

	public static final String ICON_FOLDER = "icons/folder";

	public static final String ICON_UNKNOWN = "icons/unknown";

	/**
	 * The modification event delivered to indicate modifications of the
	 * underlying file.
	 */
	public static final Object ATTR_SOURCEFILE = new Object();
	
	public static final Object ATTR_CURRENTFILE = new Object();
	
	/**
	 * Event keys compared by identity: setChecked passes ATTR_CHECKED and setState passes
	 * ATTR_STATE to triggerChanged.
	 */
	public static final Object ATTR_CHECKED = new Object();

	public static final Object ATTR_STATE = new Object();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private BatchSourceTemplate template;

	/**
	 * Created on the first attach call; until then getAttachments returns an empty list.
	 */
	private List<IBatchTarget> attached;
	
	private boolean checked;

	/**
	 * Starts as INITIAL, which getNextDestination routes to "ok".
	 */
	private BatchTargetState state = BatchTargetState.INITIAL;

	/**
	 * While null, the destination is derived from the state.
	 */
	private String nextDestination;

	/**
	 * Set to null by delete, after which path and template lookups no longer reach the former
	 * parent.
	 */
	private IBatchNode parent;

	private String reason;

	private Map dataElements = new HashMap();
	
	private List<String> attachmentSuffixes;	
	
	/**
	 * The parent may be any IBatchNode. Template and suffix lookups only climb through BatchTarget
	 * parents, while getPath climbs through any parent.
	 */
	public BatchTarget(BatchRun run, IBatchNode parent) {
		super(run);
		this.parent = parent;
	}

	/**
	 * The file target is built without a parent; attach then re-creates it under this target's
	 * parent.
	 */
	public IBatchTarget attach(File file) throws BatchException {
		return attach(new BatchFileTarget(getRun(), null, file));
	}

	@Override
	public IBatchTarget attach(final IBatchTarget target) throws BatchException {
		if (attached == null) {
			attached = new ArrayList();
		}
		IBatchTarget attach = createTarget(getParent(), target, isCopySource(),
				isDeleteSource());
		attached.add(attach);
		for (IBatchTarget child : target.getChildren()) {
			transferTree(attach, child);
		}
		return attach;
	}

	public IBatchTarget attach(String path) throws BatchException {
		return attach(new File(path));
	}

	/**
	 * This is a hook for delivering all attachments for this target.
	 * 
	 * The default implementation attaches all sibling files sharing the name
	 * or base name of this target whose extension matches one of the elements
	 * in {@link #getAttachmentSuffixes()}.
	 */
	public void createAttachments() {
		final List attachmentSuffixes = getAttachmentSuffixes();
		// A null list means no attachments template is configured, so nothing is attached.
		if (attachmentSuffixes == null) {
			return;
		}
		final File pathResolved = getPathResolved();
		if (pathResolved == null || pathResolved.isDirectory()) {
			return;
		}
		final String targetName = pathResolved.getName().toLowerCase();
		final String targetBaseName = FileTools.getBaseName(targetName);
		// The filter skips the target itself and keeps siblings whose lower-cased base name equals
		// the target's full name or its base name; the extension test below narrows the result
		// further.
		File[] files = pathResolved.getParentFile().listFiles(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						String testName = name.toLowerCase();
						String testBaseName = FileTools.getBaseName(testName);
						if (testName.equals(targetName)) {
							return false;
						}
						return testBaseName.equals(targetName)
								|| testBaseName.equals(targetBaseName);
					}
				});
		// listFiles returns null when the parent folder cannot be listed.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			final File file = files[i];
			String ext = FileTools.getExtension(file).toLowerCase();
			// The extension is lower-cased to match the lower-cased suffix list, and each attached
			// file inherits this target's read-only flag.
			if (attachmentSuffixes.contains(ext)) {
				try {
					BatchFileTarget attached = new BatchFileTarget(getRun(),
							null, file);
					attached.setReadOnly(isReadOnly());
					attach(attached);
				} catch (BatchException e) {
				}
			}
		}
	}	
	
	/**
	 * Expands the attachments template and splits it at ";" into lower-cased suffixes; for
	 * example, an expansion of "XML;Txt" yields ["xml", "txt"]. An empty template or a null
	 * expansion gives null, and Arrays.asList returns a fixed-size list.
	 */
	protected List<String> createAttachmentSuffixes() throws BatchException {
		String attachmentsTemplate = getTemplate().getAttachmentsTemplate();
		try {
			if (StringTools.isEmpty(attachmentsTemplate)) {
				return null;
			}
			String attachments = expand(attachmentsTemplate);
			if (attachments == null) {
				return null;
			}
			return Arrays.asList(attachments.toLowerCase().split(";")); //$NON-NLS-1$
		} catch (EvaluationException e) {
			throw new BatchException("Can't expand attachments template '"
					+ attachmentsTemplate + "'", e);
		}
	}

	public IBatchTarget createTransferable(IBatchDestination destination)
			throws BatchException {
		return this;
	}

	@Override
	protected void customizeResolver(MapResolver mapResolver) {
		super.customizeResolver(mapResolver);
		// Exposes this target under the name "target" in addition to whatever the superclass puts
		// into the resolver.
		mapResolver.put("target", this);
	}

	public void delete() throws BatchException {
		if (mayBeDeleted()) {
			// If the file exists but cannot be removed, the node is kept: the state becomes
			// WARNING with a reason, and the method returns before super.delete, leaving parent
			// and attachments in place.
			if (!getPathResolved().delete()) {
				setState(BatchTargetState.WARNING);
				setReason(Msg.getString("BatchTarget.WarningCantDelete")); //$NON-NLS-1$
				return;
			}
		}
		super.delete();
		parent = null;
		// Attachments are deleted only after this node was removed; a missing file skips the file
		// deletion but still removes the node.
		for (IBatchTarget attachment : getAttachments()) {
			attachment.delete();
		}
	}

	public List<IBatchTarget> getAttachments() {
		if (attached == null) {
			return Collections.emptyList();
		}
		// Returns a copy, so callers can change the list without affecting this target's
		// attachments.
		return new ArrayList<IBatchTarget>(attached);
	}

	protected List<String> getAttachmentSuffixes() {
		// A BatchTarget parent always answers, so the own field is read only by the topmost
		// BatchTarget of a chain.
		if (getParent() instanceof BatchTarget) {
			return ((BatchTarget) getParent()).getAttachmentSuffixes();
		} else {
			return attachmentSuffixes;
		}
	}	
	
	public Object getDataElement(Object key) {
		return getDataElements().get(key);
	}

	protected Map getDataElements() {
		return dataElements;
	}

	public String getNextDestination() {
		// An explicit next destination wins. Otherwise null, INITIAL, OK and OK_WARNING give "ok",
		// and every other state gives "error", including UNCHANGED, WARNING, ERROR, UNKNOWN and
		// any state created elsewhere.
		if (this.nextDestination != null) {
			return nextDestination;
		}
		if (getState() == null) {
			return "ok";
		}
		if (getState() == BatchTargetState.INITIAL) {
			return "ok";
		}
		if (getState() == BatchTargetState.OK) {
			return "ok";
		}
		if (getState() == BatchTargetState.OK_WARNING) {
			return "ok";
		}
		return "error";
	}

	public IBatchNode getParent() {
		return parent;
	}

	@Override
	public String getPath() {
		String path = super.getPath();
		// Without an own path, the parent's path is used, which may itself come from further up.
		if (path == null) {
			if (getParent() != null) {
				path = getParent().getPath();
			}
		}
		return path;
	}

	@Override
	public String getPathSample() {
		final String path = getPath();
		return path == null ? "" : path;
	}

	public String getReason() {
		return reason;
	}

	public abstract File getSourceFile();

	public BatchTargetState getState() {
		return state;
	}

	public BatchSourceTemplate getTemplate() {
		// Falls back through BatchTarget parents and returns null if none of them has a template.
		if (template == null) {
			if (getParent() instanceof BatchTarget) {
				return ((BatchTarget) getParent()).getTemplate();
			}
		}
		return template;
	}

	protected void initAttachmentSuffixes() throws BatchException {
		attachmentSuffixes = createAttachmentSuffixes();
	}	
	
	public void initFromTemplate(BatchSourceTemplate template)
			throws BatchException {
		// The template must be stored before initAttachmentSuffixes, because
		// createAttachmentSuffixes reads it through getTemplate.
		this.template = template;
		initAttachmentSuffixes();
	}

	public void initTarget(IBatchTarget target) {
		// Copies every data element into the given target; values are shared rather than
		// duplicated, and equal keys in the target are overwritten.
		for (Iterator it = getDataElements().entrySet().iterator(); it
				.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			target.setDataElement(entry.getKey(), entry.getValue());
		}
	}

	public boolean isTarget() {
		return true;
	}

	public boolean isChecked() {
		return checked;
	}
	
	protected boolean mayBeDeleted() {
		return getPathResolved() != null && getPathResolved().exists();
	}

	public void refresh() {
		clearNodes();
	}


	public void setChecked(boolean checked) {
		// Fires ATTR_CHECKED on every call, even when the value does not change.
		this.checked = checked;
		triggerChanged(ATTR_CHECKED, null, null);
	}	

	/**
	 * Changes the current file to "theFile".
	 * 
	 * @param theFile
	 */
	public abstract void setCurrentFile(File theFile);
	
	public void setDataElement(Object key, Object value) {
		getDataElements().put(key, value);
	}

	public void setNextDestination(String nextDestination) {
		this.nextDestination = nextDestination;
	}

	public void setReason(String reason) {
		// Unlike setState, this fires no change event; an equal reason, including null to null, is
		// ignored.
		if (LangTools.equals(this.reason,reason)) {
			return;
		}
		this.reason = reason;
	}

	public final void setState(BatchTargetState state) {
		// Identity comparison suppresses the ATTR_STATE event when the same state is set again.
		if (this.state == state) {
			return;
		}
		this.state = state;
		triggerChanged(ATTR_STATE, null, null);
	}

	public final void setState(String name) {
		// Looks the state up by name in BatchTargetState.META; the result for an unknown name
		// depends on getItemOrDefault.
		setState((BatchTargetState) BatchTargetState.META
				.getItemOrDefault(name));
	}

}
