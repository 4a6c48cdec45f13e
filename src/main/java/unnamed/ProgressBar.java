/*
 * Draws a bar that fills in percentage steps: draw paints a grey outline two pixels outside the
 * box, a white body, then fillWidth pixels of color from the left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ProgressBar {
    public int left;
    public int top;
    public int barWidth;
    public int barHeight;
    public int color;
    public int fillWidth;

    public ProgressBar(int left, int top, int barWidth, int barHeight, int color) {
        this.left = left;
        this.top = top;
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        this.color = color;
        this.fillWidth = 0;
    }

    public final void draw(Graphics g) {
        g.setColor(0xa3a3a3);
        g.drawRect(left - 2, top - 2, barWidth + 3, barHeight + 3);
        g.setColor(0xffffff);
        g.fillRect(left, top, barWidth, barHeight);
        g.setColor(color);
        g.fillRect(left, top, fillWidth, barHeight);
    }

    public final void addProgress(int percent) {
        // Integer division truncates each step, so three 33s on a 100-wide bar leave 99; fillWidth
        // is not capped.
        fillWidth += percent * barWidth / 100;
    }

    public final void fill() {
        fillWidth = barWidth;
    }
}
