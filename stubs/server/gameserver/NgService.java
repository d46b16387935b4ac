// Part of the game server stand-in (see GameServer): TiddaNG's /ng.asmx.
package gameserver;

// SKELETON: to be written for issue 7
class NgService {
	static void register() {
	}
}
