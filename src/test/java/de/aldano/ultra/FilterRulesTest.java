/*
 * Robolectric tests of the month and cap diameter filters, checking which of the twelve listed
 * mushrooms pass each range. result turns the adapter's contents into 1-based numbers, so the
 * expected sets read as comma lists.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

	/** Numbers (1-based) of the mushrooms in the current result. */
	static String result(PilzsucheActivity main) {
		SearchTest.found(main);
		StringBuilder sb = new StringBuilder();
		// Adding 1 to each 0-based ID gives the 1-based numbers, so IDs 0 and 2 read as 1,3.
		for (int i = 0; i < main.adapter.getCount(); i++) sb.append(i == 0 ? "" : ",").append(main.adapter.getItem(i).ID + 1);
		return sb.toString();
	}

	static String monate(PilzsucheActivity main, int von, int bis) {
		// Spinner positions are 0-based, so month 6 is position 5.
		LayoutThree.monatvon.setSelection(von - 1);
		LayoutThree.monatbis.setSelection(bis - 1);
		return result(main);
	}

	@Test
	public void seasonMustCoverTheMonthRangeAlsoOverTheYearEnd() {
		PilzsucheActivity main = Launch.start();
		main.findViewById(R.id.btn_monat).performClick();
		assertEquals("1,2,3,6,11", monate(main, 6, 6));
		assertEquals("4,7,9,11,12", monate(main, 10, 11));
		assertEquals("9,10", monate(main, 12, 12));
		// The range 11 to 2 crosses the year end, and only mushrooms whose season covers November
		// through February pass, the same two as for December alone.
		assertEquals("9,10", monate(main, 11, 2));
		assertEquals("9,10", monate(main, 1, 3));
		assertEquals("", monate(main, 3, 4));
		assertEquals("", monate(main, 9, 12));
		main.findViewById(R.id.btn_monat).performClick();
		// Unchecking the month button shows all 12 mushrooms again.
		assertEquals(12, SearchTest.found(main));
	}

	@Test
	public void capMustSpanTheDiameterRange() {
		PilzsucheActivity main = Launch.start();
		SearchTest.durchmesser(main, 12, 20, R.id.btn_duchmesser_ok);
		assertEquals("1,7,8,9", result(main));
		main.findViewById(R.id.btn_durchmesser).performClick();
		assertEquals(12, SearchTest.found(main));
		SearchTest.durchmesser(main, 1, 1, R.id.btn_duchmesser_ok);
		assertEquals("11", result(main));
		main.findViewById(R.id.btn_durchmesser).performClick();
		SearchTest.durchmesser(main, 20, 25, R.id.btn_duchmesser_ok);
		assertEquals("1,8", result(main));
		main.findViewById(R.id.btn_durchmesser).performClick();
		// Cancel leaves the diameter toggle unchecked and the list unfiltered.
		SearchTest.durchmesser(main, 20, 25, R.id.btn_duchmesser_cancel);
		assertFalse(((android.widget.ToggleButton) main.findViewById(R.id.btn_durchmesser)).isChecked());
		assertEquals(12, SearchTest.found(main));
	}
}
