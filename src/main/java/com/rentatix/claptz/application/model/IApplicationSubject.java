package com.rentatix.claptz.application.model;

/**
 * Marks a view part that can be the subject of the application window: the part whose document
 * the window's commands (save, export, sign...) act on when it is active.
 *
 * @param <T>
 *            the processor type of the subject
 */
public interface IApplicationSubject<T> {

}
