/*
 * Draws the screens shown before the menu and moves Game.gameState along: the logo stays for 51
 * calls, then the sound question waits for select, which stores the answer and opens the title
 * page. Any key on the title page moves to state 3. init must run first.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screens before the main menu: the logo (state 55), the sound question (56)
 * and the title page (57).
 */
public final class MenuScreens {
	private static Image logo;
	private static Image title;
	private static int timer;

	static void init() {
		try {
			logo = Image.createImage("/logo/gameLogo.png");
			title = Image.createImage("/splash.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		timer = 0;
	}

	static void drawLogo(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		// Anchor 3 is HCENTER|VCENTER, so the logo is centred on screen.
		g.drawImage(logo, Game.screenWidth >> 1, Game.screenHeight >> 1, 3);
		if (++timer > 50) {
			timer = 0;
			Game.gameState = 56;
		}
	}

	static void drawQuestion(Graphics g) {
		Font font = TextStyle.font;
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setColor(0xffffff);
		// Subtraction binds before the shift, giving (height - fontHeight) / 2, which centres the
		// text line vertically.
		g.drawString("是否开启声音？", Game.screenWidth >> 1, Game.screenHeight - font.getHeight() >> 1, 17);
		g.drawString("是", 3, Game.screenHeight - 3, 36);
		g.drawString("否", Game.screenWidth - 3, Game.screenHeight - 3, 40);
	}

	static void drawPage(Graphics g) {
		g.drawImage(title, Game.screenWidth >> 1, 0, 17);
		g.setColor(0xffffff);
		g.drawString("请按任意键", Game.screenWidth >> 1, Game.screenHeight - 30, 33);
		if (Game.pressedKeys != 0) {
			// Dropping the image releases it, so the title page cannot be drawn again afterwards.
			title = null;
			Game.gameState = 3;
		}
	}

	void select(int key) {
		// Only key code -6 turns sound on; any other key leaves it off.
		Game.soundOn = key == -6;
		Game.gameState = 57;
	}
}
