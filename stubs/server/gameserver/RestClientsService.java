// Part of the game server stand-in (see GameServer): Family.svc, collaboration.svc, SMSMessage.svc and Shopping.svc.
package gameserver;

// SKELETON: to be written for issue 12
class RestClientsService {
	static void register() {
	}
}
