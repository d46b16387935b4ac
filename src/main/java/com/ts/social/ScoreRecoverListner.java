package com.ts.social;

import org.xml.sax.Attributes;

/**
 * Gets the elements of a restored XML backup that the score services do not read themselves.
 */
public interface ScoreRecoverListner {
	/**
	 * Takes TiddaService1's ParseDataSet, not TiddaService's as INGames does.
	 */
	void xmlStartElement(TiddaService1.ParseDataSet data, String uri, String localName, String qName, Attributes attributes);

	void xmlEndElement(TiddaService1.ParseDataSet data, String uri, String localName, String qName);
}
