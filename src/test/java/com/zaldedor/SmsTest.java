package com.zaldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SmsTest extends MidletHarness {

	/** Sends from the Help form to that number and gives the SMS lines printed. */
	private static String send(String number) throws Exception {
		go(5);
		key(Canvas.FIRE);
		Form help = (Form) shown("Help");
		type(help, 2, number);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			command("Send");
			canvasShown();
			// the message goes in a thread of its own
			for (int i = 0; i < 20 && printed.toString().indexOf("SMS to ") < 0; i++) {
				Thread.sleep(50);
			}
		} finally {
			System.setOut(out);
		}
		return printed.toString().replaceAll("(?m)^(?!SMS to ).*\\R?", "");
	}

	@Test
	public void helpSendsTheRecommendationToTheNumberGiven() throws Exception {
		final Throwable[] uncaught = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				uncaught[0] = error;
			}
		});
		register();
		go(5);
		key(Canvas.FIRE);
		String text = ((TextField) ((Form) shown("Help")).get(1)).getString();
		// no number: nothing is sent, and the connection is closed all the same
		assertEquals("", send(""));
		assertEquals("SMS to 5551234: " + text + System.lineSeparator(), send("5551234"));
		assertNull(uncaught[0]);
	}
}
