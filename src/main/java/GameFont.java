/*
 * Shares one plain medium system font and its metrics, read once at class load.
 */
import javax.microedition.lcdui.Font;

public final class GameFont {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	// width of one Chinese character
	public static int charWidth = font.charWidth('中');
	public static int charHeight = font.getHeight();
}
