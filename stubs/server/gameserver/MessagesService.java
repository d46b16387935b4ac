// Part of the game server stand-in (see GameServer): the message board service.
package gameserver;

// SKELETON: to be written for issue 4
class MessagesService {
	static void register() {
	}
}
