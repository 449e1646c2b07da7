/*
 * Checks the Register form at the first start: it shows the activation code and ten tries left,
 * and it passes with an empty key. After ten more starts, the Register command leaves a different
 * MIDlet current.
 */
package com.zaldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LicenceTest extends MidletHarness {

	@Test
	public void registerGoesOnWhileTriesRemainAndEndsTheProgramAfter() throws Exception {
		start();
		Form form = (Form) current();
		assertEquals("Activation Code\n" + LicenseManager.readActivationCode(), ((StringItem) form.get(0)).getText());
		assertEquals("10 tries left\n", ((StringItem) form.get(2)).getText());
		register();

		// ten more starts use up the tries
		for (int i = 0; i < 10; i++) {
			// Each call counts as one more start.
			midlet.startApp();
		}
		shown("Register");
		command("Register");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
