// Part of the game server stand-in (see GameServer): /usage.asmx and gameservice.asmx getSettings.
package gameserver;

// SKELETON: to be written for issue 10
class UsageService {
	static void register() {
	}
}
