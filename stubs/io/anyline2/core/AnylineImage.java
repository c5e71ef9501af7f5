/*
 * Stand-in for the native core's image (io.anyline2.core), which ships with the native core and is
 * not served here. It keeps the pixels as ARGB ints on the Java heap and turns, crops and deletes
 * them as the core does. See README.md, "Stand-ins".
 */
package io.anyline2.core;

public class AnylineImage {

    public enum ColorFormat {
        /** Four bytes a pixel: red, green, blue, alpha. */
        RGBA,
        /** One luminance byte a pixel. */
        GRAY,
        /** A luminance plane, then interleaved V and U bytes for each 2x2 block. */
        NV21
    }

    private int[] pixels;
    private int width;
    private int height;

    public AnylineImage(byte[] data, ColorFormat colorFormat, int width, int height, int stride)
            throws AnylineException {
        if (data == null || width <= 0 || height <= 0) {
            throw new AnylineException("Image data missing or empty: " + width + "x" + height);
        }
        int needed = colorFormat == ColorFormat.RGBA ? stride * (height - 1) + width * 4
                : colorFormat == ColorFormat.GRAY ? stride * (height - 1) + width
                : stride * height + stride * ((height - 1) / 2) + (width - 1) / 2 * 2 + 2;
        if (data.length < needed) {
            throw new AnylineException("Image data too short: " + data.length + " bytes, needs " + needed);
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                argb[y * width + x] = toArgb(data, colorFormat, x, y, stride, height);
            }
        }
        set(argb, width, height);
    }

    private AnylineImage(int[] pixels, int width, int height) {
        set(pixels, width, height);
    }

    private static int toArgb(byte[] data, ColorFormat colorFormat, int x, int y, int stride, int height) {
        switch (colorFormat) {
            case RGBA: {
                int i = y * stride + x * 4;
                return (data[i + 3] & 0xff) << 24 | (data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8
                        | (data[i + 2] & 0xff);
            }
            case GRAY: {
                int g = data[y * stride + x] & 0xff;
                return 0xff000000 | g << 16 | g << 8 | g;
            }
            default: {
                int luma = data[y * stride + x] & 0xff;
                int vu = stride * height + (y / 2) * stride + (x / 2) * 2;
                int v = (data[vu] & 0xff) - 128;
                int u = (data[vu + 1] & 0xff) - 128;
                return 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private void set(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixels as ARGB ints, row by row. */
    public int[] getPixels() throws AnylineException {
        return checked();
    }

    /** Turns the image clockwise in place by a multiple of 90 degrees. */
    public void rotate(int degrees) throws AnylineException {
        int[] source = checked();
        if (degrees % 90 != 0) {
            throw new AnylineException("Rotation must be a multiple of 90 degrees, but is " + degrees);
        }
        int turns = Math.floorMod(degrees, 360) / 90;
        for (int turn = 0; turn < turns; turn++) {
            int[] turned = new int[source.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + (height - 1 - y)] = source[y * width + x];
                }
            }
            set(turned, height, width);
            source = turned;
        }
    }

    public AnylineImage crop(int x, int y, int cropWidth, int cropHeight) throws AnylineException {
        int[] source = checked();
        if (x < 0 || y < 0 || cropWidth <= 0 || cropHeight <= 0 || x + cropWidth > width || y + cropHeight > height) {
            throw new AnylineException("Crop " + x + "," + y + " " + cropWidth + "x" + cropHeight
                    + " is outside the image " + width + "x" + height);
        }
        int[] cropped = new int[cropWidth * cropHeight];
        for (int row = 0; row < cropHeight; row++) {
            System.arraycopy(source, (y + row) * width + x, cropped, row * cropWidth, cropWidth);
        }
        return new AnylineImage(cropped, cropWidth, cropHeight);
    }

    /** Frees the pixels; the image can't be used after. */
    public void delete() {
        pixels = null;
    }

    private int[] checked() throws AnylineException {
        if (pixels == null) {
            throw new AnylineException("Image was deleted");
        }
        return pixels;
    }
}
