package com.ts.social;

import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * Gets the data that TiddaNG receives for a game, element by element.
 */
public interface INGames {
	boolean messageReceived();

	boolean gameDataReceived(JSONObject message);

	/**
	 * data is TiddaService's parse state, unlike ScoreRecoverListner, which takes TiddaService1's.
	 */
	void xmlStartElement(TiddaService.ParseDataSet data, String uri, String localName, String qName, Attributes attributes);

	void xmlEndElement(TiddaService.ParseDataSet data, String uri, String localName, String qName);
}
