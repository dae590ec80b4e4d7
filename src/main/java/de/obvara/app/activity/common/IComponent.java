package de.obvara.app.activity.common;

/**
 * TODO
 */
public interface IComponent {

}
