package com.rentatix.claptz.common.ui.swt;

/**
 * TODO
 */
public class SWTComponent implements de.obvara.app.activity.common.IComponent {

}
