// Part of the game server stand-in (see GameServer): the users service /users.svc/Rest/ (accounts, coins, referrals).
package gameserver;

// SKELETON: to be written for issue 3
class UsersService {
	static void register() {
	}
}
