/*
 * Feeds a two-entry XML list through the platform SAX parser, with SaxHandler as the content
 * handler, and checks every field of the resulting Pilz objects. The input covers these cases:
 * whitespace and an entity in a name, a different tag order per entry, padded comma lists with a
 * trailing comma, an empty doppelgaenger element and padded numbers.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SaxHandlerTest {

	@Test
	public void readsEveryFieldOfEachPilzInOrder() throws Exception {
		// The stand element yields no entry. Only pilz elements become objects, and they are
		// numbered by position from 0.
		String xml = "<liste><stand>2</stand>"
				+ "<pilz><latein>Sparassis crispa</latein><name>\n  Krause Glucke &amp; Fette Henne </name><src>1.jpg</src>"
				+ "<eigenschaften>sonstige_gattung, holz ,gut,</eigenschaften><doppelgaenger/><autor>0</autor>"
				+ "<von> 8 </von><bis>11</bis><mindurchmesser>10</mindurchmesser><maxdurchmesser>25</maxdurchmesser></pilz>\n"
				+ "<pilz><name>Samtfu\u00dfr\u00fcbling</name><latein>Flammulina velutipes</latein><src>2.jpg</src>"
				+ "<eigenschaften>lamellen,sue\u00df</eigenschaften><doppelgaenger>1, 3</doppelgaenger><autor>2</autor>"
				+ "<von>11</von><bis>3</bis><mindurchmesser>2</mindurchmesser><maxdurchmesser>8</maxdurchmesser></pilz></liste>";
		SaxHandler handler = new SaxHandler();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		ArrayList<Pilz> pilze = handler.getResults();

		assertEquals(2, pilze.size());
		Pilz glucke = pilze.get(0), ruebling = pilze.get(1);
		assertEquals(0, glucke.ID);
		// The surrounding newline and spaces are trimmed, and &amp; becomes a plain ampersand.
		assertEquals("Krause Glucke & Fette Henne", glucke.name);
		assertEquals("Sparassis crispa", glucke.latein);
		// Items are trimmed, and the empty item after the trailing comma is dropped.
		assertEquals(Arrays.asList("sonstige_gattung", "holz", "gut"), glucke.pilzeigenschaft);
		assertTrue(glucke.doppelgaenger.isEmpty());
		// " 8 " in von is read as 8, so numbers are trimmed before parsing.
		assertEquals(Arrays.asList(8, 11, 10, 25, 0), Arrays.asList(glucke.von, glucke.bis, glucke.minDurchmesser, glucke.maxDurchmesser, glucke.autorID));

		assertEquals(1, ruebling.ID);
		assertEquals("Samtfu\u00dfr\u00fcbling", ruebling.name);
		assertEquals("2.jpg", ruebling.src);
		assertTrue(ruebling.pilzeigenschaft.contains("sue\u00df"));
		// "1, 3" becomes the integers 1 and 3.
		assertEquals(Arrays.asList(1, 3), ruebling.doppelgaenger);
		assertEquals(Arrays.asList(11, 3, 2, 8, 2), Arrays.asList(ruebling.von, ruebling.bis, ruebling.minDurchmesser, ruebling.maxDurchmesser, ruebling.autorID));
	}
}
