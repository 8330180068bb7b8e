package de.aldano.ultra;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads pilzliste.xml: one pilz element per mushroom with the elements name, latein, src,
 * eigenschaften (comma-separated trait keywords), doppelgaenger (comma-separated 1-based ids),
 * autor, von, bis, mindurchmesser and maxdurchmesser. A Pilz gets its position in the list as ID.
 */
public class SaxHandler extends DefaultHandler {

	ArrayList<Pilz> outList = new ArrayList<Pilz>();

	/** Text of the element that is open, null between elements. */
	StringBuilder sb = null;
	Pilz pilz = null;

	SaxHandler() {
	}

	ArrayList<Pilz> getResults() {
		return outList;
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("pilz")) {
			pilz = new Pilz();
			pilz.ID = outList.size();
		}
		sb = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one element's text over several calls, so text is appended
		if (sb != null) sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {
		String text = sb == null ? "" : sb.toString().trim();
		sb = null;
		if (pilz == null) return;
		if (qName.equalsIgnoreCase("name")) pilz.name = text;
		else if (qName.equalsIgnoreCase("latein")) pilz.latein = text;
		else if (qName.equalsIgnoreCase("src")) pilz.src = text;
		else if (qName.equalsIgnoreCase("eigenschaften")) {
			for (String eigenschaft : text.split(",")) {
				if (eigenschaft.trim().length() > 0) pilz.pilzeigenschaft.add(eigenschaft.trim());
			}
		} else if (qName.equalsIgnoreCase("doppelgaenger")) {
			for (String id : text.split(",")) {
				if (id.trim().length() > 0) pilz.doppelgaenger.add(Integer.valueOf(id.trim()));
			}
		} else if (qName.equalsIgnoreCase("autor")) pilz.autorID = Integer.parseInt(text);
		else if (qName.equalsIgnoreCase("von")) pilz.von = Integer.parseInt(text);
		else if (qName.equalsIgnoreCase("bis")) pilz.bis = Integer.parseInt(text);
		else if (qName.equalsIgnoreCase("mindurchmesser")) pilz.minDurchmesser = Integer.parseInt(text);
		else if (qName.equalsIgnoreCase("maxdurchmesser")) pilz.maxDurchmesser = Integer.parseInt(text);
		else if (qName.equalsIgnoreCase("pilz")) {
			outList.add(pilz);
			pilz = null;
		}
	}
}
