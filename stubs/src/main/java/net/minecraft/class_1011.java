// Stand-in for Minecraft's native image: a decoded PNG.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final BufferedImage image;

    private class_1011(BufferedImage image) { this.image = image; }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not an image");
        return new class_1011(img);
    }

    public int method_4307() { return image.getWidth(); }

    public int method_4323() { return image.getHeight(); }

    /**
     * Does nothing here; the game's image frees its native memory on close.
     */
    @Override public void close() {}
}
