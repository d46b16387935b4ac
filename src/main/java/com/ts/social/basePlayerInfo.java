package com.ts.social;

/**
 * A player at a game's table.
 */
public class basePlayerInfo {
	/**
	 * Both fields start empty, never null, until set.
	 */
	public String pid = "";
	public String name = "";
}
