/*
 * Shows text a character at a time. On the first drawText call after a reset, the text is wrapped
 * by font width, control characters are applied, and the lines are cut into pages of
 * height/lineHeight lines. Each later call draws the finished lines of the current page and
 * reveals one more character. nextPage advances to the next page, and reset forces a new layout.
 * drawScrolling reuses drawText to move text upward through a fixed clip. All state is static, so
 * only one text can be in progress at a time.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
	/**
	 * A null value means the next drawText call lays the text out again.
	 */
	private static String[][] pages;
	/**
	 * linesShown counts the fully shown lines of the current page, and charPos counts the
	 * characters shown of the line after them.
	 */
	private static byte linesShown;
	private static byte pageNo;
	private static int charPos;
	/**
	 * When this is set at layout time, the first page appears complete at once.
	 */
	private static boolean needsLayout;
	private static boolean wordOpen;
	private static int styleCode;
	private static int scrollOffset = 0;
	private static int scrollStep;

	public static void drawText(Graphics graphics, String text, int color, int x,
			int y, int width, int height) {
		if (pages == null) {
			int maxWidth = width;
			Font font = TextStyle.font;
			String rest = text;
			String[] lines;
			if (text != null) {
				// The width is raised to at least one full-width glyph. Otherwise a line could
				// hold no character, and the wrap branch would emit empty lines forever.
				if (maxWidth < font.charWidth('哈')) {
					maxWidth = font.charWidth('哈');
				}

				int pos = 0;
				int lineWidth = 0;
				Vector lineList = new Vector();
				// pos scans rest. Each emitted line is cut off the front of rest and pos returns
				// to 0. When pos reaches the end, what is left becomes the last line.
				while (true) {
					if (rest.length() <= pos) {
						lineList.addElement(rest);
						lines = new String[lineList.size()];
						lineList.copyInto(lines);
						break;
					}

					char ch;
					if ((ch = rest.charAt(pos)) == ' ') {
						wordOpen = false;
					}

					StringBuffer buffer;
					switch (ch) {
					// style control codes
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 11:
					case 14:
					case 15:
					case 17:
						(buffer = new StringBuffer(rest)).deleteCharAt(pos);
						rest = buffer.toString();
						if (ch == 1) {
							styleCode = 1;
						}

						if (ch == 2) {
							styleCode = 2;
						}

						if (ch == 3) {
							styleCode = 3;
						}

						if (ch == 4) {
							styleCode = 4;
						}

						if (ch == 5) {
							styleCode = 5;
						}

						if (ch == 6) {
							styleCode = 6;
						}

						if (ch == 7) {
							styleCode = 7;
						}

						if (ch == 11) {
							styleCode = 13;
						}

						if (ch == 15) {
							styleCode = 17;
						}

						if (ch == 17) {
							styleCode = 21;
						}

						if (ch == 14) {
							styleCode = 16;
						}

						wordOpen = true;
						break;
					case 8:
						(buffer = new StringBuffer(rest)).deleteCharAt(pos);
						rest = buffer.toString();
						break;
					case 9:
						(buffer = new StringBuffer(rest)).deleteCharAt(pos);
						// A tab becomes two full-width spaces, which are then measured like any
						// other character.
						buffer.insert(pos, "　　");
						rest = buffer.toString();
						break;
					case 10:
						// A newline ends the line and is itself dropped.
						lineList.addElement(rest.substring(0, pos));
						rest = rest.substring(pos + 1);
						lineWidth = 0;
						pos = 0;
						break;
					case 12:
						(buffer = new StringBuffer(rest)).deleteCharAt(pos);
						rest = buffer.toString();
						if (pos > 0) {
							lineList.addElement(rest.substring(0, pos));
							rest = rest.substring(pos);
							lineWidth = 0;
							pos = 0;
						}
						lineList.addElement("下一页");
						break;
					case 13:
						(buffer = new StringBuffer(rest)).deleteCharAt(pos);
						rest = buffer.toString();
						break;
					default:
						// The character that would overflow starts the next line. For example,
						// with a width of 100 and 12-pixel characters, the 9th would reach 108, so
						// 8 characters stay on the line.
						if (lineWidth + font.charWidth(ch) > maxWidth) {
							lineList.addElement(rest.substring(0, pos));
							rest = rest.substring(pos);
							lineWidth = 0;
							pos = 0;
							break;
						}
						lineWidth += font.charWidth(ch);
						pos++;
						break;
					}
				}
			} else {
				lines = new String[] { "" };
			}

			// For example, a height of 60 with a lineHeight of 20 gives 3 lines per page.
			pages = paginate(lines, height / TextStyle.lineHeight);
			pageNo = 0;
			linesShown = 0;
			charPos = 0;
			if (needsLayout) {
				countLines();
			}

			needsLayout = false;
		}

		int shownChars = charPos;
		graphics.setFont(TextStyle.font);
		graphics.setColor(color);

		for (int line = 0; line < pages[pageNo].length; ++line) {
			if (line < linesShown) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				graphics.drawString(pages[pageNo][line], x, y
						+ TextStyle.lineHeight * line, 20);
			}
		}

		// Each call draws charPos characters of the partial line and then adds one. A line counts
		// as done on the call after its last character appears, so a 3-character line takes 4
		// calls.
		if (linesShown < pages[pageNo].length) {
			if (shownChars > 0) {
				graphics.drawSubstring(pages[pageNo][linesShown], 0, shownChars, x,
						y + TextStyle.lineHeight * linesShown, 20);
			}

			if (shownChars >= pages[pageNo][linesShown].length()) {
				charPos = 0;
				linesShown++;
			} else {
				charPos++;
			}
		}
	}

	public static void countLines() {
		// Reveals the whole current page at once.
		linesShown = (byte) pages[pageNo].length;
	}

	public static boolean isPageDone() {
		return linesShown >= pages[pageNo].length;
	}

	/**
	 * On the last page it returns false and leaves the state as it is.
	 */
	public static boolean nextPage() {
		if (pageNo < pages.length - 1) {
			pageNo++;
			charPos = 0;
			linesShown = 0;
			return true;
		} else {
			return false;
		}
	}

	public static void reset(boolean full) {
		pages = null;
		needsLayout = false;
	}

	/**
	 * Makes two passes with the same rules: the first counts pages, the second fills them. A page
	 * closes at each multiple of linesPerPage, at the last line, or at a marker with lines
	 * pending; a marker at the start of a page is skipped. For example, 5 lines at 2 per page give
	 * pages of 2, 2 and 1.
	 */
	private static String[][] paginate(String[] lines, int linesPerPage) {
		Vector pageLines = new Vector();
		int lineCount = 0;
		int pageCount = 0;

		for (int i = 0; i < lines.length; ++i) {
			if (lines[i].equals("下一页")) {
				if (lineCount == 0) {
					continue;
				}
			} else if (++lineCount % linesPerPage != 0 && i != lines.length - 1) {
				continue;
			}

			lineCount = 0;
			++pageCount;
		}

		if (pageCount == 0) {
			pageCount = 1;
		}

		String[][] result = new String[pageCount][];
		int page = 0;
		lineCount = 0;

		for (int i = 0; i < lines.length; ++i) {
			if (lines[i].equals("下一页")) {
				if (lineCount == 0) {
					continue;
				}
			} else {
				++lineCount;
				pageLines.addElement(lines[i]);
				if (lineCount % linesPerPage != 0 && i != lines.length - 1) {
					continue;
				}
			}

			result[page] = new String[pageLines.size()];
			pageLines.copyInto(result[page]);
			pageLines.removeAllElements();
			++page;
			lineCount = 0;
		}

		System.gc();
		return result;
	}

	public static void drawScrolling(Graphics graphics, String text, int x,
			int top, int width, int height, int color, int flags, int style) {
		if (scrollStep == 1) {
			return;
		}

		// The clip is fixed at x 20 and 120 pixels tall. The text starts just below it and rises
		// one pixel per call. Once the bottom of the shown lines passes above top, the offset
		// returns to 0 and scrollStep becomes 1. Later calls then do nothing until resetScroll.
		graphics.setClip(20, top, width, 120);
		--scrollOffset;
		drawText(graphics, text, color, 20, top + 120 + scrollOffset, width,
				(text.length() / (width / TextStyle.lineHeight) + 1)
						* TextStyle.lineHeight);
		if (top + 120 + scrollOffset + TextStyle.lineHeight * linesShown < top) {
			scrollOffset = 0;
			scrollStep++;
		}
	}

	/**
	 * Clears the layout as well, so the next call lays the text out from the start.
	 */
	public static void resetScroll() {
		reset(false);
		scrollOffset = 0;
		scrollStep = 0;
	}

	public static boolean isWordOpen() {
		return wordOpen;
	}

	public static boolean isScrollAtTop() {
		return scrollOffset == 0;
	}
}
