/*
 * A frame consumer that names its wanted format through getOutputImageConfig and gets each frame
 * inside an ImageReceiver.
 */
package io.anyline2.camera;

/**
 * Receives the camera's frames, in the format that it asks for.
 */
public interface ImageListener {

    ImageReceiverConfig getOutputImageConfig();

    void onImageAvailable(ImageReceiver imageReceiver);
}
