package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite with frame animation via a horizontal sprite sheet and clipped drawing.
 * Keeps the last drawn area as a clip rectangle so it can be cleared later.
 */
public class Sprite {
    // Current position and frame size
    public int x, y;
    /**
     * frameWidth is the width of one frame in the horizontal sheet, not of the whole image.
     */
    public int frameWidth, frameHeight;

    // Offset and size of the drawn area
    public int offsetX, offsetY;
    public int drawWidth, drawHeight;

    // Current clip rectangle
    public int clipX, clipY;
    public int clipWidth, clipHeight;

    // Animation frame index
    public int frame;

    // Sprite image
    public Image image;

    // Visibility and state flags
    public boolean visible;
    public boolean disabled;
    public boolean needsRedraw;
    public boolean pending;

    /**
     * Creates an empty sprite with default values.
     */
    public Sprite() {
    }

    /**
     * Creates a sprite with image and dimensions.
     * @param imageName Image filename
     * @param frameWidth Width of each frame
     * @param frameHeight Height of each frame
     * @param visible Initial visibility state
     */
    public Sprite(String imageName, int frameWidth, int frameHeight, boolean visible) {
        // Try to load image, but don't fail if it's missing
        try {
            // For the name ball this loads /ball.png from the resource root; on failure image
            // stays null.
            this.image = Image.createImage("/" + imageName + ".png");
        } catch (Exception e) {
        }

        this.init(image, 0, 0, frameWidth, frameHeight, 0, visible);
    }

    /**
     * Initializes sprite properties and rectangles.
     * The offset is cleared; draw size and clip rectangle take the frame position and size.
     */
    public final void init(Image image, int x, int y, int frameWidth, int frameHeight, int frame, boolean visible) {
        // Current position
        this.x = x;
        this.y = y;

        // Frame dimensions
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        // Offset rectangle
        this.offsetX = 0;
        this.offsetY = 0;
        this.drawWidth = frameWidth;
        this.drawHeight = frameHeight;

        // Clip rectangle (previous frame position)
        this.clipX = x;
        // Starting the clip at the new area means the first clear covers the spot the sprite
        // starts in.
        this.clipY = y;
        this.clipWidth = frameWidth;
        this.clipHeight = frameHeight;
        

        // Animation state
        this.frame = frame;

        // Image and visibility
        this.image = image;
        this.visible = visible;
        this.disabled = false;
        // True so that a sprite created pending is still drawn once by SpriteList.paint.
        this.needsRedraw = true;
        this.pending = false;
    }

    /**
     * Draws the background within the clip rectangle.
     * Used to clear the sprite's old position.
     */
    public final void drawClipped(Graphics g, Image image) {
        if (image != null) {
            // Set clip region and draw image portion
            g.setClip(clipX , clipY , clipWidth , clipHeight );
            // The background is drawn from the origin, and the clip limits it to the old sprite
            // area.
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // Fill with white when image is not available
            g.setColor(0xFFFFFF);
            g.fillRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }

        // Mark that we need a redraw after this clear
        this.needsRedraw = true;
    }

    /**
     * Draws the current sprite frame.
     * Sets clip rectangle and draws the animation frame.
     */
    public final void drawFrame(Graphics g) {
        // Calculate clip with offset (add offset to position)
        int absX = this.x + this.offsetX;
        // Example: x 40, frame 2, frameWidth 16, no offset; the sheet is drawn at x 8, so the clip
        // over 40..55 shows sheet columns 32..47.
        int absY = this.y + this.offsetY;

        // Set clipping region to the offset rectangle
        g.setClip(absX, absY, this.drawWidth, this.drawHeight);

        // Draw sprite frame from sprite sheet
        // Image is positioned at (x - frame*width, y) to show correct frame
        g.drawImage(this.image, this.x - (this.frame * this.frameWidth), this.y, Graphics.TOP | Graphics.LEFT);

        // Update clip rectangle to match what we just drew
        this.clipX = absX;
        // Recording the drawn area lets the next clearing pass erase exactly what was painted.
        this.clipY = absY;
        this.clipWidth = this.drawWidth;
        this.clipHeight = this.drawHeight;

        // Clear redraw flag
        this.needsRedraw = false;
    }
}
