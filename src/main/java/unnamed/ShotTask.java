package unnamed;

import com.lanredex.bowling.client.midp.Bowling;

import java.util.TimerTask;

/**
 * Timer task that advances the shot indicators.
 * In game states 8, 9 and 10 it moves one indicator sprite
 * and makes it visible again.
 */
public class ShotTask extends TimerTask
{
    /**
     * Updates the indicator that belongs to the current game state.
     */
    public void run()
    {
        // Stays null in any other state, so the task then changes nothing.
        Sprite sprite = null;

        // Branch based on current shot state
        switch( Bowling.currentState )
        {
            case 8:
                // State 8: advance the swing and move sprite 22 vertically
                Bowling.moveSwing( (short)150, (short)0, (short)0x1440 );

                // Store swing phase offset for the meter position
                Bowling.swingOffset = Bowling.swingPhase;

                sprite = Bowling.sprites.get( 22 );
                // Larger offsets move the indicator up: an offset worth 40 pixels puts it at y 56.
                sprite.y = 96 - FixedMath.toPixels( Bowling.swingOffset );
                // Clearing disabled lets the first pass of SpriteList.paint clear this sprite's
                // old area again.
                sprite.disabled = false;
                break;

            case 9:
                // State 9: move the aim, then center sprite 23 on its screen position
                BowlingPhysics.bounceAimer( Bowling.ball, Messages.timeStep );

                Vec3 temp = BowlingPhysics.getAimScreen();
                sprite = Bowling.sprites.get( 23 );
                // Centres on the aim using the width in spriteSizes[9]; with width 16, x is the
                // screen x minus 8.
                sprite.x = temp.x - Bowling.spriteSizes[9].pointX / 2;
                sprite.disabled = false;
                break;

            case 10:
                // State 10: advance the swing and move sprite 25 horizontally
                Bowling.moveSwing( (short)200, (short)0, (short)0x1340 );
                sprite = Bowling.sprites.get( 25 );

                // Swing phase converted to pixels plus a fixed offset of 23
                sprite.x = FixedMath.toPixels( Bowling.swingPhase ) + 0x17;
                sprite.disabled = false;
                break;
        }
        return;
    }
}
