package com.ts.social;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sends one SOAP request per getData call over a raw socket and keeps the parsed results in the
 * public status, error and deviceID fields.
 */
public class TiddaService {
	public String status;
	public String error;

	protected String method;
	protected String service;
	protected String hostname;
	protected int port;
	protected String xmldata;

	public String deviceID;
	
	/**
	 * Milliseconds between checks while waiting for the first reply bytes.
	 */
	public int sleepTime;
	
	/**
	 * Clearing this from another thread ends the wait early. getData clears it on any failure and
	 * nothing here sets it again, so later calls skip the wait. The read loop still blocks up to
	 * the socket timeout.
	 */
	public boolean bWait;

	public TiddaService(String host, String serv) {
		status = "";
		error = "";
		method = "";
		service = "";
		hostname = "";
		port = 80;
		xmldata = "";
		deviceID="";
		sleepTime=200;
		bWait=true;

		hostname = host;
		service = serv;

	}

	public class ParseDataSet {
		/*
		 * This is a simple object into which we will store the data that we
		 * extract from the SOAP document.
		 */
		private String sllExtractedString = null;
		private int extractedInt = 0;

		public String getsllExtractedString() {
			return sllExtractedString;
		}

		/**
		 * Appends rather than replaces, since SAX may split one element's text over several
		 * characters() calls. Handlers reset it at each start tag they read.
		 */
		public void setsllExtractedString(String sllExtractedString) {
			this.sllExtractedString += sllExtractedString;
		}

		public void resetsllExtractedString() {
			this.sllExtractedString = "";
		}

		public int getExtractedInt() {
			return extractedInt;
		}

		public void setExtractedInt(int extractedInt) {
			this.extractedInt = extractedInt;
		}

		public String toString() {
			return "sllExtractedString = " + sllExtractedString + "nExtractedInt = " + extractedInt;
		}
	}

	/*
	 * This is the DefaultHandler class through that we will handle the
	 * notifications of the SAX events that we are interested in. The methods
	 * overridden in this class will be called by the SAX parser as it
	 * encounters the various beginnings and ends of tags in the XML stream. It
	 * will also call the characters() method with the data from between those
	 * tags.
	 */
	public class ParseHandler extends DefaultHandler {
		/*
		 * Here we create a new ParseDataSet to store the data that we extract
		 * tags together with their values.
		 */
		protected ParseDataSet parseDataSet = new ParseDataSet();

		public ParseDataSet getParsedData() {
			return this.parseDataSet;
		}

		/**
		 * *********************************************************************
		 * ***************************** overrides for the DefaultHandler class
		 * *********************************************************************
		 * **************************
		 **/

		/*
		 * Event Handlers
		 */
		public void startDocument() throws SAXException {
			/*
			 * If we create a new ParseDataSet to populate it with the data
			 * extracted from the SOAP document here.
			 */
			this.parseDataSet = new ParseDataSet();
		}

		/*
		 * characters() is called by the SAX parser when the data between
		 * matching beginning and ending tags has been extracted.
		 */
		public void characters(char ch[], int start, int length) {
			this.parseDataSet.setsllExtractedString(new String(ch, start, length));
		}

		public void endDocument() throws SAXException {
		}
	}

	protected void getData(DefaultHandler parseHandler, String action) {
		try {
			method = action;
			InetAddress addr = InetAddress.getByName("" + hostname);
			Socket socket = new Socket(addr, port);
			// Each read blocks at most 30 s. A timeout throws and lands in the outer catch.
			socket.setSoTimeout(30000);

			String encoding = "UTF-8";
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), encoding));
			// Connection: close makes the server end the stream after one reply, which lets the
			// read loop stop at -1.
			wr.write("POST " + service + " HTTP/1.1\r\n");
			wr.write("Host: " + hostname + "\r\n");
			// Content-Length counts UTF-8 bytes, not characters: "é" adds 2.
			wr.write("Content-Length: " + xmldata.getBytes(encoding).length + "\r\n");
			wr.write("Content-Type: text/xml; charset=\"utf-8\"\r\n");
			wr.write("SOAPAction: \"http://tempuri.org/" + method + "\"\r\n");
			wr.write("Connection: close\r\n");
			wr.write("\r\n");
			wr.write(xmldata);
	        wr.flush();
	        
	        // We create a buffer reader
	        BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

	        // waits while bWait holds, at most the socket's timeout: a closed stream is never ready
	        long waitEnd = System.currentTimeMillis() + socket.getSoTimeout();
	        while (rd.ready()==false && bWait && System.currentTimeMillis() < waitEnd)
	        {	
	        	Thread.sleep(sleepTime);
	        }
        
	        int n;
	        char[] cb = new char[1024];
	        StringBuilder sb = new StringBuilder();

	        // We read the stream to its end: the reply may come in several parts
	        while (true)  {
	        	n = rd.read(cb, 0, 1024);
	        	if (n < 0) break;
	        	
	        	sb.append(new String(cb, 0, n));
	        }
	        
	        socket.close();
	        String data = sb.toString();
	
	    	int pos = 0;
	    	int nLastSpace = 0;
	    	int nLengthData = 0;
	    	
	    	// The search is case-sensitive. If the header is absent, indexOf gives -1, substring
	    	// throws, and the call ends in the outer catch.
	    	data = data.substring(data.indexOf("Content-Length:"));
		    
	    	// the length value sits between the last space and the CR of the header line
	    	while (true) {
	    	
	    		// For "Content-Length: 345\r\n", the space at index 15 sets nLastSpace to 16, and
	    		// the CR at 19 gives substring(16, 19), which is "345".
	    		String ch = data.substring(pos,pos+1);
	    		pos++;

	    		if (ch.compareToIgnoreCase("\r")  == 0) {
	    			nLengthData = Integer.parseInt(data.substring(nLastSpace,pos-1));
	    			break;
	    		}
	    	
	    		if (ch.compareTo(" ") == 0) {
	    			nLastSpace = pos;
	    		}
	    	}
	        
	    	// The body is taken to start at the XML declaration. Without one, start is -1 and
	    	// substring throws.
	    	int start = sb.indexOf("<?xml version=\"1.0\"");
	    	// Content-Length counts bytes, so the end is clamped to the characters read
	    	int stop = Math.min(start + nLengthData, sb.length());
	         
	    	String xmlData = sb.substring(start,stop);
	    	
	        // Unescaping lets a document sent as escaped text inside the SOAP reply be parsed as
	        // elements. No replacement yields text another pattern matches, so their order does
	        // not change the result.
	        xmlData = xmlData.replaceAll("&lt;", "<");
	        xmlData = xmlData.replaceAll("&gt;", ">");
	        xmlData = xmlData.replaceAll("#ld;", "<");
	        xmlData = xmlData.replaceAll("#gd;", ">");
	        
	        try {

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();
	
				XMLReader xr = saxParser.getXMLReader();
				// do not resolve external entities from the response
				try {
					// An unsupported feature throws a SAXException subclass, which is ignored so
					// parsing goes on with the parser's defaults. A failure on the first skips the
					// second.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
	
				// save the handler so we can see what was picked up.
				xr.setContentHandler( parseHandler );
	
				StringReader sr = new StringReader(xmlData);
				// Wrap the StringReader into an InputSource:
				InputSource iSource = new InputSource(sr);
				xr.parse(iSource);
	
			} catch (Exception ex) {
				// Fields set by handler events before the failure keep their values.
				bWait = false;
			}
			
		}
		catch (Exception ex) {
			bWait = false;
		}
}
	
	public class parseHandlerMethodSucess extends ParseHandler {

		/**
		 * *********************************************************************
		 * ***************************** overrides for the DefaultHandler class
		 * *********************************************************************
		 * **************************
		 **/

		/*
		 * Event Handlers
		 */
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

			if (localName.equals("status") || localName.equals("error")) {
				parseDataSet.resetsllExtractedString();
				return;
			}

		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

			if (localName.equals("status")) {
				status = parseDataSet.getsllExtractedString();
				return;
			}

			if (localName.equals("error")) {
				error = parseDataSet.getsllExtractedString();
				return;
			}
		}

	}

	class parseHandlerKeyValue extends ParseHandler {
		
		/**
		 * *********************************************************************
		 * ***************************** overrides for the DefaultHandler class
		 * *********************************************************************
		 * **************************
		 **/

		/*
		 * Event Handlers
		 */
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

			if (localName.equals("value")) {
				parseDataSet.resetsllExtractedString();
				return;
			}
			
			if (localName.equals("status") || localName.equals("error")) {
				parseDataSet.resetsllExtractedString();
				return;
			}

		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

			if (localName.equals("value")) {
				deviceID = parseDataSet.getsllExtractedString();
				return;
			}
			
			if (localName.equals("status")) {
				status = parseDataSet.getsllExtractedString();
				return;
			}
			
			if (localName.equals("error")) {
				error = parseDataSet.getsllExtractedString();
				return;
			}
		}

	}

	// escapes text placed inside an XML element
	private static String escapeXml(String value) {
		// & is replaced first so the ampersands added by the later replacements are not escaped
		// twice: "a<b&c" becomes "a&lt;b&amp;c". A null key becomes "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public void getKeyValue(String key) {
	
		// service is swapped for this one call and restored below even when the request fails,
		// since the catch swallows everything.
		String savedService = service;
		try {
			xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header>"
					+ "<AuthenticationHeader xmlns=\"http://tempuri.org/\">"
					+ "<Username xsi:type=\"xsd:string\">contact</Username>"
					+ "<Password xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</Password>"
					+ "</AuthenticationHeader></soap:Header>"
					+ "<soap:Body>"
					+ "<keyValue xmlns=\"http://tempuri.org/\">"
					+ "<key xsi:type=\"xsd:string\">"
					+ escapeXml(key)
					+ "</key>"
					+ "</keyValue>"
					+ "</soap:Body>"
					+ "</soap:Envelope>";

			// Change the service to connect to the contact service
			
			service = "/contactservice.asmx";
			
			getData(new parseHandlerKeyValue(), "keyValue");
			
		} catch (Exception ex) {
		}
		
		service = savedService;

	}
	}
