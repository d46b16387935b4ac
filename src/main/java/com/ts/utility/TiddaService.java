package com.ts.utility;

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

public class TiddaService {
	public String status ="";
	public String error ="";
	/**
	 * Set by getData and sent in the SOAPAction header.
	 */
	protected String method= "";
	protected String service = "";
	protected String hostname = "";
	protected int port = 80;
	/**
	 * Must be set before getData runs; it is sent unchanged as the request body.
	 */
	protected String xmldata = "";
	public String deviceID = "";
	
	public TiddaService(String server, String serv)
	{
		this.hostname = server;
		this.service = serv;
	}
		
    protected void getData(DefaultHandler dh, String metd)
    {
    	try
    	{
    		method=metd;
    		String data = xmldata;
    		InetAddress server = InetAddress.getByName("www." + hostname);
    		Socket socket = new Socket(server, port);
    		socket.setSoTimeout(30000);

    		//Send header
    		BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

    		wr.write("POST " + service + " HTTP/1.1\r\n");
    		wr.write("Host: " + hostname + "\r\n");
            // Counts UTF-8 bytes, not characters, as HTTP requires.
            wr.write("Content-Length: " + data.getBytes("UTF-8").length + "\r\n");
    		wr.write("Content-Type: text/xml; charset=\"utf-8\"\r\n");
    		wr.write("SOAPAction: \"http://tempuri.org/" + method + "\"\r\n");
    		// Lets the server close the stream, which ends the read loop below.
    		wr.write("Connection: close\r\n");
    		wr.write("\r\n");

    		//Send data
    		wr.write(data);    		
    		wr.flush();

    		// Response received
    		BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

    		// This should wait until a response is received, at most the socket's timeout: a
    		// closed stream is never ready
    		long waitEnd = System.currentTimeMillis() + socket.getSoTimeout();
    		while (!rd.ready() && System.currentTimeMillis() < waitEnd) {
    			Thread.sleep(200);
    		}

    		//get complete data, to the end of the stream: it may come in several parts
    		
    		int numCharsRead;
    		
    		char []charArray = new char[1024];
    		StringBuilder sb = new StringBuilder();
    		
    		while ((numCharsRead = rd.read(charArray, 0, charArray.length))>=0) {
    		    sb.append(new String(charArray, 0, numCharsRead));
    		}
    		
    		socket.close();
    		String s = sb.toString();
    		
    		// Same scan as in GameSettings: k starts past "Content-Length:", m ends up after the
    		// last space before \r, so substring(m, k) is the number. For example,
    		// "Content-Length: 87\r" gives "87".
    		String header = s.substring(s.indexOf("Content-Length:"));
    		int k=15; //from end of Content-Length
    		int m=0;
    		for(;;)
    		{
    			int n=k+1;
    			String ch = header.substring(k, n);
    			if(ch.compareToIgnoreCase("\r")==0)
    				break;
    			if(ch.compareTo(" ")==0)
    			{
        			k=n;
        			m=k;
    			}
    			else
    				k=n;
    		}
    		int nLen = Integer.parseInt(header.substring(m, k));
    		int xmlStart = s.indexOf("<?xml version=\"1.0\"");
    		int xmlEnd = xmlStart+nLen;
    		// Content-Length is in bytes but s holds characters, so a reply with multibyte
    		// characters could run past the end; the end is capped at s.length().
    		if(xmlEnd>s.length())xmlEnd = s.length();
    		String body = s.substring(xmlStart,xmlEnd);
    		// Turns an XML string returned escaped inside the SOAP result into real elements, so
    		// the handler sees value, status and error tags.
    		String xml = body.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

    			SAXParserFactory spf = SAXParserFactory.newInstance();
    			SAXParser sp = spf.newSAXParser(); 
    			XMLReader xr = sp.getXMLReader();
    			xr.setContentHandler(dh);
    			StringReader sr = new StringReader(xml);
    			xr.parse(new InputSource( sr ));
    	}
    	catch (Exception ex)
    	{
    	}
    }
    
    public void getKeyValue(String key)
    {
    	// Saves service because this call points the request at another path. The restore on the
    	// last line runs even after an exception, since the catch above it is empty.
    	String temp = service;
    	try
    	{
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">YOUR_CONTACT_USERNAME</Username><Password xsi:type=\"xsd:string\">YOUR_CONTACT_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><keyValue xmlns=\"http://tempuri.org/\"><key xsi:type=\"xsd:string\">"+ key +"</key></keyValue></soap:Body></soap:Envelope>";
    		service="/contactservice.asmx";
    		getData(new parseHandlerKeyValue(),"keyValue");    		
    	}
    	catch ( Exception ex ) {}
    	service=temp;
    }
    
    /**
     * Shared base for the handlers: startDocument gives each parse a fresh ParseDataSet,
     * characters appends text, and subclasses choose which elements reset and read it.
     */
    public class ParseHandler extends DefaultHandler
	{
		protected ParseDataSet parseDataSet = new ParseDataSet();

		public ParseDataSet getParsedData()
		{
			return(this.parseDataSet);
		}

		@Override
		public void startDocument() throws SAXException
		{
			this.parseDataSet = new ParseDataSet();
		}
		
		public void characters(char ch[], int start, int length)
		{
			this.parseDataSet.setsllExtractedString(new String(ch, start, length)) ;
		}

		@Override
		public void endDocument() throws SAXException
		{
			// Nothing to do
		}
	}
    
	public static class ParseDataSet
	{
		/**
		 * Starts as null; resetsllExtractedString has to run before text is appended, and the
		 * handlers do this at each watched start tag.
		 */
		private String  sllExtractedString = null ;
		private int nExtractedInt = 0 ;

		public String getsllExtractedString( )
		{
			return this.sllExtractedString ;
		}

		public void setsllExtractedString(String sllExtractedString)
		{
			// Appends, because SAX may split one element's text across several characters calls.
			this.sllExtractedString += sllExtractedString;
		}

		public void resetsllExtractedString()
		{
			this.sllExtractedString = "";
		}
		
		public int getExtractedInt()
		{
			return this.nExtractedInt ;
		}

		public void setExtractedInt(int nExtractedInt)
		{
			this.nExtractedInt = nExtractedInt ;
		}

		public String toString()
		{
			String  sllParsedData = "" ;

			sllParsedData = "sllExtractedString = " + this.sllExtractedString + "nExtractedInt = " + this.nExtractedInt ;

			return sllParsedData ;
		}
	}
	
	/**
	 * Handler for replies that only report status and error, as used by updateDownloadCount.
	 */
	public class parseHandlerMethodSucess extends ParseHandler
	{
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
		{
			if( localName.equals("status")||
					localName.equals("error")
					)
				this.parseDataSet.resetsllExtractedString() ;
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException
		{			
			if(localName.equals("status"))
				status = this.parseDataSet.getsllExtractedString();
			else if(localName.equals("error"))
				error = this.parseDataSet.getsllExtractedString();
		}
	}
	
	/**
	 * Handler for key lookups: the text of the value element goes into deviceID, alongside status
	 * and error.
	 */
	public class parseHandlerKeyValue extends ParseHandler
	{
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
		{
			if(	localName.equals("value")||
					localName.equals("status")||
					localName.equals("error")
					)
				this.parseDataSet.resetsllExtractedString() ;
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException
		{			
			if(localName.equals("value"))
				deviceID = this.parseDataSet.getsllExtractedString();
			else if(localName.equals("status"))
				status = this.parseDataSet.getsllExtractedString();
			else if(localName.equals("error"))
				error = this.parseDataSet.getsllExtractedString();
		}
	}
}
