import javax.microedition.lcdui.Font;

/**
 * The text style that TextPager lays out and draws with: Game's font, one line a font height.
 */
public final class TextStyle {
	static Font font = Font.getFont(64, 0, 8);
	static int lineHeight = font.getHeight();
}
