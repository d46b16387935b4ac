/*
 * Usage-reporting client built on TiddaService with a fixed host and the /usage.asmx path.
 * updateDownloadCount sends an updateData call for the game with key dwn and value incr, and the
 * outcome lands in the inherited status and error fields.
 */
package com.ts.utility;

public class TiddaUsage extends TiddaService
{
	public TiddaUsage()
	{
		super("s.playserver.example", "/usage.asmx");
	}

	public void setServiceName(String servicePath)
	{
		// Changes the path used by later getData calls on this instance.
		service = servicePath;
	}
	
	public void updateDownloadCount(String game)
	{
    	try
    	{
    		xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">YOUR_USERNAME</Username><Password xsi:type=\"xsd:string\">YOUR_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><updateData xmlns=\"http://tempuri.org/\"><game xsi:type=\"xsd:string\">"+ game +"</game><key xsi:type=\"xsd:string\">dwn</key><value xsi:type=\"xsd:string\">incr</value></updateData></soap:Body></soap:Envelope>";
    		getData(new parseHandlerMethodSucess(),"updateData");    		
    	}
    	catch ( Exception ex ) {}
	}
}
