import javax.microedition.lcdui.Graphics;

/**
 * Fades the whole screen to black or back from black, one step a frame.
 */
public final class Fade {
	private static int level = 0;
	private static int[] row;

	/** Draws the next step; returns true on the frame the fade completes. */
	static boolean update(Graphics g, boolean out, int step) {
		level += step << 4;
		boolean done = level >= 255;
		if (done) {
			level = 255;
		}
		int alpha = out ? level : 255 - level;
		if (row == null) {
			row = new int[Game.screenWidth];
		}
		for (int i = 0; i < row.length; i++) {
			row[i] = alpha << 24;
		}
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		for (int y = 0; y < Game.screenHeight; y++) {
			g.drawRGB(row, 0, row.length, 0, y, row.length, 1, true);
		}
		if (done) {
			level = 0;
		}
		return done;
	}
}
