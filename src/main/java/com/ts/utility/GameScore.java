package com.ts.utility;

import android.util.Log;

import com.ts.utility.TiddaService.ParseDataSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Blocking SOAP client over a raw socket, so on Android it must run off the main thread. Results
 * land in status, error and listScore. Any failure is swallowed, leaving those fields as they
 * were.
 */
public class GameScore {
	public String status ="";
	public String error="";
    public score currentScore=new score();
	/**
	 * Entries are only ever added here, so repeated getTopScorer calls accumulate.
	 */
	public List<score> listScore=new  ArrayList<score>();
	
    public class score
    {
      public float score=0.0f;
      public String player;
      public String city;
      public String country;
      
      public score()
      {
    	  player="";
    	  city="";
    	  country="";
      }
    }
    
    public GameScore()
    {
    	
    }

    // Escapes markup characters so values cannot alter the request XML
    private static String escapeXml(String value)
    {
    	if (value == null)
    		return null;
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Prevents the parser from loading external entities
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
    	public InputSource resolveEntity(String publicId, String systemId) {
    		return new InputSource(new StringReader(""));
    	}
    };

    public void updateScore(String game,String player,float score,String city,String country) 
    {
		try {

			String xml = 	
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">YOUR_USERNAME</Username>"
						+ "<Password xsi:type=\"xsd:string\">YOUR_PASSWORD</Password></AuthenticationHeader></soap:Header>"
						+ "<soap:Body><updateScore xmlns=\"http://tempuri.org/\"><player xsi:type=\"xsd:string\">"
						+ escapeXml(player)
						+ "</player><game xsi:type=\"xsd:string\">"
						+ escapeXml(game)
						+ "</game><score xsi:type=\"float\">"
						+ score + "</score>"
				        + "<city xsi:type=\"xsd:string\">"
				        + escapeXml(city)  + "</city>"
				        + "<country xsi:type=\"xsd:string\">"
				        + escapeXml(country)  + "</country>"
				        +"</updateScore></soap:Body></soap:Envelope>";

			InetAddress addr = InetAddress.getByName("www.scoreservice.example");
			int port = 80; // The default HTTP port
			Socket socket = new Socket(addr, port);
			socket.setSoTimeout(30000);
			// Create input and output streams to read from and write to the
			// server
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream(), "UTF-8"));

			out.write("POST " + "/gameservice.asmx" + " HTTP/1.1\r\n");
			out.write("Host: scoreservice.example\r\n");
			// This is the UTF-8 byte count, not the character count: "é" is one char but two
			// bytes.
			out.write("Content-Length: " + xml.getBytes("UTF-8").length + "\r\n");
			out.write("Content-Type: text/xml; charset=\"utf-8\"\r\n");
			out.write("SOAPAction: \"http://tempuri.org/updateScore"
					+ "\"\r\n");
			// The server closes the connection after replying, which lets the read loop below stop
			// at end of stream.
			out.write("Connection: close\r\n");

			out.write("\r\n");
			out.write(xml);

			out.flush();

			// read the result from the server
			BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"));

			// wait for the reply, at most the socket's timeout: a closed stream is never ready
			long waitEnd = System.currentTimeMillis() + socket.getSoTimeout();
			// Polls every 200 ms for up to the 30 s socket timeout.
			while (in.ready() == false && System.currentTimeMillis() < waitEnd) {
				Thread.sleep(200);
			}
			// read to the end of the stream: the reply may come in several parts
			char[] buff = new char[1024];
			StringBuilder sb = new StringBuilder();
			for (int n; (n = in.read(buff, 0, 1024)) >= 0;)
				sb.append(buff, 0, n);
			socket.close();
			String response= sb.toString();

			// A reply without this header makes substring throw, and the outer catch discards the
			// reply.
			String data = response.substring(response.indexOf("Content-Length:"));

			// Find the Content-Length value: it starts after the last space and ends at the line break
			int i = 15;
			int valueStart = 0;
			String  subStr;
			while(true)
			{
				subStr = data.substring(i, i+1);
    			if(subStr.compareToIgnoreCase("\r") == 0)
    				break;
    			
    			if(subStr.compareTo(" ") == 0)
    			{
    				valueStart = i + 1;	
    			}
    			
    			i = i + 1;
			}
			// With no space before the line break, valueStart stays 0 and the reply is ignored.
			if(valueStart != 0)
			{
				int count = Integer.parseInt(data.substring(valueStart, i));
				// The body starts at the XML declaration, because the headers before it are
				// outside the byte count.
				int loc = response.indexOf("<?xml version=\"1.0\"");
				if(loc!=-1)
				{
				   // Content-Length counts bytes, so the end is clamped to the characters read
				   String body=response.substring(loc,Math.min(count + loc, response.length()));
				   // Escaped markup in the reply becomes real elements, so the handler sees
				   // status, error and the score tags. This must happen before the parse.
				   body=body.replaceAll("&lt;", "<");
				   body=body.replaceAll("&gt;", ">");
					try {

						XMLReader xmlReader = SAXParserFactory.newInstance()
								.newSAXParser().getXMLReader();
						xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);

						parseHandlerUpdateScore xmlHandler = new parseHandlerUpdateScore();
						xmlReader.setContentHandler(xmlHandler);

						java.io.StringReader xmlInput = new java.io.StringReader(
								body);
						xmlReader.parse(new InputSource(xmlInput));
					} catch (Exception e) {
						// A parse error keeps whatever fields were set before it.
						Log.e("aa", "Error", e);
					}
				}
			}
		} catch (Exception e) {
		}
    }

    public void getTopScorer(String game,int num,int asc) 
    {
		try {

			String xml = 	
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">YOUR_USERNAME</Username>"
						+ "<Password xsi:type=\"xsd:string\">YOUR_PASSWORD</Password></AuthenticationHeader></soap:Header>"
						+ "<soap:Body><getTopScorer xmlns=\"http://tempuri.org/\"><name xsi:type=\"xsd:string\">"
						+ escapeXml(game)
						+ "</name><count xsi:type=\"xsd:int\">"
						+ num + "</count>"
				        + "<asc xsi:type=\"xsd:int\">"
				        + asc  + "</asc>"
				        +"</getTopScorer></soap:Body></soap:Envelope>";

			InetAddress addr = InetAddress.getByName("www.scoreservice.example");
			int port = 80; // The default HTTP port
			Socket socket = new Socket(addr, port);
			socket.setSoTimeout(30000);
			// Create input and output streams to read from and write to the
			// server
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream(), "UTF-8"));

			out.write("POST " + "/gameservice.asmx" + " HTTP/1.1\r\n");
			out.write("Host: scoreservice.example\r\n");
			out.write("Content-Length: " + xml.getBytes("UTF-8").length + "\r\n");
			out.write("Content-Type: text/xml; charset=\"utf-8\"\r\n");
			out.write("SOAPAction: \"http://tempuri.org/getTopScorer"
					+ "\"\r\n");
			out.write("Connection: close\r\n");

			out.write("\r\n");
			out.write(xml);

			out.flush();

			// read the result from the server
			BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"));

			// wait for the reply, at most the socket's timeout: a closed stream is never ready
			long waitEnd = System.currentTimeMillis() + socket.getSoTimeout();
			while (in.ready() == false && System.currentTimeMillis() < waitEnd) {
				Thread.sleep(200);
			}
			// read to the end of the stream: the reply may come in several parts
			char[] buff = new char[4096];
			StringBuilder sb = new StringBuilder();
			for (int n; (n = in.read(buff, 0, 4096)) >= 0;)
				sb.append(buff, 0, n);
			socket.close();
			String response= sb.toString();

			String data = response.substring(response.indexOf("Content-Length:"));

			// Find the Content-Length value: it starts after the last space and ends at the line break
			int i = 15;
			int valueStart = 0;
			String  subStr;
			while(true)
			{
				subStr = data.substring(i, i+1);
    			if(subStr.compareToIgnoreCase("\r") == 0)
    				break;
    			
    			if(subStr.compareTo(" ") == 0)
    			{
    				valueStart = i + 1;	
    			}
    			
    			i = i + 1;
			}
			if(valueStart != 0)
			{
				int count = Integer.parseInt(data.substring(valueStart, i));
				int loc = response.indexOf("<?xml version=\"1.0\"");
				if(loc!=-1)
				{
				   // Content-Length counts bytes, so the end is clamped to the characters read
				   String body=response.substring(loc,Math.min(count + loc, response.length()));
				   body=body.replaceAll("&lt;", "<");
				   body=body.replaceAll("&gt;", ">");
					try {

						XMLReader xmlReader = SAXParserFactory.newInstance()
								.newSAXParser().getXMLReader();
						xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);

						parseHandlerTopScorer xmlHandler = new parseHandlerTopScorer();
						xmlReader.setContentHandler(xmlHandler);

						java.io.StringReader xmlInput = new java.io.StringReader(
								body);
						xmlReader.parse(new InputSource(xmlInput));
					} catch (Exception e) {
						Log.e("aa", "Error", e);
					}
				}
			}
		} catch (Exception e) {
		}
    }
    
    
    /**
     * Fills only status and error of the enclosing GameScore.
     */
    class parseHandlerUpdateScore extends DefaultHandler {

		private ParseDataSet sllParseDataSet= new ParseDataSet();
		public ParseDataSet getParsedData() {            
			return this.sllParseDataSet;        
		}
		
		@Override
		//Called to tell us the document is about to start. 
		public void startDocument() throws SAXException {
			sllParseDataSet = new ParseDataSet();    
		}
		
		@Override
		//Tells us we're staring to parse a tag. uri is the   namespace uri, localName the unprefixed tag name, qName the prefixed tag name and attributes the tag's attributes collection.
		public void startElement(String namespaceURI, String localName,                 String qName, Attributes atts) throws SAXException {

		  	// The text buffer is reset at each tracked start tag so text from earlier elements is
		  	// not carried over.
		  	if ((localName.equals("status")) ||
		        (localName.equals("error"))) 
		    {                    
		    	sllParseDataSet.resetsllExtractedString();                
		    }
		}
		
		@Override
		//Tells us we're finished parsing a tag.         
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		    String elementName = localName; 
		
		    if (elementName.equals("status"))
		    {
		    	status = sllParseDataSet.getsllExtractedString();    
		    }
		    else if (elementName.equals("error"))
		    {
		    	error = sllParseDataSet.getsllExtractedString();
		    }
		    
		    return;
		    
		}
		
		@Override
		//Gets the character data as and when returned by the parser.        
		public void characters(char[] ch, int start, int length) {

			// SAX may deliver one text node in several calls.
			sllParseDataSet.setsllExtractedString(new String(ch, start, length));

			return;
		}
		
		@Override
		//Called to tell us the document is finished. 
		public void endDocument() throws SAXException {

		    return;
		}
	}
    
    /**
     * Builds one score per plscore element and appends it to listScore when that element closes.
     * status and error are set as in updateScore.
     */
    class parseHandlerTopScorer extends DefaultHandler {

		private ParseDataSet sllParseDataSet= new ParseDataSet();
		public ParseDataSet getParsedData() {            
			return this.sllParseDataSet;        
		}
		
		@Override
		//Called to tell us the document is about to start. 
		public void startDocument() throws SAXException {
			sllParseDataSet = new ParseDataSet();    
		}
		
		@Override
		//Tells us we're staring to parse a tag. uri is the   namespace uri, localName the unprefixed tag name, qName the prefixed tag name and attributes the tag's attributes collection.
		public void startElement(String namespaceURI, String localName,                 String qName, Attributes atts) throws SAXException {

		  	if ((localName.equals("status")) ||
		        (localName.equals("error"))||
		        (localName.equals("player"))||
		        (localName.equals("score"))||
		        (localName.equals("city"))||
		        (localName.equals("country"))) 
		    {                    
		    	sllParseDataSet.resetsllExtractedString();                
		    }
		  	else if((localName.equals("plscore")))
		  	{
		  		
		  		
		  		// A fresh object is needed for each entry, because the list keeps a reference to
		  		// every one added.
		  		currentScore=new score();
		  	}
		        
		}
		
		@Override
		//Tells us we're finished parsing a tag.         
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		    String elementName = localName; 
		
		    if (elementName.equals("plscore"))
		    {
		    	
		    	listScore.add(currentScore);
		    }
		    else if (elementName.equals("score"))
		    {
		    	String val=sllParseDataSet.getsllExtractedString();
		    	// A non-numeric score throws and ends the parse. Entries added before it stay in
		    	// listScore.
		    	currentScore.score=Float.parseFloat(val);
		    }
		    else if (elementName.equals("player"))
		    {
		    	currentScore.player=sllParseDataSet.getsllExtractedString();
		    }
		    else if (elementName.equals("city"))
		    {
		    	currentScore.city=sllParseDataSet.getsllExtractedString();
		    }
		    else if (elementName.equals("country"))
		    {
		    	currentScore.country=sllParseDataSet.getsllExtractedString();
		    }
		    else if (elementName.equals("status"))
		    {
		    	status=sllParseDataSet.getsllExtractedString();
		    }
		    else if (elementName.equals("error"))
		    {
		    	error=sllParseDataSet.getsllExtractedString();
		    }
		    
		    return;
		    
		}
		
		@Override
		//Gets the character data as and when returned by the parser.        
		public void characters(char[] ch, int start, int length) {

			sllParseDataSet.setsllExtractedString(new String(ch, start, length));

			return;
		}
		
		@Override
		//Called to tell us the document is finished. 
		public void endDocument() throws SAXException {

		    return;
		}
	}
}
