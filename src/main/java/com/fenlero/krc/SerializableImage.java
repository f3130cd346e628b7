package com.fenlero.krc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An account's avatar, written as PNG bytes since a Bitmap is not Serializable.
 */
public class SerializableImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Bitmap image;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        byte[] png = null;
        if (image != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            png = bytes.toByteArray();
        }
        out.writeObject(png);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        byte[] png = (byte[]) in.readObject();
        if (png != null)
            image = BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
