/*
 * Does all its work in the constructor: it creates a TouchUtil, sets the volume to zero and
 * advances GameFlow.state by one, so the flow moves straight on.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.TouchUtil;

public final class SplashScene {
    private short frame;
    private boolean ready;

    public SplashScene(MainCanvas canvas, Graphics graphics) {
        int[] leftArea = new int[]{0,0,180,640};
        int[] rightArea = new int[]{180,0,180,640};

        new TouchUtil(canvas, graphics);
        this.frame = 0;
        MainCanvas.setVolume(0);
        this.ready = true;
        ++GameFlow.state;
    }
}
