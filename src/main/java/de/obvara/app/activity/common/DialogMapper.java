package de.obvara.app.activity.common;

/**
 * TODO
 */
public class DialogMapper {

}
