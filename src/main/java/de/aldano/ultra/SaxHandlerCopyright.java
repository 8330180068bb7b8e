package de.aldano.ultra;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandlerCopyright extends DefaultHandler {

	boolean bID = false;
	boolean bvorname = false;
	boolean bnachname = false;;
	boolean bstadt = false;
	boolean blizenz = false;
	
	ArrayList<Copyright> outList = new ArrayList<Copyright>();
	
	StringBuilder sbID = null;
	StringBuilder sbvorname = null;
	StringBuilder sbnachname = null;
	StringBuilder sbstadt = null;
	StringBuilder sblizent = null;
	
    SaxHandlerCopyright() {
    }
    
    ArrayList<Copyright> getResults() {
        return outList;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {    
    }

    @Override
    public void startElement(String uri, String localName, 
    		String qName, Attributes attributes) throws SAXException {
        // Every start tag resets all five flags, so only the element just opened collects text,
        // and any other element switches collection off.
        if (qName.equalsIgnoreCase("id")){
        	bID = true;
        	sbID = new StringBuilder();
        } else bID = false;
        
        if (qName.equalsIgnoreCase("vorname")){ 
        	bvorname = true;
        	sbvorname = new StringBuilder();
        } else bvorname = false;
        
        if (qName.equalsIgnoreCase("nachname")){ 
        	bnachname = true;
        	sbnachname = new StringBuilder();
        } else bnachname = false;
        
        if (qName.equalsIgnoreCase("stadt")){ 
        	bstadt = true;
        	sbstadt = new StringBuilder();
        } else bstadt = false;
        
        if (qName.equalsIgnoreCase("lizenz")){
        	blizenz = true;
        	sblizent = new StringBuilder();
        } else blizenz = false;
    }

    @Override
    public void characters(char[] ch, int start, int length) 
    		throws SAXException {
    	int i;
    	// SAX may split one element's text over several characters() calls, so text is appended
    	// rather than assigned.
    	if(bID && sbID != null){
    		for(i=start; i < (start + length); i++){
    		sbID.append(ch[i]);
    		}
    	}
    	if(bvorname && sbvorname != null){
    		for(i=start; i < (start + length); i++){
    		sbvorname.append(ch[i]);
    		}
    	}
    	if(bnachname && sbnachname != null){
    		for(i=start; i < (start + length); i++){
    		sbnachname.append(ch[i]);
    		}
    	}
    	if(bstadt && sbstadt != null){
    		for(i=start; i < (start + length); i++){
    		sbstadt.append(ch[i]);
    		}
    	}
    	if(blizenz && sblizent != null){
    		for(i=start; i < (start + length); i++){
    		sblizent.append(ch[i]);
    		}
    		return;
    	}
    }

    @Override
    public void endElement(String uri, String localName, 
    		String qName) throws SAXException {
        
    	// Clearing the flags keeps whitespace between elements out of the buffers.
    	if (bID) bID = false;
    	if (bvorname) bvorname = false;
    	if (bnachname) bnachname = false;
    	if (bstadt) bstadt = false;
    	if (blizenz) blizenz = false;
    	
    	if ("lizenz".equals(qName)) {
    		
            // Each value comes from the latest element of that name, and id is trimmed before
            // parsing: " 7 " becomes 7, while non-numeric text throws NumberFormatException.
            Copyright temp = new Copyright(Integer.parseInt(sbID.toString().trim()), sbvorname.toString().trim(), 
            		sbnachname.toString().trim(), sbstadt.toString().trim(), sblizent.toString().trim());
            
            outList.add(temp);
        }
    	}
}
