package com.ts.social;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the table that the game plays at: its id, the players and those waiting to join,
 * and the last chat message.
 */
public class gameBaseData {
	public String gameid = "";
	public String message = "";
	/**
	 * Both lists start empty and non-null; players and waiters are kept apart.
	 */
	public List<basePlayerInfo> listPlayers = new ArrayList<basePlayerInfo>();
	public List<basePlayerInfo> listWaiting = new ArrayList<basePlayerInfo>();
}
