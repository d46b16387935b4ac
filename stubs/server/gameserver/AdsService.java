// Part of the game server stand-in (see GameServer): the ad lists and cross-promotion of /users.svc/Rest/.
package gameserver;

// SKELETON: to be written for issue 9
class AdsService {
	static void register() {
	}
}
