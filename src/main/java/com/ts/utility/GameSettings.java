/*
 * Fetches per-game settings from a SOAP web service over a raw HTTP/1.1 socket and keeps the
 * results in public fields. getData builds the envelope, posts it, and reads the whole reply. It
 * then cuts out the XML body using the Content-Length header and turns &lt; and &gt; back into
 * angle brackets so that an escaped inner document parses as elements. The inner SAX handler
 * writes nInterval, nTimes, status, servicestatus and error on this instance, and a non-empty
 * status is then decoded by ParseStatus into adOnOff. Exceptions are caught, so after a failure
 * the fields keep their earlier values.
 */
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GameSettings {
    public int nTimes =0;
    public int nInterval=0;
    public String status="";
	/**
	 * Filled by ParseStatus with one value per slot 0 to 4; a slot that is absent from the status
	 * string keeps its earlier value.
	 */
	public int []adOnOff = new int[5];
    public String servicestatus="";
    public String error="";

    public void getData(String gameName)
    {
    	try
    	{

    		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">YOUR_USERNAME</Username><Password xsi:type=\"xsd:string\">YOUR_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><getSettings xmlns=\"http://tempuri.org/\"><name xsi:type=\"xsd:string\">"+ gameName +"</name></getSettings></soap:Body></soap:Envelope>";
    		InetAddress server = InetAddress.getByName("www.playserver.example");

    		Socket socket = new Socket(server, 80);
    		// This 30 s read timeout also bounds the ready-wait below, and it makes a stalled read
    		// throw instead of blocking forever.
    		socket.setSoTimeout(30000);

    		//Send header
    		BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));

    		wr.write("POST " + "/gameservice.asmx" + " HTTP/1.1\r\n");
    		wr.write("Host: playserver.example\r\n");
            // Content-Length counts the UTF-8 bytes of the envelope, so a game name with multibyte
            // characters still gets the correct length.
            wr.write("Content-Length: " + data.getBytes("UTF-8").length + "\r\n");
    		wr.write("Content-Type: text/xml; charset=\"utf-8\"\r\n");
    		wr.write("SOAPAction: \"http://tempuri.org/getSettings\"\r\n");
    		// Connection: close makes the server end the stream after its reply, and the read loop
    		// below relies on that to stop.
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

    		// Read the response to the end of the stream: it may come in several parts
    		char []b = new char[1024];
    		StringBuilder sb = new StringBuilder();
    		// read returns -1 only at end of stream, so the loop stops there or throws when a read
    		// exceeds the socket timeout.
    		for (int n; (n = rd.read(b, 0, 1024)) >= 0;)
    			sb.append(b, 0, n);
    		socket.close();
    		String s = sb.toString();

    		// header starts at the header name; if it is absent, indexOf gives -1, substring
    		// throws, and the outer catch ends the call.
    		String header = s.substring(s.indexOf("Content-Length:"));
    		// The scan starts just past the 15 characters of "Content-Length:", walks to the \r
    		// ending the line, and moves m past each space, so substring(m, k) is the digits. For
    		// example, "Content-Length: 512\r" has a space at 15, so m=16; the \r is at 19, which
    		// gives "512".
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
    		// The body is taken to start at the XML declaration, and everything before it is
    		// treated as HTTP headers.
    		int xmlStart = s.indexOf("<?xml version=\"1.0\"");

    		// Content-Length counts bytes, so the end is clamped to the characters read
    		String body = s.substring(xmlStart,Math.min(xmlStart+nLen, s.length()));
    		String xml = body.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

    		try{
    			SAXParserFactory spf = SAXParserFactory.newInstance();
    			SAXParser sp = spf.newSAXParser(); 
    			XMLReader xr = sp.getXMLReader();
    			parseHandler myHandler = new parseHandler();
    			xr.setContentHandler(myHandler);
    			StringReader sr = new StringReader(xml);
    			xr.parse(new InputSource( sr ));

    			// An empty status means the reply had no stat element or an empty one; adOnOff is
    			// left unchanged.
    			if(status==null||status.compareToIgnoreCase("")==0)
    				return;
    			else
    			{
    				ParseStatus(status);
    			}    			
    		}
    		catch (Exception e) {
    			Log.e("aa", "Error", e);
    		}
    	}
    	catch (Exception ex)
    	{
    	}

    }

    /**
     * Reads st as pairs of characters: the first is a slot index and the second is its value. For
     * example, "1031" sets adOnOff[1]=0 and adOnOff[3]=1. A trailing odd character is skipped by
     * the i<len-1 test. A slot of 5 or more is ignored, and a non-digit throws
     * NumberFormatException, which is logged by the caller's catch.
     */
    private void ParseStatus(String st) {
		int len = st.length();
		int i=0;
		while(i<len-1)
		{
			int j = i+1;
			String strSlot = st.substring(i, j);
			int nSlot = Integer.parseInt(strSlot);
			i=i+2;
			if(i<=len)
			{
				String strValue = st.substring(j, i);
				int nValue = Integer.parseInt(strValue);
				if(nSlot<adOnOff.length)
					adOnOff[nSlot]=nValue;
			}
		}
	}

	/**
	 * Non-static inner class, so endElement can write the fields of the enclosing GameSettings.
	 */
	class parseHandler extends DefaultHandler
	{
		private ParseDataSet sllParseDataSet = new ParseDataSet();

		public ParseDataSet getParsedData()
		{
			return(this.sllParseDataSet);
		}

		@Override
		public void startDocument() throws SAXException
		{
			this.sllParseDataSet = new ParseDataSet();
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
		{
			// Clears the text buffer at each watched start tag so that text from earlier elements
			// does not carry into this one.
			if(	localName.equals("intr")||
					localName.equals("ti")||
					localName.equals("stat")||
					localName.equals("error")||
					localName.equals("status")
					)
				this.sllParseDataSet.resetsllExtractedString() ;
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException
		{
			if(localName.equals("intr"))
			{
				String s = this.sllParseDataSet.getsllExtractedString();
				// A non-numeric intr or ti throws out of the parse, and the elements after it are
				// then never read.
				nInterval = Integer.parseInt(s);
			}
			else if(localName.equals("ti"))
			{
				String s = this.sllParseDataSet.getsllExtractedString();
				nTimes = Integer.parseInt(s);
			}
			else if(localName.equals("stat"))
				status = this.sllParseDataSet.getsllExtractedString();
			else if(localName.equals("status"))
				servicestatus = this.sllParseDataSet.getsllExtractedString();
			else if(localName.equals("error"))
				error = this.sllParseDataSet.getsllExtractedString();
		}

		public void characters(char ch[], int start, int length)
		{
			// Appends rather than replaces, because SAX may deliver one element's text in several
			// characters calls.
			this.sllParseDataSet.setsllExtractedString(new String(ch, start, length)) ;
		}

		@Override
		public void endDocument() throws SAXException
		{
			// Nothing to do
		}
	}
}
