package de.obvara.directorysigner.xfile;

import java.util.ArrayList;
import java.util.List;

/**
 * One declaration of a container file (container.desc): a name pattern (with the wildcards "*"
 * and "?"), the element type it stands for, whether the element is required and whether it is
 * covered by the signature. The root declaration holds the declarations of the directory's
 * children as its components.
 */
public class XFile {

	private String name;

	/**
	 * The defaults match a "file" element without attributes: type any, not required, signed.
	 */
	private EnumType type = EnumType.ANY;

	private boolean required = false;

	private boolean signed = true;

	/**
	 * Kept in insertion order; getComponents returns a new array, so changing that array leaves
	 * this declaration untouched.
	 */
	private final List<XFile> components = new ArrayList<>();

	public void addComponent(XFile component) {
		components.add(component);
	}

	public XFile[] getComponents() {
		return components.toArray(new XFile[components.size()]);
	}

	public String getName() {
		return name;
	}

	public EnumType getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isSigned() {
		return signed;
	}

	/**
	 * True when the name is a pattern, that is it contains "*" or "?".
	 */
	public boolean isWildcard() {
		// A null name (no "name" attribute) is never a pattern.
		return name != null && (name.indexOf('*') >= 0 || name.indexOf('?') >= 0);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/**
	 * A null type stands for {@link EnumType#ANY}.
	 */
	public void setType(EnumType type) {
		this.type = type == null ? EnumType.ANY : type;
	}

	@Override
	public String toString() {
		// type is never null here, as setType maps null to ANY.
		return "XFile[" + name + "," + type.getId() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
