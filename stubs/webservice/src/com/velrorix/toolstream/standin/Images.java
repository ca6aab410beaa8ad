/*
 * Stand-in for the app's web service, written for local runs and tests (not the real service).
 * Placeholder pictures: a solid square whose colour follows from the name asked for.
 */
package com.velrorix.toolstream.standin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

final class Images {
    private static final int SIZE = 64;

    private Images() {}

    static byte[] png(String name) {
        float hue = Math.floorMod(name.hashCode(), 360) / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
