import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws the game's text with MIDP fonts: white for plain text, yellow for a highlighted entry.
public final class TextRenderer {
    static final int selectedStyle = 0;
    static final int plainStyle = 1;
    private Graphics graphics;
    private Font font = Thunderbird.labelFont;
    private int style = plainStyle;

    // shift moves the text right by that many pixels
    static void drawText(Graphics g, String text, int x, int y, int anchor, int shift, int style) {
        draw(g, Thunderbird.labelFont, style, text, x + shift, y, anchor);
    }

    private static void draw(Graphics g, Font font, int style, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(style == plainStyle ? 0xFFFFFF : 0xFFFF00);
        g.drawString(text, x, y, anchor);
    }

    void setGraphics(Graphics g) {
        graphics = g;
    }

    void setFont(Font font) {
        this.font = font;
    }

    void setStyle(int style) {
        this.style = style;
    }

    void drawString(String text, int x, int y, int anchor) {
        draw(graphics, font, style, text, x, y, anchor);
    }

    void draw(Graphics g, String text, int x, int y, int anchor) {
        draw(g, font, style, text, x, y, anchor);
    }
}
