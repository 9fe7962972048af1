import javax.microedition.lcdui.Font;

/**
 * The text style that TextPager lays out and draws with: Game's font, one line a font height.
 */
public final class TextStyle {
	static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Read once when the class loads; assigning another font later leaves this height unchanged.
	 */
	static int lineHeight = font.getHeight();
}
