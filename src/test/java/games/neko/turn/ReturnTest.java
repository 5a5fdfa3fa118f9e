package games.neko.turn;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.awt.PGraphicsJava2D;

// Drives the sketch as Return.main joins it: setup(), draw() and the mouse handlers, with a
// player's input in mouseX, mouseY and mousePressed, each in a temporary folder. The start test
// opens the real sketch in a window (it needs a display); the others draw offscreen.
public class ReturnTest {

	File dir;
	String home = System.getProperty("user.dir");
	String shown;

	@Before
	public void folder() throws Exception {
		dir = Files.createTempDirectory("return").toFile();
		// runSketch takes the sketch folder from user.dir, so scores.txt is written to and read
		// from this temporary folder.
		System.setProperty("user.dir", dir.getPath());
	}

	@After
	public void back() {
		// Restored after each test so later tests and the JVM see the starting folder again.
		System.setProperty("user.dir", home);
	}

	String scores() throws Exception {
		return Files.readString(new File(dir, "scores.txt").toPath()).trim();
	}

	void scores(String line) throws Exception {
		Files.writeString(new File(dir, "scores.txt").toPath(), line + "\n");
	}

	Return game() {
		Return r = new Return() {
			public void text(String s, float x, float y) {
				shown = s;
				super.text(s, x, y);
			}
		};
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(r);
		// Not primary, so it draws offscreen without opening a window.
		g.setPrimary(false);
		g.setSize(720, 1280);
		r.g = g;
		r.width = 720;
		r.height = 1280;
		r.frameRate = 10;
		// The sketch's folder, taken from user.dir as runSketch takes it at start
		r.sketchPath();
		// Drawing in setup needs an open frame.
		g.beginDraw();
		r.setup();
		return r;
	}

	void away(Return r) {
		// Balls far above the screen cannot hit the player during the test.
		for (Return.Ball b : r.balls) b.pos.y = -100000;
	}

	void drag(Return r, int x, int y, int toX, int toY) {
		r.mouseX = x;
		r.mouseY = y;
		r.mousePressed = true;
		r.mousePressed();
		r.mouseX = toX;
		r.mouseY = toY;
		r.draw();
		r.mousePressed = false;
		r.mouseReleased();
	}

	@Test
	public void startWritesScoresWhereStarted() throws Exception {
		Return.main(new String[0]);
		// Waits at most 100 × 100 ms = 10 s for the sketch thread to write the file; a missing
		// file has length 0.
		for (int i = 0; i < 100 && new File(dir, "scores.txt").length() == 0; i++) Thread.sleep(100);
		assertEquals("0;0", scores());
	}

	@Test
	public void playMovesReversesWrapsAndCounts() {
		Return r = game();
		away(r);
		assertEquals(10, r.balls.size());
		r.draw();
		assertEquals(365, r.pos.x, 0.01);
		r.mousePressed();
		r.draw();
		assertTrue(r.pos.x < 365);
		r.pos.x = 2;
		r.draw();
		assertTrue(r.pos.x > 700);
		r.mousePressed();
		r.draw();
		assertTrue(r.pos.x < 20);
		// Four earlier draws plus these 13 make 17 frames; at frameRate 10 that is 1.7 seconds.
		for (int i = 0; i < 13; i++) r.draw();
		// 1.7 seconds survived are shown as 2
		assertEquals(1.7f, r.score, 0.01);
		assertEquals("2", shown);
		// Balls fall faster as the score grows: twice as fast after a minute
		Return.Ball b = r.balls.get(0);
		b.pos.y = 0;
		r.score = 60;
		b.run();
		assertEquals(2 * b.speed, b.pos.y, 0.01);
	}

	@Test
	public void deathGoesToItsDeadScreenAndSavesBeatenScore() throws Exception {
		scores("5;2");
		Return r = game();
		for (int screen = 0; screen <= 2; screen += 2) {
			r.screen = screen;
			away(r);
			r.balls.get(0).pos = r.new Vector(r.pos.x, r.pos.y);
			r.balls.get(1).pos = r.new Vector(r.pos.x, r.pos.y);
			r.score = 4;
			r.draw();
			assertEquals(screen + 1, r.screen);
			assertEquals(1, r.deadCool, 0);
		}
		// 4 does not beat normal's 5, but beats hard's 2
		assertEquals("5;4", scores());
	}

	@Test
	public void deadScreenWaitsThenReplaysOrSwitches() {
		Return r = game();
		r.screen = 1;
		r.deadCool = 1;
		r.score = 3;
		r.pos.x = 10;
		drag(r, 100, 100, 100, 100);
		assertEquals(1, r.screen);
		for (int i = 0; i < 11; i++) r.draw();
		// The earlier tap came while deadCool had not run out; 11 frames at frameRate 10 pass the
		// one second.
		drag(r, 100, 100, 100 + (int)r.sens, 100);
		assertEquals(3, r.screen);
		assertEquals(0, r.score, 0);
		drag(r, 100, 100, 100, 100 + (int)r.sens);
		assertEquals(1, r.screen);
		// A drag shorter than sens is a tap; its tint is half way to red
		drag(r, 100, 100, 100 + (int)(r.sens / 2), 100);
		// The green channel of the corner pixel, read after the tinted frame.
		assertEquals(127, r.g.get(0, 0) >> 8 & 0xff, 2);
		assertEquals(0, r.screen);
		assertEquals(360, r.pos.x, 0);
	}

	@Test
	public void hardPlayIsOneAndAHalfTimesFaster() {
		Return r = game();
		r.screen = 3;
		drag(r, 100, 100, 100, 100);
		assertEquals(2, r.screen);
		assertEquals(7.5f, r.speed, 0.001);
		for (Return.Ball b : r.balls) assertTrue(b.speed >= 6);
	}

	@Test
	public void highScoresKeepOneLinePerMode() throws Exception {
		Return r = game();
		r.save(false, 7);
		r.save(true, 3);
		assertEquals("7;3", scores());
		r.save(false, 9);
		assertEquals(9, r.load(false));
		assertEquals(3, r.load(true));
	}
}
