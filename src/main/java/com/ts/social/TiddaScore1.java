/*
 * Wraps a SOAP score service. Each public request method writes a complete envelope into the
 * inherited xmldata field, then calls getData with an operation name and a SAX handler that fits
 * that operation's reply. The inner handlers write what they read into this object's public fields
 * (rank, score, devid, currentScore, listScore) and into the inherited status and error, so
 * callers read results from those fields once a request returns. String arguments go through
 * escapeXml before they are placed in element text, except in backupData and getBackedData, which
 * Base64-encode everything but the backup payload. parseRestoreData runs the backup handler over a
 * string the caller already holds, and elements it does not track go to the optional listner.
 */
package com.ts.social;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.iharder.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TiddaScore1 extends TiddaService1 {

	public TiddaScore1 () {
		// The base constructor receives the service host and the .asmx path; setServiceName can
		// later replace the inherited service field.
		super ("gameservice.example", "/gameservice.asmx");
	}
	
	public void setServiceName (String name) {
		// Only the inherited service field changes; the credentials and the envelopes built by the
		// request methods stay as they are.
		this.service = name;
	}
		
	public void setPID (String devID, String game, String pid) {
		try {
			// The three arguments are escaped, but the credentials are inserted as they stand. For
			// a null argument escapeXml returns null, and string concatenation then writes the
			// four letters null into the element.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>"+userName+"</Username>" +
					"<Password>"+Password+"</Password>" +
					"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<setPid xmlns=\"http://tempuri.org/\">" +
					"<devID>"+escapeXml (devID)+"</devID>" +
					"<game>"+escapeXml (game)+"</game>" +
					"<pid>"+escapeXml (pid)+"</pid>" +
					"</setPid>" +
					"</soap:Body>" +
					"</soap:Envelope>";

			// Any exception thrown while building or sending is caught below and dropped, so
			// nothing is thrown to the caller from here.
			getData (new parseHandlerMethodSucess (), "setPid");
		}
		catch (Exception e) {

		}
	}
	
	public void getMyRank (String devID, String gameName, int asc, String pid) {
		try {
			// The asc int is written in decimal, so 1 gives <asc>1</asc>, and the pid argument
			// travels in the element named report.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			  	"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
			  	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
			  	"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			  	"<soap:Header>" +
			  	"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
			  	"<Username xsi:type=\"xsd:string\">"+ userName + "</Username>" +
			  	"<Password xsi:type=\"xsd:string\">"+ Password + "</Password>" +
			  	"</AuthenticationHeader>" +
			  	"</soap:Header>" +
			  	"<soap:Body>" +
			  	"<getRank1 xmlns=\"http://tempuri.org/\"><devID xsi:type=\"xsd:string\">" +
			  	escapeXml (devID)+
			  	"</devID><game xsi:type=\"xsd:string\">" +
			  	escapeXml (gameName) +"</game>" +
			  	"<asc xsi:type=\"xsd:int\">" +
			  	asc +"</asc>" +
			  	"<report xsi:type=\"xsd:string\">" +
			  	escapeXml (pid)+"</report>" +
			  	"</getRank1>" +
			  	"</soap:Body>" +
			  	"</soap:Envelope>";
			
			// parseHandlerMyRank puts the rank text into the rank field, and any status or error
			// text into the inherited fields.
			getData (new parseHandlerMyRank (),"getRank1");
		}
		catch (Exception e) {
		}

	}
	
	// Update score
	public void updateScore (String devID, String game, String name, float score,
							 String city, String country) {

		try {
			// The float is turned into text by Float.toString: 250.5f gives 250.5, while 12345678f
			// gives 1.2345678E7, so large scores reach the service in exponent form.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				  "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				  "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
				  "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				  "<soap:Header>" +
				  "<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
				  "<Username xsi:type=\"xsd:string\">" +
				   userName + "</Username>" +
				  "<Password xsi:type=\"xsd:string\">" +
				   Password + "</Password>" +
				  "</AuthenticationHeader>" +
				  "</soap:Header>" +
				  "<soap:Body>" +
				  "<updateScoreDevid xmlns=\"http://tempuri.org/\">" +
				  "<devID xsi:type=\"xsd:string\">" +
				   escapeXml (devID) +"</devID>" +
				  "<player xsi:type=\"xsd:string\">" +
				   escapeXml (name) +"</player><game xsi:type=\"xsd:string\">" +
				   escapeXml (game) +"</game>" +
				  "<score xsi:type=\"float\">" +
				   score +"</score>" +
				  "<city xsi:type=\"xsd:string\">"+escapeXml (city)+"</city>"+
				  "<country xsi:type=\"xsd:string\">"+escapeXml (country)+"</country>"+
				  "</updateScoreDevid>" +
				  "</soap:Body>" +
				  "</soap:Envelope>";

			// Replies go through the same handler as setPID, and exceptions are swallowed in the
			// same way.
			getData (new parseHandlerMethodSucess (), "updateScoreDevid");
		}
		catch (Exception e) {

		}
	}

	public void backupData (String devID, String game, String name, String score,
							String city, String country, String data) {

		// Angle brackets in the payload become #ld; and #gd; before escapeXml runs, so escapeXml
		// is left with only ampersands to change: "<a>&" ends up as "#ld;a#gd;&amp;".
		String _data = data.replaceAll ("<", "#ld;").replaceAll (">", "#gd;");
		// These lines run before the try block, so a null argument throws NullPointerException out
		// of the method instead of being swallowed. getBytes uses the platform default charset, so
		// the encoded bytes of non-ASCII text depend on it.
		String enUser = Base64.encodeBytes (userName.getBytes ());
		String enPass = Base64.encodeBytes (Password.getBytes ());
		String enDevId = Base64.encodeBytes (devID.getBytes ());
		String enGame = Base64.encodeBytes (game.getBytes ());
		// Here score is a String, unlike the float taken by updateScore, so it is encoded exactly
		// as the caller gave it.
		String enScore = Base64.encodeBytes (score.getBytes ());
		String enName = Base64.encodeBytes (name.getBytes ());
		String enCity = Base64.encodeBytes (city.getBytes ());
		String enCountry = Base64.encodeBytes (country.getBytes ());

		try {
			// Base64 output contains only letters, digits, plus, slash and equals, so the encoded
			// values need no XML escaping; in this request even the header credentials are
			// encoded.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
				"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<soap:Header>" +
				"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
				"<Username>"+ enUser +"</Username>" +
				"<Password>"+ enPass +"</Password>" +
				"</AuthenticationHeader>" +
				"</soap:Header>" +
				"<soap:Body>" +
				"<backupData xmlns=\"http://tempuri.org/\">" +
				"<devID>"+enDevId+"</devID>" +
				"<player>"+enName+"</player>" +
				"<game>"+enGame+"</game>" +
				"<score>"+enScore+"</score>" +
				"<city>"+enCity+"</city>" +
				"<country>"+enCountry+"</country>" +
				"<data>"+escapeXml (_data)+"</data>" +
				"</backupData>" +
				"</soap:Body>" +
				"</soap:Envelope>";

			getData (new parseHandlerMethodSucess (), "backupData");
		}
		catch (Exception e) {

		}
	}

	public void getTopScorer (String name, int count, int asc, String report) {
		try {
			// count and asc are written as decimal integers; name and report are escaped text.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				  "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				  "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
				  "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				  "<soap:Header>" +
				  "<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
				  "<Username xsi:type=\"xsd:string\">"+userName+"</Username>" +
				  "<Password xsi:type=\"xsd:string\">"+Password+"</Password>" +
				  "</AuthenticationHeader>" +
				  "</soap:Header>" +
				  "<soap:Body>" +
				  "<getTopScorer1 xmlns=\"http://tempuri.org/\">" +
				  "<name xsi:type=\"xsd:string\">"+escapeXml (name)+"</name>" +
				  "<count xsi:type=\"xsd:int\">"+count+"</count>" +
				  "<asc xsi:type=\"xsd:int\">"+asc+"</asc>" +
				  "<report xsi:type=\"xsd:string\">"+escapeXml (report)+"</report>" +
				  "</getTopScorer1>" +
				  "</soap:Body>" +
				  "</soap:Envelope>";

			// parseHandlerTopScore adds one score object to listScore for each plscore element in
			// the reply.
			getData (new parseHandlerTopScore (), "getTopScorer1");
		}
		catch (Exception e) {

		}
	}

	// Get top scores based on deviceid
	public void getTopScorerAhead (String game, int count, int include, String devID) {
		try {
			// The game argument goes in the element named name and include in the element named
			// asc, the same element layout that getTopScorer uses, with a devid element added.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username xsi:type=\"xsd:string\">"+userName+"</Username>" +
					"<Password xsi:type=\"xsd:string\">"+Password+"</Password>" +
					"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getTopScorerAhead xmlns=\"http://tempuri.org/\">" +
					"<name xsi:type=\"xsd:string\">"+escapeXml (game)+"</name>" +
					"<count xsi:type=\"xsd:int\">"+count+"</count>" +
					"<asc xsi:type=\"xsd:int\">"+include+"</asc>" +
					"<devid xsi:type=\"xsd:string\">"+escapeXml (devID)+"</devid>" +
					"</getTopScorerAhead>" +
					"</soap:Body>" +
					"</soap:Envelope>";

			// Replies use parseHandlerTopScore, so entries land in the same listScore that
			// getTopScorer fills.
			getData (new parseHandlerTopScore (), "getTopScorerAhead");
		}
		catch (Exception e) {

		}
	}

	// recover score based on passwd
	public void recoverScore (String game, String devID, String passwd) {
		try {
			// All three arguments are escaped. The password is sent in the body, while the service
			// credentials go in the header.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username xsi:type=\"xsd:string\">"+userName+"</Username>" +
					"<Password xsi:type=\"xsd:string\">"+Password+"</Password>" +
					"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getScore xmlns=\"http://tempuri.org/\">" +
					"<game xsi:type=\"xsd:string\">"+escapeXml (game)+"</game>" +
					"<devID xsi:type=\"xsd:int\">"+escapeXml (devID)+"</devID>" +
					"<passwd xsi:type=\"xsd:string\">"+escapeXml (passwd)+"</passwd>" +
					"</getScore>" +
					"</soap:Body>" +
					"</soap:Envelope>";

			// parseHandlerScoreRecover stores the scr text in score and the devid text in devid.
			getData (new parseHandlerScoreRecover (), "getScore");
		}
		catch (Exception e) {
		}
	}

	public void getBackedData (String game, String devID) {

		// As in backupData, the encoding happens outside the try, so a null game or devID throws
		// NullPointerException to the caller. devID is sent in the element named pid.
		String enUser = Base64.encodeBytes (userName.getBytes ());
		String enPass = Base64.encodeBytes (Password.getBytes ());
		String enGame = Base64.encodeBytes (game.getBytes ());
		String enPid = Base64.encodeBytes (devID.getBytes ());

		try {
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>"+enUser+"</Username>" +
					"<Password>"+enPass+"</Password>" +
					"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getBackedupData xmlns=\"http://tempuri.org/\">" +
					"<game>"+enGame+"</game>" +
					"<pid>"+enPid+"</pid>" +
					"</getBackedupData>" +
					"</soap:Body>" +
					"</soap:Envelope>";

			// parseHandlerBackupRecover keeps status and error itself and hands every other end
			// tag to listner when one is set.
			getData (new parseHandlerBackupRecover (), "getBackedupData");
		}
		catch (Exception e) {
		}
	}

	// recover score based on pid
	public void recoverScorePid (String game, String pid) {
		try {
			// This gives the same reply fields as recoverScore, but looks the score up by pid
			// alone, with no password.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username>"+userName+"</Username>" +
					"<Password>"+Password+"</Password>" +
					"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<getScorePid xmlns=\"http://tempuri.org/\">" +
					"<game>"+escapeXml (game)+"</game>" +
					"<pid>"+escapeXml (pid)+"</pid>" +
					"</getScorePid>" +
					"</soap:Body>" +
					"</soap:Envelope>";

			getData (new parseHandlerScoreRecover (), "getScorePid");
		}
		catch (Exception e) {
		}
	}

	// update password
	public void updatePassword (String game, String devID, String passwd) {
		try {
			// The request shape matches recoverScore, but the operation is updatePasswd.
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Header>" +
					"<AuthenticationHeader xmlns=\"http://tempuri.org/\">" +
					"<Username xsi:type=\"xsd:string\">"+userName+"</Username>" +
					"<Password xsi:type=\"xsd:string\">"+Password+"</Password>" +
					"</AuthenticationHeader>" +
					"</soap:Header>" +
					"<soap:Body>" +
					"<updatePasswd xmlns=\"http://tempuri.org/\">" +
					"<game xsi:type=\"xsd:string\">"+escapeXml (game)+"</game>" +
					"<devID xsi:type=\"xsd:int\">"+escapeXml (devID)+"</devID>" +
					"<passwd xsi:type=\"xsd:string\">"+escapeXml (passwd)+"</passwd>" +
					"</updatePasswd>" +
					"</soap:Body>" +
					"</soap:Envelope>";

			// Because the recover handler is reused, score and devid change too if the reply
			// carries scr or devid elements.
			getData (new parseHandlerScoreRecover (), "updatePasswd");
		}
		catch (Exception e) {
		}
	}

	/* Escapes xml markup characters in a value; null stays null */
	static String escapeXml (String value) {
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first; otherwise the ampersands introduced by the later
		// replacements would be escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes
		// are left as they are, which is enough for element text.
		return value.replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;");
	}

	/* For parsing specific xml elements data */
	void parseRestoreData (String xmlString) {
		// A fresh handler and parser are built on each call. Any exception, malformed XML
		// included, is caught and dropped, so values set before the failure stay in status, error
		// or with the listener.
		try {
			parseHandlerBackupRecover handle = new parseHandlerBackupRecover ();
			SAXParser parser = SAXParserFactory.newInstance ().newSAXParser ();
			XMLReader reader = parser.getXMLReader ();

			/* Do not resolve external entities */
			try {
				// With these features off, the parser does not include external general or
				// parameter entities. A reader that rejects a feature throws SAXException, which
				// is ignored, and parsing goes ahead with its default settings.
				reader.setFeature ("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e) {
			}

			reader.setContentHandler (handle);
			// The XML is read as Java characters through a StringReader, so the encoding named in
			// an XML declaration does not decide how the text is decoded.
			StringReader sr = new StringReader (xmlString);
			reader.parse (new InputSource (sr));
		}
		catch (Exception e) {

		}
	}
	
	/* Listener to parse user defined xml elements */
	public ScoreRecoverListner listner = null;

	/* Class for parsing the score xml */
	public class score {
		/**
		 * Each entry starts as 0.0 with empty strings, so fields missing from a plscore element
		 * keep these values.
		 */
		public float score = 0.0f;
		public String player = "";
		public String city = "", country = "";
	}
	/**
	 * This is the entry parseHandlerTopScore is filling. It is replaced at each plscore start, and
	 * elements read before any plscore write into this first instance.
	 */
	public score currentScore = new score ();
	/**
	 * Finished entries are kept in document order; in this class entries are only added here,
	 * never removed.
	 */
	public List<score> listScore = new ArrayList<score>();
	/**
	 * rank holds the rank text from getRank1. The String field score holds the scr text and is
	 * separate from the inner class of the same name.
	 */
	public String rank = "";
	public String score = "";
	public String devid = "";
	/**
	 * Inserted directly into most request headers, and Base64-encoded only by backupData and
	 * getBackedData.
	 */
	String userName = "USERNAME";
	String Password = "PASSWORD";

	class parseHandlerMyRank extends ParseHandler {
		public void startElement (String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			
			// The text buffer is cleared at each tracked start tag and read back at the matching
			// end tag, so each value covers only that element's text.
			if (localName.equals ("status") || localName.equals ("error") ||
				localName.equals ("rank")) {
				parseDataSet.resetsllExtractedString ();
			}
		}

		public void endElement (String uri, String localName, String qName) throws SAXException {
			if (localName.equals ("status")) {
				status = parseDataSet.getsllExtractedString ();
			}
			else if (localName.equals ("error")) {
				error = parseDataSet.getsllExtractedString ();
			}
			else if (localName.equals ("rank")) {
				rank = parseDataSet.getsllExtractedString ();
			}
		}
	}

	// Class for top scorers
	class parseHandlerTopScore extends ParseHandler {
		public void startElement (String uri, String localName, String qName, Attributes attributes)
			  throws SAXException {

		 // The same clear-then-read pairing applies to the four fields of a plscore entry.
		 if(localName.equals ("status")
			 || localName.equals ("error")
			 || localName.equals ("player")
			 || localName.equals ("score")
			 || localName.equals ("city")
			 || localName.equals ("country")) {
			 parseDataSet.resetsllExtractedString ();
		 }
			else if (localName.equals("plscore")) {
			 // A new object for each plscore keeps the entry already added to listScore from being
			 // overwritten by the next one.
			 currentScore = new score ();
		 }

	 }

	 public void endElement(String uri, String localName, String qName) throws SAXException {
		 // These early returns keep entry tags from reaching the status and error checks below.
		 if (localName.equals("plscore")) {
			 listScore.add (currentScore);
			 return;
		 } else if (localName.equals ("score")) {
			 // Text such as 87.5 becomes 87.5f. Empty or non-numeric text makes parseFloat throw
			 // NumberFormatException, and the exception leaves this handler.
			 currentScore.score = Float.parseFloat (parseDataSet.getsllExtractedString ());
			 return;
		 } else if (localName.equals ("player")) {
			 currentScore.player = parseDataSet.getsllExtractedString ();
			 return;
		 } else if (localName.equals ("city")) {
			 currentScore.city = parseDataSet.getsllExtractedString ();
			 return;
		 } else if (localName.equals ("country")) {
			 currentScore.country = parseDataSet.getsllExtractedString ();
			 return;
		 }

		 if (localName.equals ("status")) {
			 status = parseDataSet.getsllExtractedString ();
		 } else if (localName.equals ("error")) {
			 error = parseDataSet.getsllExtractedString ();
		 }
	 }
	};

	// Class for recover score
	class parseHandlerScoreRecover extends ParseHandler {
		public void startElement(String uri, String localName, String qName,
		  Attributes attributes) throws SAXException {

		 // Only these four tags are tracked; any other element in the reply leaves the result
		 // fields unchanged.
		 if(localName.equals ("status")
			 || localName.equals ("error")
			 || localName.equals ("scr")
			 || localName.equals ("devid")) {
			 parseDataSet.resetsllExtractedString ();
		 }
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if(localName.equals ("scr")) {
				// The score stays as text here and is not converted to a number.
				score = parseDataSet.getsllExtractedString ();
			} else if (localName.equals ("devid")) {
				devid = parseDataSet.getsllExtractedString ();
			} else if (localName.equals ("status")) {
				status = parseDataSet.getsllExtractedString ();
			} else if (localName.equals ("error")) {
				error = parseDataSet.getsllExtractedString ();
			}
		}

	};

	/* Parse handler for backup restore data */
	class parseHandlerBackupRecover extends ParseHandler {
		public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

			// The reset runs before the listener call, so a listener that reads parseDataSet at a
			// status or error start sees the cleared buffer.
			if(localName.equals ("status")
				|| localName.equals ("error")) {
				parseDataSet.resetsllExtractedString ();
			}

			/* If user listner is assigned, invoke the method */
			if (listner != null) {
				// The listener's start method is called for every start tag, status and error
				// included.
				listner.xmlStartElement(parseDataSet, uri, localName, qName, attributes);
			}
		}

		/**
		 * Unlike startElement, end tags for status and error are not forwarded. For example,
		 * <status>ok</status> gives the listener xmlStartElement but no xmlEndElement.
		 */
		public void endElement (String uri, String localName, String qName) throws SAXException {
			if (localName.equals ("status")) {
				status = parseDataSet.getsllExtractedString ();
			}
			else if (localName.equals ("error")) {
				error = parseDataSet.getsllExtractedString ();
			}
			else if (listner != null) {
				listner.xmlEndElement(parseDataSet, uri, localName, qName);
			}
		}

	};
	
}
