package airborne;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that fills a progress bar in maxFrames equal steps, one per refresh() call.
 */
class LoadingCanvas extends Canvas {
    int maxFrames = 20;
    int frame = 0;
    int margin = 8;
    int barY;
    int barWidth;
    int barHeight;
    int stepWidth;
    boolean done;

    LoadingCanvas() {
        this.barY = this.getHeight() - 55;
        this.barHeight = 30;
        this.barWidth = this.getWidth() - this.margin * 2;
        // Integer step width: on a 240 px wide screen, barWidth is 224 and the step is (224-6)/20
        // = 10. Twenty steps fill 200 of the 218 px, so done draws the full width instead.
        this.stepWidth = (this.barWidth - 6) / this.maxFrames;
        this.done = false;
        this.setFullScreenMode(true);
    }

    public void refresh() {
        // the frame counter stops at maxFrames
        if (this.frame == this.maxFrames) {
            this.frame = this.maxFrames;
        } else {
            ++this.frame;
        }

        // serviceRepaints waits until paint has run, so each step becomes visible before refresh
        // returns.
        this.repaint();
        this.serviceRepaints();
    }

    public void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(255, 255, 255);
        graphics.drawString("载入中...", this.getWidth() >> 1, this.barY - 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawRoundRect(this.margin, this.barY, this.barWidth, this.barHeight, 12, 12);
        // Once done is set, the bar is drawn full whatever the frame count.
        if (this.done) {
            graphics.fillRoundRect(this.margin + 3, this.barY + 3, this.barWidth - 6, this.barHeight - 5, 12, 12);
        } else {
            graphics.fillRoundRect(this.margin + 3, this.barY + 3, this.frame * this.stepWidth, this.barHeight - 5, 12, 12);
        }

    }
}
