package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public interface IValueChangedListener {

}
