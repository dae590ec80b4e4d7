/*
 * Moves copied annotations through the clipboard by reference. registerObject stores the object
 * and advances a serial, javaToNative puts that serial on the clipboard as ASCII digits, and
 * nativeToJava hands back the stored object only while the clipboard's digits still equal the
 * current serial. registerObject must therefore come before the copy is placed, and a marker
 * placed before a later registration reads back as null.
 */
package com.rentatix.application.pdf.annotation.kernel;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * The clipboard transfer of annotations within the application: the annotations stay in memory
 * ({@link #registerObject(Object)}), the clipboard carries a marker.
 */
public class AnnotationTransfer extends ByteArrayTransfer {

	private static final AnnotationTransfer INSTANCE = new AnnotationTransfer();

	private static final String TYPE_NAME = "com.rentatix.annotations"; //$NON-NLS-1$

	/**
	 * SWT's registerType maps the name to a platform format id, computed once when the class
	 * loads.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);

	public static AnnotationTransfer getInstance() {
		return INSTANCE;
	}

	private Object object;

	/**
	 * Advanced by each registerObject; its decimal text is the clipboard marker.
	 */
	private long serial;

	protected AnnotationTransfer() {
		super();
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected void javaToNative(Object value, TransferData transferData) {
		byte[] marker = Long.toString(serial).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		super.javaToNative(marker, transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		Object marker = super.nativeToJava(transferData);
		if (!(marker instanceof byte[])) {
			return null;
		}
		String value = new String((byte[]) marker, java.nio.charset.StandardCharsets.US_ASCII);
		synchronized (this) {
			return Long.toString(serial).equals(value) ? object : null;
		}
	}

	/**
	 * Keeps the object (the copied annotations) for the next paste.
	 */
	public synchronized void registerObject(Object value) {
		object = value;
		serial++;
	}

	@Override
	protected boolean validate(Object value) {
		return value != null;
	}
}
