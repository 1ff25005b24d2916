/*
 * Shared constants and host hooks for the game: the Exit command, colours as packed 0xRRGGBB ints
 * for Graphics.setColor(int), two system fonts, and the callbacks the canvas uses to quit and to
 * test for a colour display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

interface AppControl
{
    public static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public static final int BLACK = 0;
    public static final int WHITE = 16777215;
    public static final int RED = 16711680;
    public static final int GREEN = 65280;
    public static final int BLUE = 255;
    public static final int ORANGE = 16763955;
    public static final int PALE_YELLOW = 16776209;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);


    public abstract void exitApp();


    public abstract boolean isColour();

}
