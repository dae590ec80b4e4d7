package com.rentatix.claptz.application.model;

import de.obvara.processor.model.IProcessor;

/**
 * Marks a view part that can be the subject of the application window: the part whose document
 * the window's commands (save, export, sign...) act on when it is active. A subject is a
 * processor (the viewer of a document).
 *
 * @param <T>
 *            the processor type of the subject
 */
@SuppressWarnings("rawtypes")
public interface IApplicationSubject<T> extends IProcessor {

}
