// Part of the game server stand-ins (see GameServer).
package gameserver;

// SKELETON: to be written for issue 11
class RelayServer {
	static void start() {
	}
}
