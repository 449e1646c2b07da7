/*
 * Saves the Settings form and checks that a fresh model reads back each value. It then reopens the
 * form, blanks fields and switches units: the form is rebuilt with imperial labels, the unit is
 * stored at once, and blanked fields are stored as 0.
 */
package com.zaldedor;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SettingsTest extends MidletHarness {

	@Test
	public void settingsAreStoredAndSwitchingUnitsRebuildsTheForm() throws Exception {
		register();
		go(4);
		key(Canvas.FIRE);
		Form form = (Form) shown("Settings");
		type(form, 0, "1975");
		type(form, 1, "70");
		type(form, 2, "175");
		type(form, 3, "15");
		((ChoiceGroup) form.get(4)).setSelectedIndex(1, true);
		command("OK");
		canvasShown();
		PulseModel model = new PulseModel();
		assertEquals(1975, model.birthYear);
		assertEquals(70, model.weight);
		assertEquals(175, model.height);
		assertEquals(15, model.beatsToCount);
		assertEquals(1, model.gender);
		assertEquals(0, model.metric);

		key(Canvas.FIRE);
		form = (Form) shown("Settings");
		// an emptied field is a setting not given, 0
		type(form, 0, "");
		ChoiceGroup units = (ChoiceGroup) form.get(5);
		units.setSelectedIndex(1, true);
		// A programmatic setSelectedIndex does not notify the listener in MIDP, so the change is
		// reported by hand. The wait below ends once a rebuilt form replaces this one.
		midlet.itemStateChanged(units);
		for (int i = 0; i < 100 && current() == form; i++) {
			Thread.sleep(50);
		}
		form = (Form) current();
		assertEquals("weight in lb", form.get(1).getLabel());
		assertEquals("height in inches", form.get(2).getLabel());
		assertEquals("0", ((TextField) form.get(0)).getString());
		assertEquals(1, new PulseModel().metric);
		type(form, 2, "");
		command("OK");
		canvasShown();
		assertEquals(0, new PulseModel().height);
		assertEquals(70, new PulseModel().weight);
	}
}
