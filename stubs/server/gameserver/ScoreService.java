// Part of the game server stand-in (see GameServer): the score services (Score.svc, gameservice.asmx, contactservice.asmx keyValue).
package gameserver;

// SKELETON: to be written for issue 8
class ScoreService {
	static void register() {
	}
}
