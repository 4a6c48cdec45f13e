package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Collection of Sprite objects managed as an array.
 * Provides methods to add, reset, and paint sprites with frame support.
 */
public class SpriteList
{
    /** Number of sprites currently in the list */
    public int count;

    /** Array of sprite objects managed by this list */
    public Sprite[] sprites;

    /**
     * Creates a new sprite list with specified capacity.
     * Pre-allocates all Sprite objects.
     *
     * @param size Maximum number of sprites
     */
    public SpriteList( int size )
    {
        // Every slot is filled up front, so add and resetAt only reinitialise existing objects.
        this.sprites = new Sprite[size];
        for( int i = 0; i < size; ++i )
        {
            this.sprites[i] = new Sprite();
        }

        // Reset count
        this.count = 0;

        return;
    }

    /**
     * Resets a sprite in the list at the specified index.
     * The sprite's previous position and size become its clip rectangle,
     * so the old area is cleared on the next paint.
     *
     * @param template Sprite object to copy image and dimensions from
     * @param x X screen position
     * @param y Y screen position
     * @param frame Animation frame index
     * @param index Sprite slot to reset
     * @param visible Whether sprite should be visible
     */
    public final void resetAt(
        Sprite template,
        int x, int y,
        int frame,
        int index, boolean visible
    )
    {
        // Remember the old position and size before reset
        int oldClipX = this.sprites[index].x;
        // These are read before init, which sets the clip rectangle to the new position; otherwise
        // the old area would never be cleared.
        int oldClipY = this.sprites[index].y;
        int oldWidth = this.sprites[index].frameWidth;
        int oldHeight = this.sprites[index].frameHeight;

        // Reset sprite with new parameters
        this.sprites[index].init( template.image, x, y, template.frameWidth, template.frameHeight, frame, visible );

        // Use the old area as the clip rectangle
        this.sprites[index].clipX = oldClipX;
        // Overwritten after init so the next paint clears where the sprite was, not where it now
        // is.
        this.sprites[index].clipY = oldClipY;
        this.sprites[index].clipWidth = oldWidth;
        this.sprites[index].clipHeight = oldHeight;

        return;
    }

    /**
     * Adds a new sprite to the next available slot in the list.
     *
     * @param template Sprite object to copy image and dimensions from
     * @param x X screen position
     * @param y Y screen position
     * @param frame Animation frame index
     * @param visible Whether sprite should be visible
     */
    public final void add(
        Sprite template,
        int x, int y,
        int frame,
        boolean visible
    )
    {
        // Initialize the sprite at the next available position
        this.sprites[this.count].init( template.image, x, y, template.frameWidth, template.frameHeight, frame, visible );

        // Increment count
        ++this.count;

        return;
    }

    /**
     * Gets a sprite from the list by index.
     *
     * @param index Sprite slot index
     * @return Sprite object at the specified index
     */
    public final Sprite get( int index )
    {
        // There is no check against count: slots at or above count are returned but never painted.
        return this.sprites[index];
    }

    /**
     * Paints all sprites in the list using two-pass rendering.
     * Pass 1 (reverse order): Clear old sprite positions with background
     * Pass 2 (forward order): Draw new sprite frames at current positions
     *
     * @param g Graphics context for drawing
     * @param bg Background sprite (null for white fallback)
     */
    public final void paint( Graphics g, Sprite bg )
    {
        // Local reference to background image
        Image bgImage = (bg == null) ? null : bg.image;

        // Pass 1: Clear old sprite positions - paint in reverse order (highest index first)
        for( int i = this.count - 1; i >= 0; --i )
        {
            // Skip if disabled, pending and visible, or hidden and already cleared
            if( this.sprites[i].disabled ||
                ( this.sprites[i].pending && this.sprites[i].visible ) ||
                ( !this.sprites[i].visible && this.sprites[i].needsRedraw ) )
            {
                // drawClipped sets needsRedraw, so a hidden sprite's area is cleared once rather
                // than on every paint; pending visible sprites keep their pixels.
                continue;
            }

            // Calls drawClipped which handles null image with white fillRect
            this.sprites[i].drawClipped( g, bgImage );
        }

        // Pass 2: Draw new sprite frames - paint in forward order at current positions
        for( int i = 0; i < this.count; ++i )
        {
            // Skip if not visible, or pending without a pending redraw
            if( !this.sprites[i].visible ||
                ( this.sprites[i].pending && !this.sprites[i].needsRedraw ) )
            {
                // drawFrame clears needsRedraw, so a pending sprite is drawn once and then left
                // until something sets the flag again.
                continue;
            }

            // Forward order means higher indices are drawn over lower ones.
            this.sprites[i].drawFrame( g );
        }

        return;
    }

    /**
     * Paints all visible sprites with frame drawing.
     * Simpler than paint() - just draws all visible sprites.
     *
     * @param g Graphics context for drawing
     */
    public final void paintVisible( Graphics g )
    {
        // Loop through all sprites
        for( int i = 0; i < this.count; ++i )
        {
            // Only draw if visible
            if( !this.sprites[i].visible )
            {
                continue;
            }

            // Disabled and pending flags are ignored and nothing is cleared first, so old
            // positions stay on screen.
            this.sprites[i].drawFrame( g );
        }

        return;
    }
}
