package com.rentatix.claptz.application.ui;

/**
 * Places a view part in a tile at a side of the window ("N", "S", "W", "E") or in the center
 * ("C").
 */
public class TileLayoutInfo implements ILayoutInfo {

	public static final TileLayoutInfo CENTER = new TileLayoutInfo("C"); //$NON-NLS-1$

	private final String position;

	public TileLayoutInfo(String position) {
		// A null position falls back to the center; any other is upper-cased, so "w" and "W" name
		// the same tile.
		this.position = position == null ? "C" : position.toUpperCase(); //$NON-NLS-1$
	}

	@Override
	public String getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "tile " + position; //$NON-NLS-1$
	}

}
