package com.zaldedor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts u-MON in MicroEmulator headless, once per test JVM, and drives it as a user does.
 */
abstract class MidletHarness {

	static MidletStart midlet;
	static MonitorCanvas canvas;

	static void start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.zaldedor.MidletStart"});
			midlet = (MidletStart) MIDletBridge.getCurrentMIDlet();
			shown("Register");
		}
	}

	/** Starts the program and passes the Register form with an empty key, as tries remain. */
	static void register() throws Exception {
		if (canvas != null) {
			return;
		}
		start();
		command("Register");
		for (int i = 0; i < 100 && !(current() instanceof MonitorCanvas); i++) {
			Thread.sleep(50);
		}
		canvas = (MonitorCanvas) current();
		settle();
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits for the display to show the screen of that title, as setCurrent may come later. */
	static Displayable shown(String title) throws InterruptedException {
		for (int i = 0; i < 100 && !(current() != null && title.equals(current().getTitle())); i++) {
			Thread.sleep(50);
		}
		assertTrue("shows " + title, title.equals(current().getTitle()));
		return current();
	}

	static void canvasShown() throws InterruptedException {
		for (int i = 0; i < 100 && current() != canvas; i++) {
			Thread.sleep(50);
		}
		assertTrue("shows the canvas", current() == canvas);
	}

	/** The command labelled so on the screen shown, given to the MIDlet as a soft key would. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector commands = (Vector) getCommands.invoke(screen);
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label)) {
				midlet.commandAction(command, screen);
				return;
			}
		}
		throw new AssertionError(label + " is not on " + screen.getTitle());
	}

	/** Releases the key of that game action on the canvas once a slide has ended, and waits for its own. */
	static void key(int gameAction) throws InterruptedException {
		settle();
		canvas.keyReleased(canvas.getKeyCode(gameAction));
		settle();
	}

	static void settle() throws InterruptedException {
		for (int i = 0; i < 100 && canvas.transitioning; i++) {
			Thread.sleep(50);
		}
		assertFalse("the slide ends", canvas.transitioning);
	}

	/** Moves right to the screen. */
	static void go(int screen) throws InterruptedException {
		for (int i = 0; i < 7 && canvas.screen != screen; i++) {
			key(Canvas.RIGHT);
		}
	}

	/** Paints the canvas' top and content in the display's event thread and gives the strings drawn. */
	static String drawn(final MonitorCanvas target) throws Throwable {
		final StringBuffer text = new StringBuffer();
		final Throwable[] error = new Throwable[1];
		J2SEMutableImage image = new J2SEMutableImage(target.getWidth(), target.getHeight());
		final Graphics graphics = new J2SEDisplayGraphics((Graphics2D) image.getImage().getGraphics(), image) {
			public void drawString(String string, int x, int y, int anchor) {
				text.append(string).append('\n');
				super.drawString(string, x, y, anchor);
			}
		};
		final Object done = new Object();
		synchronized (done) {
			Display.getDisplay(midlet).callSerially(new Runnable() {
				public void run() {
					target.topDirty = true;
					target.contentDirty = true;
					try {
						target.paint(graphics);
					} catch (Throwable t) {
						error[0] = t;
					}
					synchronized (done) {
						done.notify();
					}
				}
			});
			done.wait(5000);
		}
		if (error[0] != null) {
			throw error[0];
		}
		return text.toString();
	}

	static void type(Form form, int item, String value) {
		((TextField) form.get(item)).setString(value);
	}

	/** Fills and saves the Settings form: birth year, weight, height and beats to count. */
	static void settings(String year, String weight, String height, String beats) throws Exception {
		go(4);
		key(Canvas.FIRE);
		Form form = (Form) shown("Settings");
		type(form, 0, year);
		type(form, 1, weight);
		type(form, 2, height);
		type(form, 3, beats);
		command("OK");
		canvasShown();
	}

	/** Counts the pulse on screen 1 for that time and gives the alert that shows it. */
	static Alert pulse(long millis) throws Exception {
		go(1);
		key(Canvas.FIRE);
		Thread.sleep(millis);
		key(Canvas.FIRE);
		for (int i = 0; i < 100 && !(current() instanceof Alert && current().getTitle().endsWith("pulse monitor")); i++) {
			Thread.sleep(50);
		}
		return (Alert) current();
	}

	/** The BPM that a pulse alert's text gives. */
	static int bpm(Alert alert) {
		String text = alert.getString();
		return Integer.parseInt(text.substring(text.indexOf(" is ") + 4, text.indexOf(" BPM")));
	}

	/** The walk test on screen 3: walks for that time, then measures and saves the pulse. */
	static void walk(long millis) throws Exception {
		go(3);
		key(Canvas.FIRE);
		Thread.sleep(millis);
		key(Canvas.FIRE);
		shown("Walk Results");
		command("Measure");
		canvasShown();
		pulse(900);
		command("Save");
	}

	/** Exercises on screen 2 with the calories per hour typed, measures and saves the pulse. */
	static void exercise(String calories, long millis) throws Exception {
		go(2);
		key(Canvas.FIRE);
		type((Form) shown("Calories per hour"), 0, calories);
		command("Continue");
		canvasShown();
		Thread.sleep(millis);
		key(Canvas.FIRE);
		shown("Exersise timing");
		command("Measure");
		canvasShown();
		pulse(900);
		command("Save");
		canvasShown();
	}
}
