/*
 * Swaps in for MediaStore.Images.Media.getBitmap in tests that list it in their Robolectric
 * config, so a picked content URI gives a bitmap decoded from its real bytes, with its true size
 * and pixels.
 */
package com.dorrovio.yuge;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The gallery's getBitmap as a phone does it (decode the picked content), where Robolectric's own
 * shadow hands back a blank 100x100 bitmap whatever was picked.
 */
@Implements(MediaStore.Images.Media.class)
public class GalleryMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        // Try-with-resources closes the stream once decoding returns or throws.
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
