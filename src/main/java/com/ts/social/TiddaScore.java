/*
 * Sends score-service requests as SOAP envelopes and turns the XML replies into public fields on
 * this object. Each public operation builds an envelope into the inherited xmldata and then calls
 * getData with a SAX handler and the operation name, so xmldata must be set before getData runs.
 * The handler callbacks write status, error and operation results (rank, score, settings,
 * listScore, listRank) straight into this object's fields, which are shared by all operations.
 * Every operation discards its exceptions, so callers learn the outcome only by reading those
 * fields afterwards.
 */
package com.ts.social;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TiddaScore extends TiddaService {

    /**
     * One row of a top-score reply, filled element by element by parseHandlerTopScore; fields
     * default to 0 and empty strings when an element is absent.
     */
    public class score {
        public float score = 0.0f;
        public String player = "";
        public String city = "";
        public String country = "";
    };

    /**
     * One entry of a challenge-rank reply: rank is kept as the raw text, while chNO is parsed to
     * an int.
     */
    public class ChallengeRank {
        public String rank;
        public int chNO;
    }

    /**
     * Holds the row being filled between a plscore start tag and its end tag; each new plscore
     * start replaces it.
     */
    public score currentScore = new score();
    /**
     * Rows are only ever appended here, and nothing in this class clears the list, so repeated
     * top-score calls accumulate rows from every reply.
     */
    public List<score> listScore = new ArrayList<score>();
    /**
     * Set by parseHandlerMyRank and score by parseHandlerScoreRecover; both keep the value from an
     * earlier call if a later reply lacks the element.
     */
    public String rank= "";
    public String score= "";

    /**
     * The superclass receives the host name and the .asmx path used for every request this object
     * makes.
     */
    public TiddaScore() {
        super("gameservice.example", "/gameservice.asmx");
    }

    /**
     * Replaces the inherited service value, so only requests made after this call are affected.
     */
    public void setServiceName( String name) {
        this.service = name;
    }

    /*
     * Escape text placed inside the SOAP request
     */
    private static String escapeXml(String value) {
        // The ampersand is replaced first so the entities added afterwards are not escaped again,
        // e.g. "a<b&c" becomes "a&lt;b&amp;c". String.valueOf turns a null argument into the text
        // "null" instead of throwing.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /*
     * Get ad status
     */
    public void adStatus(String gamename) {
        // Any exception from building or sending the request is dropped here, leaving status,
        // error and settings as the handler last set them.
        try {

            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">SERVICE_USER</Username><Password xsi:type=\"xsd:string\">SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><getSettings xmlns=\"http://tempuri.org/\"><name xsi:type=\"xsd:string\">" + escapeXml(gamename) + "</name></getSettings></soap:Body></soap:Envelope>";

            // The reply's onoff value ends up in settings.
            getData(new parseHandlerSettings(), "getSettings");

        } catch (Exception e) {
        }
        return;
    }

    /*
     * Get my rank
     */
    public void getMyRank(String devID, String gamename, int asc, String reportMode ) {
        try {

            // asc is written as decimal digits; each string argument passes through escapeXml
            // before it is placed inside an element.
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">SERVICE_USER</Username><Password xsi:type=\"xsd:string\">SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><getRank1 xmlns=\"http://tempuri.org/\"><devID xsi:type=\"xsd:string\">" +
                    escapeXml(devID) +"</devID><game xsi:type=\"xsd:string\">" +
                    escapeXml(gamename) +"</game><asc xsi:type=\"xsd:int\">" +
                    Integer.toString(asc) +"</asc><report xsi:type=\"xsd:string\">" + escapeXml(reportMode) + "</report></getRank1></soap:Body></soap:Envelope>";

            // Only status, error and rank are read from the reply.
            getData(new parseHandlerMyRank(),"getRank1");

        } catch (Exception e) {
        }
        return;
    }

    /*
     * Update player score
     */
    public void updateScore(
            String devID,
            String gameName,
            String player,
            float score,
            String city,
            String country) {

        try {

            // The float is appended using Java's default formatting, e.g. 12.5f becomes "12.5",
            // while very large or small values such as 1.0E10 appear in exponent form.
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">SERVICE_USER</Username><Password xsi:type=\"xsd:string\">SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><updateScoreDevid xmlns=\"http://tempuri.org/\"><devID xsi:type=\"xsd:string\">" +
                    escapeXml(devID) + "</devID><player xsi:type=\"xsd:string\">" +
                    escapeXml(player) + "</player><game xsi:type=\"xsd:string\">" +
                    escapeXml(gameName) + "</game><score xsi:type=\"float\">" +
                    score + "</score><city xsi:type=\"xsd:string\">" +
                    escapeXml(city) + "</city><country xsi:type=\"xsd:string\">" +
                    escapeXml(country) + "</country></updateScoreDevid></soap:Body></soap:Envelope>";

            // parseHandlerMethodSucess is not defined in this class, so what it records about the
            // reply is decided by the superclass.
            getData(new parseHandlerMethodSucess(), "updateScoreDevid" );

        }
        catch (Exception e) {
        }
        return;
    }

    /*
     * Get Top player score and their details
     */
    public void getTopScorer(String gameName, int count, int asc, String reportMode) {

        try {

            // count and asc are integers appended directly; gameName and reportMode are escaped.
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">SERVICE_USER</Username><Password xsi:type=\"xsd:string\">SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><getTopScorer1 xmlns=\"http://tempuri.org/\"><name xsi:type=\"xsd:string\">" +
                    escapeXml(gameName) + "</name><count xsi:type=\"xsd:int\">" +
                    count + "</count><asc xsi:type=\"xsd:int\">" +
                    asc + "</asc><report xsi:type=\"xsd:string\">" + escapeXml(reportMode) + "</report></getTopScorer1></soap:Body></soap:Envelope>";

            // Rows from this reply are appended after any rows already in listScore.
            getData(new parseHandlerTopScore(), "getTopScorer1" );

        }
        catch (Exception e) {
        }

        return;
    }

    /*
     * Recover user score
     */
    public void recoverScore(String gameName, String devID, String passwd) {

        try {

            // devID is escaped and sent as text even though the element is typed as int.
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">SERVICE_USER</Username><Password xsi:type=\"xsd:string\">SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><getScore xmlns=\"http://tempuri.org/\"><game xsi:type=\"xsd:string\">" +
                    escapeXml(gameName) + "</game><devID xsi:type=\"xsd:int\">" +
                    escapeXml(devID) + "</devID><passwd xsi:type=\"xsd:string\">" + escapeXml(passwd) + "</passwd></getScore></soap:Body></soap:Envelope>";

            // The scr element of the reply lands in the string field score.
            getData(new parseHandlerScoreRecover(), "getScore");

        }
        catch (Exception e) {
        }

        return;
    }

    /*
     * Update password for score recovery
     */
    public void updatePassword(String gameName, String devID, String passwd) {

        try {

            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">SERVICE_USER</Username><Password xsi:type=\"xsd:string\">SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><updatePasswd xmlns=\"http://tempuri.org/\"><game xsi:type=\"xsd:string\">" +
                    escapeXml(gameName) + "</game><devID xsi:type=\"xsd:int\">" +
                    escapeXml(devID) + "</devID><passwd xsi:type=\"xsd:string\">" + escapeXml(passwd) + "</passwd></updatePasswd></soap:Body></soap:Envelope>";

            // Uses the same handler as recoverScore, so a reply carrying scr also overwrites score
            // here.
            getData(new parseHandlerScoreRecover(), "updatePasswd");

        }
        catch (Exception e) {
        }

        return;
    }



    /**
     * Filled by parseHandlerChallengeRank and, like listScore, never cleared in this class.
     */
    public List<ChallengeRank> listRank = new ArrayList<ChallengeRank>();
    /**
     * Package-private so the handler's callbacks can share the entry being built across start and
     * end tags.
     */
    ChallengeRank currentRank;

    /*
     * Update player challenge score
     */
    public void updateChallengeScore(
        String devID,
        String gameName,
        String player,
        float score,
        String city,
        String country,
        String chNo) {

        try {

            // Unlike most envelopes here, these elements carry no xsi:type attributes; chNo is a
            // string and is escaped like the other text.
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username xsi:type=\"xsd:string\">SERVICE_USER</Username><Password xsi:type=\"xsd:string\">SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><updateChallengeScore xmlns=\"http://tempuri.org/\"><devID>" +
                escapeXml(devID) +"</devID><player>" +
                escapeXml(player) + "</player><game>" +
                escapeXml(gameName) + "</game><score>" +
                score + "</score><city>" +
                escapeXml(city) + "</city><country>" +
                escapeXml(country) + "</country><chNo>" +
                escapeXml(chNo) + "</chNo></updateChallengeScore></soap:Body></soap:Envelope>";

            // Uses the same success handler as updateScore.
            getData(new parseHandlerMethodSucess(), "updateChallengeScore" );

        }
        catch (Exception e) {
        }
        return;
    }

    /*
     * Get Challenge Top player score and their details
     */
    public void getChallengeTopScorer(String gameName, int count, int asc, short chNO) {
        try {

            // chNO is a short appended as decimal digits, so only the string gameName needs
            // escaping.
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>SERVICE_USER</Username><Password>SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><getChallengeTopScorer xmlns=\"http://tempuri.org/\"><name>" +
                    escapeXml(gameName) +"</name><count>" +
                    count + "</count><asc>" +
                    asc + "</asc><chNo>" +
                    chNO +"</chNo></getChallengeTopScorer></soap:Body></soap:Envelope>";

            // Reuses the top-score handler, so challenge rows are appended to listScore, not
            // listRank.
            getData(new parseHandlerTopScore(), "getChallengeTopScorer" );

        } catch (Exception e) {
        }
        return;
    }

    /*
     * Get Player Challenge rank
     */

    public void getMyChallengeRank(String devID, String gamename, int asc, String reportMode  ) {
        try {

            // Same shape as getMyRank but calls getChallengeRank, and its elements carry no
            // xsi:type attributes.
            xmldata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><AuthenticationHeader xmlns=\"http://tempuri.org/\"><Username>SERVICE_USER</Username><Password>SERVICE_PASSWORD</Password></AuthenticationHeader></soap:Header><soap:Body><getChallengeRank xmlns=\"http://tempuri.org/\"><devID>" +
                    escapeXml(devID) + "</devID><game>" +
                    escapeXml(gamename) + "</game><asc>" +
                    Integer.toString(asc) + "</asc><report>" + escapeXml(reportMode) + "</report></getChallengeRank></soap:Body></soap:Envelope>";

            // Results go to listRank; status and error are set as in the other handlers.
            getData(new parseHandlerChallengeRank(),"getChallengeRank");

        } catch (Exception e) {
        }
        return;
    }

    /**
     * Collects chrank entries: a chrank start tag creates a new ChallengeRank, and the rank and
     * chno end tags fill it in.
     */
    class parseHandlerChallengeRank extends TiddaService.ParseHandler {
        // Called at the start of an XML element:
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {

            if (localName.equals("status") ||
                    localName.equals("error") ||
                    localName.equals("rank") ||
                    localName.equals("chno"))
            {
                // resetsllExtractedString is called at each wanted start tag, so
                // getsllExtractedString at the matching end tag returns only that element's value.
                parseDataSet.resetsllExtractedString();
            }
            // Checked apart from the reset above, because chrank is a container whose own text is
            // never read.
            if (localName.equals("chrank")) {

                currentRank = new ChallengeRank();
            }


        }

        // Called at the end of an XML element:
        @Override
        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {

            if (localName.equals("status"))
            {
                status = parseDataSet.getsllExtractedString();
            }

            else if (localName.equals("error"))
            {
                error = parseDataSet.getsllExtractedString();
            }

            // This chain is separate from the status/error chain above, so both are tested for
            // every end tag.
            if (localName.equals("chrank")) {

                listRank.add(currentRank);
            }
            else if (localName.equals("rank")) {

                currentRank.rank = parseDataSet.getsllExtractedString();
            }
            else if (localName.equals("chno")) {

                // A chno value that is not a plain integer makes Integer.parseInt throw
                // NumberFormatException from endElement.
                currentRank.chNO = Integer.parseInt(parseDataSet.getsllExtractedString());
            }

        }
    }


    /**
     * Handles getMyRank replies, keeping the rank as the raw string given by the server.
     */
    class parseHandlerMyRank extends TiddaService.ParseHandler {
        // Called at the start of an XML element:
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {

            if (localName.equals("status") ||
                    localName.equals("error") ||
                    localName.equals("rank"))
            {
                parseDataSet.resetsllExtractedString();

            }

        }

        // Called at the end of an XML element:
        @Override
        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {

            if (localName.equals("status"))
            {
                status = parseDataSet.getsllExtractedString();
            }
            else if (localName.equals("error"))
            {
                error = parseDataSet.getsllExtractedString();
            }
            else if (localName.equals("rank")) {

                // This assigns the outer rank field, which the caller reads once getData has
                // returned.
                rank = parseDataSet.getsllExtractedString();

            }

        }
    }

    /**
     * Reads the recovered score as text from the scr element, along with status and error.
     */
    class parseHandlerScoreRecover extends TiddaService.ParseHandler {
        // Called at the start of an XML element:
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {

            if (localName.equals("status") ||
                    localName.equals("error") ||
                    localName.equals("scr"))
            {
                parseDataSet.resetsllExtractedString();

            }

        }

        // Called at the end of an XML element:
        @Override
        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {


            // The value is stored without parsing, so a non-numeric scr causes no error here.
            if (localName.equals("scr")) {

                score = parseDataSet.getsllExtractedString();
            }
            else if (localName.equals("status"))
            {
                status = parseDataSet.getsllExtractedString();
            }
            else if (localName.equals("error"))
            {
                error = parseDataSet.getsllExtractedString();
            }

        }
    }


    /**
     * Builds one score row per plscore element and appends it to listScore when that element
     * closes.
     */
    class parseHandlerTopScore extends TiddaService.ParseHandler {
        // Called at the start of an XML element:
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {

            if (localName.equals("status") ||
                    localName.equals("error") ||
                    localName.equals("player") ||
                    localName.equals("score") ||
                    localName.equals("city") ||
                    localName.equals("country"))
            { parseDataSet.resetsllExtractedString();
            }

            // A fresh row for each plscore keeps rows already added to listScore from being
            // overwritten by later elements.
            if (localName.equals("plscore")) {

                currentScore = new score();
            }

        }

        // Called at the end of an XML element:
        @Override
        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {

            // The row is added only at its end tag, after its player, score, city and country
            // children have been set.
            if (localName.equals("plscore")) {

                listScore.add(currentScore);
            }
            else if (localName.equals("score")) {

                // Float.parseFloat turns text such as "1234.5" into 1234.5f; empty or non-numeric
                // text throws NumberFormatException.
                currentScore.score = Float.parseFloat(parseDataSet.getsllExtractedString());

            }
            else if (localName.equals("player")) {
                currentScore.player = parseDataSet.getsllExtractedString();
            }
            else if (localName.equals("city")) {
                currentScore.city = parseDataSet.getsllExtractedString();
            }
            else if (localName.equals("country")) {
                currentScore.country = parseDataSet.getsllExtractedString();
            } else if (localName.equals("status"))
            {
                status = parseDataSet.getsllExtractedString();
            }
            else if (localName.equals("error"))
            {
                error = parseDataSet.getsllExtractedString();
            }

        }
    }

    /**
     * Holds the onoff value from the last adStatus reply that contained one.
     */
    public String settings="";

    /**
     * Handles adStatus replies by copying onoff into settings, plus status and error.
     */
    class parseHandlerSettings extends TiddaService.ParseHandler {
        // Called at the start of an XML element:
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {

            if (localName.equals("status") ||
                    localName.equals("error") ||
                    localName.equals("onoff"))
            {
                parseDataSet.resetsllExtractedString();
            }

        }

        // Called at the end of an XML element:
        @Override
        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {

            if (localName.equals("status"))
            {
                status = parseDataSet.getsllExtractedString();
            }

            else if (localName.equals("error"))
            {
                error = parseDataSet.getsllExtractedString();
            }

            else if (localName.equals("onoff"))
            {
                settings = parseDataSet.getsllExtractedString();
            }

        }
    }
}
