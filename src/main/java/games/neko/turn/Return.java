/*
 * Runs a full-screen Processing game in which the player's dot slides sideways and wraps around
 * the screen edges while balls fall from above, and each tap reverses the dot. draw picks play or
 * deadScreen from screen, and the mouse handlers move between the four screens, restarting through
 * setup and, for hard mode, hard. Sizes and speeds are scaled from a 720 by 1280 design to the
 * real screen with map. The normal and hard high scores share one line of a text file written by
 * save and read by load.
 */
package games.neko.turn;

import java.util.ArrayList;

import processing.core.PApplet;

public class Return extends PApplet {

	Vector pos;
	ArrayList<Ball> balls;
	
	float speed;
	float size;
	float score;
	
	// Place to save highscore
	String place = "scores.txt";
	
	// 0 play, 1 dead screen, 2 hard play, 3 hard dead screen
	int screen = 0;
	int designWidth = 720;
	int designHeight = 1280;
	
	float difficulty = 1;
	
	float deadCool;
	
	float sens;
	
	/**
	 * The press point recorded on a dead screen is compared with the current or release point to
	 * tell a tap from a drag.
	 */
	int startX, startY, endX, endY;
	
	class Ball {
		Vector pos;
		float size;
		float speed;
		
		public Ball() {
			init();
		}
		
		/**
		 * Places the ball at a random x between two screen heights and a sixteenth of a height
		 * above the top, so balls arrive staggered. Speed is 5 design pixels times 0.8 to 1.1, or
		 * 1.2 to 1.65 on the hard screen.
		 */
		public void init() {
			pos = new Vector();
			pos.x = random(width);
			pos.y = random(-height * 2, -height / 16);
			size = map(75, 0, designWidth, 0, width);
			speed = map(5, 0, designHeight, 0, height);
			float multiplier = random(0.8f, 1.1f);
			if(screen == 2) multiplier *= 1.5F;
			speed *= multiplier;
		}
		
		public void run() {
			// Speed grows with score: at score 60 and difficulty 1 a ball moves at twice its base
			// speed.
			pos.y += speed * (1 + score / 60 * difficulty);
			// Once fully below the bottom edge the ball is recycled instead of replaced.
			if (pos.y >= height + size) {
				init();
			}
		}
	}
	
	class Vector {
		float y;
		float x;
		
		public Vector(float x, float y) {
			this.x = x;
			this.y = y;
		}
		
		public Vector() {
			y = 0;
			x = 0;
		}
	}
	
	public float Vdist(Vector from, Vector to) {
		return dist(from.x, from.y, to.x, to.y);
	}
	public void setup() {
		balls = new ArrayList<Ball>();
		for(int i = 0; i < 10; i++) {
			balls.add(new Ball());
		}
		// setup also runs on every restart, so it rebuilds the balls and resets the position,
		// speed, direction and score.
		pos = new Vector(width / 2, height / 3 * 2);
		speed = map(5, 0, designWidth, 0, width);
		size = map(75, 0, designWidth, 0, width);
		noStroke();
		smooth();		
		
		sens = map(150, 0, designWidth, 0, width);		
		score = 0;
		
		// Check for highscore file
		int savedScore = load(false);
		// A negative result means the file could not be read, so a 0;0 record is written.
		if(savedScore < 0) {
			save(false, 0);
			
		}
	}
	
	/**
	 * Called right after setup for hard mode, so it scales the freshly reset speed.
	 */
	public void hard() {
		speed *= 1.5F;
	}
	
	public void draw() {
		smooth();
		// Selection of screen
		switch (screen) {
			case 0: play(false); break;
			case 1: deadScreen(false); break;
			case 2: play(true); break;
			case 3: deadScreen(true); break;
		}
		smooth();
	}
	
	public void deadScreen(boolean type) {
		background(255);
		if(type) background(255, 0, 0);
		// Score
		if(score > 0) {
			textAlign(CENTER);
			textSize(map(300, 0, designWidth, 0, width));
			fill(0, 50);
			text("" + (int)(score), width / 2, height / 2);
		}
		// Highscore
		if(load(type) > 0) {
			textAlign(CENTER);
			textSize(map(100, 0, designWidth, 0, width));
			fill(0, 50);
			text("" + load(type), width / 2, height / 1.75f);
		}
		// Delay. Not a good idea and don't use this technic. It's just fast solution.
		if(deadCool > 0) deadCool -= 1 / frameRate;
		// Otherwise initialize next
		else {
			// Past the one-second cooldown the restart ball is drawn.
			fill(255, 0, 0);
			if(type) fill(255);
			if (mousePressed) {
				float between = Vdist(new Vector(startX, startY), new Vector(mouseX, mouseY) );
				// The tint grows with drag length and is complete once the drag reaches sens, the
				// distance that switches mode on release.
				background(255, 255 - between / sens * 255, 255 - between / sens * 255);
				fill(255, between / sens * 255, between / sens * 255);
				if(type) background(255, between / sens * 255, between / sens * 255);
				if(type) fill(255, 255 - between / sens * 255, 255 - between / sens * 255);
			}
			// Another ball for option to choose level
			ellipse(width / 2, pos.y, size, size);
		}
	}

	public void play(boolean type) {
		// The sign of speed, flipped on each tap, sets the direction, and the size grows with
		// score as for the balls.
		pos.x += speed * (1 + (score / 60 * difficulty));
		// Wrapping keeps pos.x between 0 and width.
		if (pos.x <= 0) {
			pos.x += width;
		}
		if (pos.x >= width) {
			pos.x -= width;
		}
		score += 1 / frameRate;
		if(!type) background(255);
		else background(255, 0, 0);
		textAlign(CENTER);
		textSize(map(300, 0, designWidth, 0,width));
		fill(0, 50);
		text("" + round(score), width / 2, height / 2);
		for (Ball b: balls) {
			// Ball pulse
			b.run();
			// Ball caught player
			if (Vdist(b.pos, pos) < (b.size + size) / 2) {
				// Moves from play (0 or 2) to its dead screen (1 or 3).
				screen = type ? 3 : 1;
				// The dead screen ignores taps for one second.
				deadCool = 1;
				if(load(type) < score) save(type, (int)(score));
			}
			if(!type) fill(0);
			else fill(255);
			ellipse(b.pos.x, b.pos.y, b.size, b.size);
			// Links every pair of balls closer than four diameters; each ball also pairs with
			// itself.
			for(Ball r: balls) {
				if(Vdist(b.pos, r.pos) < b.size * 4) {
					if(!type) stroke(0);
					else stroke(255);
					strokeWeight(map(2, 0, designWidth, 0, width));
					line(b.pos.x, b.pos.y, r.pos.x, r.pos.y);
					noStroke();
				}
			}
		}
		if(!type) fill(255, 0, 0);
		else fill(255);
		ellipse(pos.x, pos.y, size, size);
		// Copies shifted by one width draw the part of the dot that crosses an edge.
		ellipse(pos.x + width, pos.y, size, size);
		ellipse(pos.x - width, pos.y, size, size);
	}

	public void mousePressed() {
		if (screen == 0 || screen == 2) {
			speed = -speed;
		}
		else if(screen == 1 || screen == 3) {
			startX = mouseX;
			startY = mouseY;
		}
	}
	
	public void mouseReleased() {
		if(screen == 0 || screen == 2) return;
		if(screen == 1 || screen == 3) {
			if(deadCool > 0) return;
			endX = mouseX;
			endY = mouseY;
			float between = Vdist(new Vector(startX, startY), new Vector(endX, endY));
			// if dragged
			if(between >= sens) {
				// Screen change
				switch(screen) {
					// A drag of at least sens toggles between the normal and hard dead screens and
					// clears the score, so it is not shown.
					case 1: screen = 3; break;
					case 3: screen = 1; break;
				}
				score = 0;
			}
			// else play
			else {
				switch(screen) {
					case 1: {
						screen = 0;
						// A shorter movement counts as a tap and restarts the matching mode.
						setup();
						break;
					}
					case 3: {
						screen = 2;
						setup();
						hard();
						break;
					}
				}
			}
		}
		
		
		
	}

	public void save(boolean type, int mark) {
		int normal = load(false);
		int hard = load(true);
		if(normal < 0) normal = 0;
		if(hard < 0) hard = 0;
		// Both scores are rewritten as normal;hard, keeping the other mode's stored value. When
		// saving normal, mark is reused to carry the hard score.
		if(!type) {
			normal = mark;
			mark = hard;
		}
		String[] s = { normal + ";" + mark};
		saveStrings(place, s);
	}

	public int load(boolean type) {
		String[] s = loadStrings(place);
		if(s == null) return -1;
		// Expects the first line to hold two integers separated by a semicolon.
		int normal = Integer.parseInt(s[0].split(";")[0]);
		int hard = Integer.parseInt(s[0].split(";")[1]);
		if(!type) return normal;
		return hard;
	}
	
	public void settings() {
		fullScreen();
		smooth();
	}
	
	static public void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "games.neko.turn.Return" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
