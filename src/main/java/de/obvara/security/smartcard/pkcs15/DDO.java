/*
 * Decodes the three optional paths once, at creation, into fields, while the oid is read on demand
 * from child 0. odfPath is recognised by position, at child 1 when that child is a SEQUENCE. The
 * other two paths are found by their context tags. toString prints children 1 to 3 by position
 * rather than the decoded fields.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * <pre>
 * DDO ::= SEQUENCE {
 *     oid           OBJECT IDENTIFIER,
 *     odfPath       Path OPTIONAL,
 *     tokenInfoPath [0] Path OPTIONAL,
 *     unusedPath    [1] Path OPTIONAL
 * }
 * </pre>
 */
@SuppressWarnings("serial")
public class DDO extends ASN1Based {

	static class Factory extends ASN1Based.Factory<DDO> {
	}

	public static final DDO.Factory FACTORY = new DDO.Factory();

	public String getOid() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	private Path odfPath;
	private Path tokenInfoPath;
	private Path unusedPath;

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// The size check guards access to child 1. With only the oid present, odfPath stays null.
		if (getValueHolder().size() > 1) {
			ASN1ValueHolder item = getValueHolder().getChild(1);
			// The SEQUENCE check lets a tagged path at position 1, as happens when odfPath is
			// omitted, go unread as odfPath.
			if (ASN1Tools.isASN1Sequence(item)) {
				odfPath = (Path) Path.FACTORY.create(item);
			}
		}
		// tokenInfoPath is the content of tag [0], and unusedPath below is the content of tag [1].
		ASN1ValueHolder item = getValueHolder().getNextTaggedGetChild(0, 0, false);
		if (item != null) {
			tokenInfoPath = (Path) Path.FACTORY.create(item);
		}
		item = getValueHolder().getNextTaggedGetChild(0, 1, false);
		if (item != null) {
			unusedPath = (Path) Path.FACTORY.create(item);
		}
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("oid", getOid(), null);
		// Positional printing: the label shown for each child matches the schema only when all
		// optional elements are present.
		pp.appendMember("odfPath", getValueHolder().getChild(1), null);
		pp.appendMember("tokenInfoPath", getValueHolder().getChild(2), null);
		pp.appendMember("unusedPath", getValueHolder().getChild(3), null);
	}

}
