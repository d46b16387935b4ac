/*
 * Builds SOAP request envelopes for a multiplayer game service and parses the replies with SAX
 * handlers. Each request method escapes its string arguments with xmlEscape, or Base64-encodes
 * them, and writes the full envelope into the inherited xmldata field. The user and pass
 * credentials go into an AuthenticationHeader. The method then calls getData with a handler and
 * the SOAP operation name. List queries clear their list first, and their handler appends one
 * model object per record element, so a list holds only entries from the latest such call.
 * waitForData and getGameData share the static CurrentParsingMethod slot, so that only one
 * parseHandlerData at a time forwards elements to the static interfaceNPGame listener.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import net.iharder.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each instance keeps the results of its last calls in its public lists and in the inherited
 * status and error fields that the handlers write. The static fields are shared by every instance.
 */
public class TiddaNG extends TiddaService {

	/**
	 * Inserted into every envelope's AuthenticationHeader without xmlEscape, so it must not
	 * contain XML special characters; the same holds for pass.
	 */
	private String user = "USERNAME";
	private String pass = "PASSWORD";
	/**
	 * The parameters of the same names in sendData and Broadcast shadow these fields, so those
	 * methods neither read nor write them.
	 */
	public String data = "";
	public String pidfrom = "";

	/**
	 * Shared parse slot. 0 means free; otherwise it holds the nMethod of the parseHandlerData that
	 * is forwarding: 1 for waitForData and 2 for getGameData. Because it is static, every instance
	 * shares it.
	 */
	public static int CurrentParsingMethod = 0;
	/**
	 * Sent unescaped as the app or appid element by most calls. getRooms and getGameData take
	 * their own app argument, which shadows this field.
	 */
	public static String app = "APP_ID";
	/**
	 * Only the no-arg constructor reads it, so a change affects only objects built afterwards.
	 */
	public static String gameServer = "server.example";

	/**
	 * Receives start and end events from parseHandlerData while that handler holds the slot. When
	 * it is null those events are dropped, but status and error are still recorded.
	 */
	public static INGames interfaceNPGame = null;

	/**
	 * Each list is filled by its matching handler and cleared at the start of getRooms,
	 * getRoomGames, getGames and getPlayerList respectively.
	 */
	public List<room> listRooms = new ArrayList<room>();
	public List<roomGames> listRoomGames = new ArrayList<roomGames>();
	public List<game> listGames = new ArrayList<game>();
	public List<player> listPlayers = new ArrayList<player>();

	public TiddaNG() {
		super(gameServer, "/ng.asmx");
	}

	public TiddaNG(String server, String svc) {
		super(server, svc);
	}

	public void setServiceName(String serviceName) {
		// Overwrites the inherited service field for all later calls on this instance.
		service = serviceName;
	}

	/**
	 * Escapes the five XML special characters so a value cannot break the SOAP markup. For
	 * example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Null passes through and is concatenated
	 * as the text "null".
	 */
	private static String xmlEscape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// ## join
	public void join(String game, String pid, String name) {
		// Sends the game and app elements, where joinNG sends gid and appid. Any exception is
		// dropped without printing, as in joinNG, sendInvite, waitForData, getRooms, getGameData
		// and getRoomGames.
		try {
			game = xmlEscape(game);
			pid = xmlEscape(pid);
			name = xmlEscape(name);
			xmldata= "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"												
																+ user
																+ "</Username><Password>"
																+ pass
																+ "</Password></AuthenticationHeader></soap:Header><soap:Body><join xmlns=\"http://tempuri.org/\"><pid>"
																+ pid
																+ "</pid><game>"
																+ game
																+ "</game><name>"
																+ name
																+ "</name><app>"
																+ app
																+ "</app></join></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "join");
		} catch (Exception e) {
		}
	}

	// ## unjoin
	public void unjoin(String game, String pid) {
		try {
			game = xmlEscape(game);
			pid = xmlEscape(pid);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><unjoin xmlns=\"http://tempuri.org/\"><pid>"
					+ pid + "</pid><game>" + game + "</game><app>" + app
					+ "</app></unjoin></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "unjoin");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## send e-mail message (Base64 encoded)
	public void sendemailmsg(String emailid, String game, String msg) {
		try {
			emailid = xmlEscape(emailid);
			game = xmlEscape(game);
			// msg is Base64-encoded instead of escaped. The Base64 alphabet holds no XML special
			// characters, so the text can go into the msg element as is. getBytes uses the
			// platform default charset, so the receiver must decode with the same one. A null msg
			// throws NullPointerException here, which is caught and printed.
			String txt = Base64.encodeBytes(msg.getBytes());
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><sendemail xmlns=\"http://tempuri.org/\"><emailid>"
					+ emailid
					+ "</emailid><game>"
					+ game
					+ "</game><msg>"
					+ txt
					+ "</msg></sendemail></soap:Body></soap:Envelope>";
			// The SOAP operation is named sendemail, not after this method.
			getData(new parseHandlerMethodSucess(), "sendemail");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## joinNG
	public void joinNG(String game, String pid, String name) {
		try {
			game = xmlEscape(game);
			pid = xmlEscape(pid);
			name = xmlEscape(name);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><joinNG xmlns=\"http://tempuri.org/\"><pid>"
					+ pid
					+ "</pid><gid>"
					+ game
					+ "</gid><name>"
					+ name
					+ "</name><appid>"
					+ app
					+ "</appid></joinNG></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "joinNG");
		} catch (Exception e) {
		}
	}

	// ## unjoinNG
	public void unjoinNG(String game, String pid) {
		try {
			game = xmlEscape(game);
			pid = xmlEscape(pid);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><unjoinNG xmlns=\"http://tempuri.org/\"><pid>"
					+ pid
					+ "</pid><gid>"
					+ game
					+ "</gid><appid>"
					+ app
					+ "</appid></unjoinNG></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "unjoinNG");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## createGame
	public void createGame(String game, String pid, String player, String min, String max) {
		try {
			game = xmlEscape(game);
			pid = xmlEscape(pid);
			player = xmlEscape(player);
			min = xmlEscape(min);
			max = xmlEscape(max);
			// min and max are strings and go out as given after escaping; no numeric check is made
			// here. The player name goes into the plName element.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
																+ user
																+ "</Username><Password>"
																+ pass
																+ "</Password></AuthenticationHeader></soap:Header><soap:Body><createGame xmlns=\"http://tempuri.org/\"><min>"
																+ min
																+ "</min><max>"
																+ max
																+ "</max><pid>"
																+ pid
																+ "</pid><plName>"
																+ player
																+ "</plName><game>"
																+ game
																+ "</game><app>"
																+ app
																+ "</app></createGame></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "createGame");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## getGames
	public void getGames() {
		// Cleared before the request so that entries from an earlier call are not mixed in;
		// parseHandlerGetGames appends to it.
		listGames.clear();
		try {
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getGames xmlns=\"http://tempuri.org/\"><app>"
					+ app + "</app></getGames></soap:Body></soap:Envelope>";
			getData(new parseHandlerGetGames(), "getGames");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## getPlayerList
	public void getPlayerList(String game) {
		// Cleared before the request; parseGetPlayerList appends one player per pl element.
		listPlayers.clear();
		try {
			game = xmlEscape(game);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getPlayers xmlns=\"http://tempuri.org/\"><game>"
					+ game
					+ "</game><app>"
					+ app
					+ "</app></getPlayers></soap:Body></soap:Envelope>";
			getData(new parseGetPlayerList(), "getPlayers");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## send data
	public void sendData(String game, String pidfrom, String pidto, String data) {
		try {
			// The caller's angle brackets become #ld; and #gd; before XML escaping. The receiver
			// must reverse this. For example, "a<b" is sent as "a#ld;b". Any '&' is still escaped
			// as &amp;.
			String newdata = xmlEscape(data.replaceAll("<", "#ld;").replaceAll(">", "#gd;"));
			game = xmlEscape(game);
			pidfrom = xmlEscape(pidfrom);
			pidto = xmlEscape(pidto);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><senddata xmlns=\"http://tempuri.org/\"><app>"
					+ app
					+ "</app><game>"
					+ game
					+ "</game><pidfrom>"
					+ pidfrom
					+ "</pidfrom><pidto>"
					+ pidto
					+ "</pidto><data>"
					+ newdata + "</data></senddata></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "senddata");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## send data to everyone
	public void Broadcast(String game, String pidfrom, String data, int np) {
		try {
			// Uses the same bracket substitution as sendData, so the receiver reverses #ld; and
			// #gd; the same way. A null data throws inside replaceAll and the exception is
			// printed. np is an int and needs no escaping.
			String newdata = xmlEscape(data.replaceAll("<", "#ld;").replaceAll(">", "#gd;"));
			game = xmlEscape(game);
			pidfrom = xmlEscape(pidfrom);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><broadcast xmlns=\"http://tempuri.org/\"><game>"
					+ game
					+ "</game><pidfrom>"
					+ pidfrom
					+ "</pidfrom><data>"
					+ newdata
					+ "</data><app>"
					+ app
					+ "</app><np>"
					+ np + "</np></broadcast></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "broadcast");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## send turn data
	public void myTurnDataSend(String game, String pidfrom, String pidto, String data) {
		try {
			game = xmlEscape(game);
			pidfrom = xmlEscape(pidfrom);
			pidto = xmlEscape(pidto);
			// Unlike sendData and Broadcast, brackets here are only XML-escaped. For example,
			// "a<b" goes out as a&lt;b and reads back as a<b after XML parsing.
			data = xmlEscape(data);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><myTurnDataSend xmlns=\"http://tempuri.org/\"><game>"
					+ game
					+ "</game><pidfrom>"
					+ pidfrom
					+ "</pidfrom><pidto>"
					+ pidto
					+ "</pidto><data>"
					+ data
					+ "</data><app>"
					+ app
					+ "</app></myTurnDataSend></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "myTurnDataSend");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ## send invite
	public void sendInvite(String game, String pidfrom, String pidto, String data) {
		try {
			game = xmlEscape(game);
			pidfrom = xmlEscape(pidfrom);
			pidto = xmlEscape(pidto);
			// Escaped the same way as myTurnDataSend, with no #ld; substitution.
			data = xmlEscape(data);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><sendInvite xmlns=\"http://tempuri.org/\"><game>"
					+ game
					+ "</game><pidfrom>"
					+ pidfrom
					+ "</pidfrom><pidto>"
					+ pidto
					+ "</pidto><data>"
					+ data
					+ "</data><app>"
					+ app
					+ "</app></sendInvite></soap:Body></soap:Envelope>";
			getData(new parseHandlerMethodSucess(), "sendInvite");
		} catch (Exception e) {
		}
	}

	// ## wait for data
	public void waitForData(String game, String pid) {
		try {
			game = xmlEscape(game);
			pid = xmlEscape(pid);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><waitfordata xmlns=\"http://tempuri.org/\"><app>"
					+ app
					+ "</app><game>"
					+ game
					+ "</game><pid>"
					+ pid
					+ "</pid></waitfordata></soap:Body></soap:Envelope>";
			// nMethod 1 identifies this handler as the waitForData parse in the shared
			// CurrentParsingMethod slot.
			parseHandlerData d = new parseHandlerData();
			d.nMethod = 1;
			getData(d, "waitfordata");
			// a parse that stopped before its Envelope closed still holds the slot
			if (d.bOwner)
				CurrentParsingMethod = 0;
		} catch (Exception e) {
		}
	}

	// ## getRooms
	public void getRooms(String app) {
		// Here app is the escaped argument, which shadows the static app field.
		listRooms.clear();
		try {
			app = xmlEscape(app);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
																+ user
																+ "</Username><Password>"
																+ pass
																+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getRooms xmlns=\"http://tempuri.org/\"><app>"
																+ app
																+ "</app></getRooms></soap:Body></soap:Envelope>";
			getData(new parseHandlerRooms(), "getRooms");
		} catch (Exception e) {
		}
	}

	// ## getGameData
	public void getGameData(String app, String gametype) {
		try {
			// No result list is filled; the reply reaches only interfaceNPGame, when this handler
			// holds the slot, and the status and error fields.
			app = xmlEscape(app);
			gametype = xmlEscape(gametype);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getGameData xmlns=\"http://tempuri.org/\"><appid>"
					+ app
					+ "</appid><gid>"
					+ gametype
					+ "</gid></getGameData></soap:Body></soap:Envelope>";
			parseHandlerData d = new parseHandlerData();
			// nMethod 2 identifies this handler as the getGameData parse in the shared slot.
			d.nMethod = 2;
			getData(d, "getGameData");
			// a parse that stopped before its Envelope closed still holds the slot
			if (d.bOwner)
				CurrentParsingMethod = 0;
		} catch (Exception e) {
		}
	}

	// ## getRoomGames
	public void getRoomGames(String room) {
		// The rid element carries the room argument; parseHandlerRoomGames appends one roomGames
		// per game element.
		listRoomGames.clear();
		try {
			room = xmlEscape(room);
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>"
					+ user
					+ "</Username><Password>"
					+ pass
					+ "</Password></AuthenticationHeader></soap:Header><soap:Body><getRoomGames  xmlns=\"http://tempuri.org/\"><rid>"
					+ room
					+ "</rid></getRoomGames></soap:Body></soap:Envelope>";
			getData(new parseHandlerRoomGames(), "getRoomGames");
		} catch (Exception e) {
		}
	}

	// ## Sax Parsing
	class parseHandlerRoomGames extends parseHandlerMethodSucess {

		/**
		 * The record being filled. It is created at each game start tag and appended at that tag's
		 * end.
		 */
		roomGames currentRoomGame;

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Clearing the extracted text at each of these start tags means the text read at the
			// matching end tag holds only that element's content. For example, name followed by
			// pls yields two separate values.
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("game") || localName.equals("name")
					|| localName.equals("gid") || localName.equals("joinlimit")
					|| localName.equals("pls") || localName.equals("act")) {
				parseDataSet.resetsllExtractedString();
			}

			if (localName.equals("game")) {
				currentRoomGame = new TiddaNG.roomGames();
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			// Child values are stored as text; pls, act and joinlimit are not converted to
			// numbers. status, error and any other tag fall through to the base handler.
			if (localName.equals("game")) {
				// Add to list
				listRoomGames.add(currentRoomGame);
			} else if (localName.equals("name")) {
				currentRoomGame.name = parseDataSet.getsllExtractedString();
			} else if (localName.equals("pls")) {
				currentRoomGame.players = parseDataSet
						.getsllExtractedString();
			} else if (localName.equals("act")) {
				currentRoomGame.lastActivity = parseDataSet.getsllExtractedString();
			} else if (localName.equals("gid")) {
				currentRoomGame.gid = parseDataSet.getsllExtractedString();
			} else if (localName.equals("joinlimit")) {
				currentRoomGame.limit = parseDataSet.getsllExtractedString();
			} else {
				super.endElement(namespaceURI, localName, qName);
			}
		}
	}

	// ## Sax Parsing
	class parseHandlerRooms extends parseHandlerMethodSucess {

		/**
		 * The room being filled. It is created at each room start tag and appended at that tag's
		 * end.
		 */
		room currentRoom;

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Same clearing rule as parseHandlerRoomGames, applied to the room record tags.
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("room") || localName.equals("name")
					|| localName.equals("rid") || localName.equals("joinlimit")
					|| localName.equals("pl")) {
				parseDataSet.resetsllExtractedString();
			}

			if (localName.equals("room")) {
				currentRoom = new TiddaNG.room();
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			if (localName.equals("room")) {
				listRooms.add(currentRoom);
			} else if (localName.equals("name")) {
				currentRoom.name = parseDataSet.getsllExtractedString();
			} else if (localName.equals("pl")) {
				// The pl text goes into tables; a room with no pl element keeps the default "0".
				currentRoom.tables = parseDataSet.getsllExtractedString();
			} else if (localName.equals("rid")) {
				currentRoom.rid = parseDataSet.getsllExtractedString();
			} else if (localName.equals("joinlimit")) {
				currentRoom.limit = parseDataSet.getsllExtractedString();
			} else {
				super.endElement(namespaceURI, localName, qName);
			}
		}
	}

	// ## Sax Parsing
	class parseHandlerGetGames extends parseHandlerMethodSucess {

		/**
		 * The game being filled. It is created at each g start tag and appended at that tag's end.
		 */
		game currentGame;

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// The g record tag itself does not clear the text; gs does, along with n, id and p.
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("gs") || localName.equals("n")
					|| localName.equals("id") || localName.equals("p")) {
				parseDataSet.resetsllExtractedString();
			}

			if (localName.equals("g")) {
				currentGame = new TiddaNG.game();
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			if (localName.equals("g")) {
				listGames.add(currentGame);
			} else if (localName.equals("n")) {
				currentGame.name = parseDataSet.getsllExtractedString();
			} else if (localName.equals("id")) {
				currentGame.gameid = parseDataSet.getsllExtractedString();
			} else if (localName.equals("p")) {
				// Integer.parseInt throws NumberFormatException for empty or non-numeric p text,
				// which ends the parse.
				currentGame.players = Integer.parseInt(parseDataSet
						.getsllExtractedString());
			} else {
				super.endElement(namespaceURI, localName, qName);
			}
		}
	}

	// ## Sax Parsing
	// Only the handler whose nMethod matches CurrentParsingMethod forwards
	// elements to interfaceNPGame until its Envelope is closed.
	class parseHandlerData extends parseHandlerMethodSucess {

		game currentGame;
		/**
		 * Must be non-zero, since 0 marks the slot as free. The callers set 1 or 2.
		 */
		public int nMethod = 0;
		/**
		 * False when another handler held the slot as this one's Envelope opened. It is set back
		 * to true when that Envelope closes.
		 */
		boolean bToken = true;
		// true while this handler holds the slot
		boolean bOwner = false;

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// These tags only clear the text and return, so their start events never reach
			// interfaceNPGame, even for the owner.
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("gs") || localName.equals("n")
					|| localName.equals("data")) {
				parseDataSet.resetsllExtractedString();
				return;
			}

			if (localName.equals("g")) {
				currentGame = new TiddaNG.game();
			}
			else if (localName.compareToIgnoreCase("Envelope") == 0) {
				if (CurrentParsingMethod == 0) {
				   if (bToken) {
					  CurrentParsingMethod = nMethod;
					  bOwner = true;
				   }
				   else {
					  // The slot is free but bToken is false, so this Envelope start is not
					  // forwarded and the slot stays free.
					  return;
				   }
				}
				else {
					bToken = false;
				}
			}
			// Every other start tag, including the claiming Envelope, is forwarded only while this
			// handler owns the slot.
			if (CurrentParsingMethod == nMethod && bToken) {
				if (interfaceNPGame!=null) interfaceNPGame.xmlStartElement(parseDataSet,namespaceURI,localName,qName,atts);
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// status and error are recorded on the outer object by every handler, owner or not.
			if (localName.equals("status")) {
				TiddaNG.this.status = parseDataSet.getsllExtractedString();
			} else if (localName.equals("error")) {
				TiddaNG.this.error = parseDataSet.getsllExtractedString();
			} else if (CurrentParsingMethod == nMethod && bToken) {
				// The g and data end tags are swallowed, and n goes into currentGame.name. gs and
				// all other end tags, including Envelope, go to interfaceNPGame.
				if (localName.equals("g")) {
					//Do nothing...
				} else if (localName.equals("n")) {
					currentGame.name = parseDataSet.getsllExtractedString();
				} else if (localName.equals("data")) {
					//Do nothing...
				} else {
					if (interfaceNPGame!=null) interfaceNPGame.xmlEndElement(parseDataSet,namespaceURI,localName,qName);
				}
				
				// Releasing at the Envelope end frees the slot for the next claimant. Clearing
				// bOwner tells the caller that no cleanup is needed.
				if (localName.compareToIgnoreCase("Envelope") == 0) {
					CurrentParsingMethod = 0;
					bOwner = false;
				}
			} else if (localName.compareToIgnoreCase("Envelope") == 0) {
				// A handler that was locked out becomes eligible again once its own Envelope
				// closes.
				bToken = true;				
			}
		}
	}

	// ## Sax Parsing
	class parseGetPlayerList extends parseHandlerMethodSucess {

		/**
		 * The player being filled. It is created at each pl start tag and appended at that tag's
		 * end.
		 */
		player currentPLayer;

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("status") || localName.equals("error")
					|| localName.equals("pls") || localName.equals("name")
					|| localName.equals("pid")) {
				parseDataSet.resetsllExtractedString();
			}

			// Unlike the other handlers, this one also passes every start tag to the base handler,
			// after any clearing.
			super.startElement(namespaceURI, localName, qName, atts);
			if (localName.equals("pl")) {
				currentPLayer = new TiddaNG.player();
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {

			if (localName.equals("pl")) {
				listPlayers.add(currentPLayer);
			} else if (localName.equals("name")) {
				currentPLayer.name = parseDataSet.getsllExtractedString();
			} else if (localName.equals("pid")) {
				currentPLayer.pid = parseDataSet.getsllExtractedString();
			} else {
				super.endElement(namespaceURI, localName, qName);
			}
		}
	}

	// Classes
	public class room {
		public String name;
		/**
		 * Keeps "0" when a room reply has no pl element; otherwise it is set from the pl text.
		 */
		public String tables = "0";
		public String rid;
		public String limit;
	}

	/**
	 * An inner, non-static class, so each instance is tied to an outer TiddaNG; the handlers
	 * create instances through their enclosing object. players stays 0 unless a p element is
	 * parsed.
	 */
	public class game {
		public String name;
		public int players;
		public String gameid;
	}

	/**
	 * Filled from the name and pid elements of each pl record.
	 */
	public class player {
		public String name;
		public String pid;
	}

	/**
	 * players and lastActivity keep "0" and the empty string when the reply lacks pls or act;
	 * every value is kept as text.
	 */
	public class roomGames {
		public String name;
		public String players = "0";
		public String lastActivity = "";
		public String gid;
		public String limit;
	}

}
