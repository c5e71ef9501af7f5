/*
 * Base for frame carriers: a back end sets the image before passing the receiver on, and getImage
 * returns null until then.
 */
package io.anyline2.camera;

import io.anyline2.model.AbstractAnylineImage;

/**
 * Holds the latest image a camera hands to its {@link ImageListener}.
 */
public abstract class ImageReceiver {

    private AbstractAnylineImage image;

    public void setImage(AbstractAnylineImage image) {
        this.image = image;
    }

    public AbstractAnylineImage getImage() {
        return image;
    }
}
