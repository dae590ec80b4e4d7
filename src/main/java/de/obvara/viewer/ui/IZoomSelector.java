package de.obvara.viewer.ui;

/**
 * TODO
 */
public interface IZoomSelector {

}
