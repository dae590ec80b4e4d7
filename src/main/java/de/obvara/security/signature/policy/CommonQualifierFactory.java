/*
 * Base qualifier factory that tags itself with its OID and optional name, the tags that
 * PolicyTools.createQualifier searches for.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.TagTools;

public abstract class CommonQualifierFactory<T extends IQualifier> extends
		CommonInstantiatingFactory<T> {

	public static final String TAG_OID = "oid";

	public static final String TAG_NAME = "name";

	public CommonQualifierFactory() {
		super();
		addTags();
	}

	/**
	 * Called during construction, before subclass fields are set, so overrides of getOID and
	 * getName cannot use them. Null or empty values add no tag.
	 */
	protected void addTags() {
		String oid = getOID();
		if (!StringTools.isEmpty(oid)) {
			TagTools.addTag(this, TAG_OID, oid);
		}
		String name = getName();
		if (!StringTools.isEmpty(name)) {
			TagTools.addTag(this, TAG_NAME, name);
		}
	}

	abstract protected String getOID();

	protected String getName() {
		return null;
	}

}
