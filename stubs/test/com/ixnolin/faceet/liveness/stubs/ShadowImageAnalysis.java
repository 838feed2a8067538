/*
 * Keeps the analyzer given to setAnalyzer and lets a test push one YUV_420_888 frame built from
 * ARGB pixels to it. Unlike CameraX, which keeps an analyzer per ImageAnalysis, the executor and
 * analyzer sit in static fields, so the last setAnalyzer call on any instance wins.
 */
package com.ixnolin.faceet.liveness.stubs;

import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Stands for the camera's frame stream: under Robolectric CameraX binds the camera but no frames
 * come. This takes the analyzer the app sets and hands it YUV_420_888 frames made from a picture,
 * on the analyzer's own executor, as the camera would.
 */
@Implements(ImageAnalysis.class)
public class ShadowImageAnalysis {
    private static Executor executor;
    private static ImageAnalysis.Analyzer analyzer;

    @Implementation
    protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        ShadowImageAnalysis.executor = executor;
        ShadowImageAnalysis.analyzer = analyzer;
    }

    public static void deliver(int[] argb, int width, int height, int rotation) throws Exception {
        ByteBuffer y = ByteBuffer.allocate(width * height), u = ByteBuffer.allocate(width * height / 4),
                v = ByteBuffer.allocate(width * height / 4);
        for (int row = 0; row < height; row++)
            for (int column = 0; column < width; column++) {
                int p = argb[row * width + column], r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                y.put(row * width + column, (byte) (0.299 * r + 0.587 * g + 0.114 * b));
                int i = row / 2 * (width / 2) + column / 2;
                u.put(i, (byte) (128 - 0.168736 * r - 0.331264 * g + 0.5 * b));
                v.put(i, (byte) (128 + 0.5 * r - 0.418688 * g - 0.081312 * b));
            }
        Image.Plane[] planes = {plane(y, width), plane(u, width / 2), plane(v, width / 2)};
        Image image = new Image() {
            public int getFormat() { return ImageFormat.YUV_420_888; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return planes; }
            public void close() { }
        };
        // One proxy is both the frame and its ImageInfo
        ImageProxy frame = (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
                new Class<?>[]{ImageProxy.class, ImageInfo.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getImage" -> image;
                    case "getImageInfo" -> proxy;
                    case "getRotationDegrees" -> rotation;
                    default -> null;
                });
        // Unlike a camera stream, deliver blocks the caller until analyze has run on the
        // analyzer's executor. It waits at most ten seconds, and if analyze throws, the failure
        // comes back wrapped in an ExecutionException.
        CompletableFuture.runAsync(() -> analyzer.analyze(frame), executor).get(10, TimeUnit.SECONDS);
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride) {
        return new Image.Plane() {
            public int getRowStride() { return rowStride; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return buffer; }
        };
    }
}
