/*
 * Prints numbers or strings to standard output for debugging and holds shared large and small
 * proportional fonts.
 */
package airborne;

import javax.microedition.lcdui.Font;

public class DebugLog {
	static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static void log(int num) {
		System.out.println(""+num);
	}
	public static void log(String string) {
		System.out.println(string);
	}

}
