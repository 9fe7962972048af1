/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no package
 * registry serves. It holds only the member the game calls, and draws for real: the
 * whole image, with the Nokia manipulation turned into its MIDP 2.0 transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    /* Nokia manipulations and the MIDP transforms that the game pairs with them */
    private static final int[] MANIPULATIONS = {8192, 16384, 180, 270, 8462, 16654, 90};
    private static final int[] TRANSFORMS = {2, 1, 3, 5, 4, 7, 6};

    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // Unlisted manipulations draw unchanged here, while Nokia's class applies any combination.
        int transform = 0;
        for (int i = 0; i < MANIPULATIONS.length; i++) {
            if (MANIPULATIONS[i] == manipulation) {
                transform = TRANSFORMS[i];
            }
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
