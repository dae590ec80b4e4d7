/*
 * Adapts a PDFBox AccessPermission to the program's permission interface, with each may-method
 * reading one PDFBox flag.
 */
package de.obvara.pdf.crypt;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

/**
 * The access permissions PDFBox read for an opened document.
 */
public class AccessPermissions implements IAccessPermissions {

	private final AccessPermission permission;

	public AccessPermissions(AccessPermission permission) {
		// Null becomes PDFBox's owner permission, which grants every right, so later calls never
		// see null.
		this.permission = permission == null ? AccessPermission.getOwnerAccessPermission() : permission;
	}

	@Override
	public boolean mayAssemble() {
		return permission.canAssembleDocument();
	}

	@Override
	public boolean mayCopy() {
		// Maps to content extraction, while mayExtract reads the accessibility-extraction flag.
		return permission.canExtractContent();
	}

	@Override
	public boolean mayExtract() {
		return permission.canExtractForAccessibility();
	}

	@Override
	public boolean mayFillForm() {
		return permission.canFillInForm();
	}

	@Override
	public boolean mayModify() {
		return permission.canModify();
	}

	@Override
	public boolean mayModifyAnnotation() {
		return permission.canModifyAnnotations();
	}

	@Override
	public boolean mayPrint() {
		return permission.canPrint();
	}

	@Override
	public boolean mayPrintHighQuality() {
		return permission.canPrintFaithful();
	}
}
