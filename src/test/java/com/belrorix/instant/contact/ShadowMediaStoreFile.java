/*
 * Stands in, under Robolectric, for the file-path form of MediaStore.Images.Media.insertImage: it
 * decodes the file with BitmapFactory and passes the result to the Bitmap form.
 */
package com.belrorix.instant.contact;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.FileNotFoundException;

/**
 * The device's MediaStore inserts an image file by decoding it from its file descriptor, which
 * Robolectric's ImageDecoder can't do (it gives no decoder): read the file here and insert its image.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreFile extends ShadowMediaStore.ShadowImages.ShadowMedia {

	@Implementation
	protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description)
			throws FileNotFoundException {
		Bitmap image = BitmapFactory.decodeFile(imagePath);
		// decodeFile gives null when the path can't be read or decoded, and this path form reports
		// that as FileNotFoundException.
		if (image == null) {
			throw new FileNotFoundException(imagePath);
		}
		// The decoded bitmap goes to the Bitmap form, and its result, the inserted image's URI
		// string, is returned unchanged.
		return MediaStore.Images.Media.insertImage(resolver, image, name, description);
	}
}
