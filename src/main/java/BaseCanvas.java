/*
 * Shared drawing and storage helpers for full-screen canvases laid out on a fixed 240 by 320 pixel
 * screen. The constructor turns on full-screen mode, builds the fonts and the random source, and
 * sets the static frame paddings that drawSelection reads, so a subclass must be constructed
 * before any selection is drawn. The drawing helpers place text, images, arrows and soft-key
 * labels at hard-coded coordinates. The load and save helpers keep each value as one UTF string in
 * a record store named by its key, and store integers as their decimal text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public abstract class BaseCanvas extends GameCanvas
{
    /**
     * Static, so every canvas instance in the same VM shares it.
     */
    protected static boolean debugUnlocked;
    protected static final int framesPerSecond = 20;
    // Static, like drawSelection, which draws its frame as paintScreen's help page does
    protected static int frameX;
    protected static int framePaddingX;
    protected static int framePaddingTop;
    protected static int framePaddingBottom;
    protected String version;
    protected Font titleFont;
    protected Font regularFont;
    protected Font boldFont;
    protected Font labelFont;
    protected Random random;

    protected BaseCanvas()
    {
        super(false);
        // Before the subclass takes its Graphics: otherwise it draws into a dropped buffer
        this.setFullScreenMode(true);
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.regularFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Soft-key labels share the medium bold face.
        this.labelFont = this.boldFont;
        this.random = new Random();
        framePaddingX = 5;
        framePaddingTop = 2;
        // One pixel more than a bold line's height, so the frame closes just below a bold line
        // whose top is at the row.
        framePaddingBottom = this.boldFont.getHeight() + 1;
    }

    protected void clearScreen(final Graphics graphics)
    {
        graphics.setColor(0);
        // Subtracting the current translation puts the rectangle at the screen's own origin,
        // whatever translate() a caller has applied.
        graphics.fillRect(-graphics.getTranslateX(), -graphics.getTranslateY(), 240, 320);
    }

    protected static void drawImageCentered(final Graphics graphics, final Image image, final int x,
            final int y)
    {
        graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    protected static void drawTextCentered(final Graphics graphics, final String text, final int x,
            final int y)
    {
        graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    protected static void setColorAndFont(final Graphics graphics, final int rgb, final Font font)
    {
        graphics.setColor(rgb);
        graphics.setFont(font);
    }

    // The selected line is drawn in the bold of the list's font
    protected static void drawSelection(final Graphics graphics, final int index,
            final String[] lines, final int[] rows)
    {
        final Font font = graphics.getFont();
        frameX = 120 - Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize()).stringWidth(
                lines[index]) / 2;
        // With frameX 90 and padding 5, the rectangle starts at x 85 and is 240 - 180 + 10 = 70
        // wide, covering the text plus 5 px on each side. Its top sits 2 px above rows[index], the
        // text's top.
        graphics.drawRect(frameX - framePaddingX, rows[index] - framePaddingTop, 240 - (frameX << 1)
                + (framePaddingX << 1), framePaddingTop + framePaddingBottom);
    }

    protected void drawSoftKeys(final Graphics graphics, final String left, final String right)
    {
        graphics.setFont(this.labelFont);
        // Both labels hang from their bottom edge at y 317, 3 px in from their side of the screen.
        graphics.drawString(left, 3, 317, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString(right, 237, 317, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected static void drawBothArrows(final Graphics graphics, final int y)
    {
        // Each triangle points outward: its tip is at the screen edge (x 2 or 238) at y + 8, and
        // its base is 7 px inward, spanning y + 2 to y + 14.
        graphics.fillTriangle(2, y + 8, 9, y + 2, 9, y + 14);
        graphics.fillTriangle(238, y + 8, 231, y + 2, 231, y + 14);
    }

    protected void drawLeftArrow(final Graphics graphics, final int y)
    {
        graphics.fillTriangle(2, y + 8, 9, y + 2, 9, y + 14);
    }

    protected void drawRightArrow(final Graphics graphics, final int y)
    {
        graphics.fillTriangle(238, y + 8, 231, y + 2, 231, y + 14);
    }

    protected void drawUpArrow(final Graphics graphics)
    {
        // The tip is at y 56 and the base 7 px lower; the down arrow mirrors it, with its tip at
        // 280 and its base at 273.
        graphics.fillTriangle(120, 56, 113, 63, 127, 63);
    }

    protected void drawDownArrow(final Graphics graphics)
    {
        graphics.fillTriangle(120, 280, 113, 273, 127, 273);
    }

    // Each key is a record store of its own, holding one record; a key never saved reads as ""
    protected static String loadString(final String key)
    {
        String value = "";
        try
        {
            // Opening with createIfNecessary false means a read never creates a store.
            final RecordStore recordStore = RecordStore.openRecordStore(key, false);
            value = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1))).readUTF();
            recordStore.closeRecordStore();
        } catch (Exception ex)
        {
        }
        return value;
    }

    protected static int loadInt(final String key)
    {
        final String value = loadString(key);
        // An unsaved value, or one saved as "", gives 0; any other non-numeric text makes parseInt
        // throw to the caller.
        if ("".equals(value))
        {
            return 0;
        }
        return Integer.parseInt(value);
    }

    protected static void saveString(final String value, final String key)
    {
        try
        {
            final RecordStore recordStore = RecordStore.openRecordStore(key, true);
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(value);
            // The store's single record is ID 1. The first save adds it, since the first record of
            // a new store gets ID 1, and later saves overwrite it.
            if (recordStore.getNumRecords() == 0)
            {
                recordStore.addRecord(bytes.toByteArray(), 0, bytes.size());
            } else
            {
                recordStore.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            }
            recordStore.closeRecordStore();
        } catch (Exception ex)
        {
        }
    }

    protected static void saveInt(final int value, final String key)
    {
        // For example, 50 is saved as "50"; a negative value keeps its sign and parses back
        // unchanged.
        saveString("" + value, key);
    }
}
