/*
 * Decodes image files into Bitmaps at reduced size, re-encodes them as JPEG files, cuts square
 * thumbnails turned by their EXIF orientation, and resolves content or file Uris to filesystem
 * paths. Most decoding follows a two-pass pattern: a bounds-only decode fills outWidth and
 * outHeight, calculateInSampleSize picks a reduction factor, and a second decode returns the
 * smaller Bitmap. getFilePath chooses by SDK level between a document-provider-aware lookup and a
 * plain query. Both lookups end in getDataColumn, which reads the MediaStore DATA column.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when the image already fits
	 * both limits. A 4000-wide, 3000-high image with limits 800 and 480 gives a width ratio of 5
	 * and a height ratio of round(6.25) = 6, so the result is 5.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options opts,
			int reqWidth, int reqHeight) {
		int height = opts.outHeight;
		int width = opts.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static void saveJpeg(String fromPath, String toPath) {
		// Decodes through decodeSampledBitmap, so the file written is a quality-100 re-encode of
		// the reduced bitmap, not a copy of the source.
		Bitmap bm = decodeSampledBitmap(fromPath);
		File file = new File(toPath);
		try {
			// createNewFile does nothing for an existing file, and the FileOutputStream then
			// truncates and overwrites it.
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void saveJpegUnderSize(String fromPath, String toPath,
			long maxSizeInBytes) {
		Bitmap bm = decodeSampledBitmap(fromPath);
		File file = new File(toPath);
		try {
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes into memory at falling quality, in steps of 10 after the first try at
			// 100, until the encoded size no longer exceeds maxSizeInBytes.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int quality = 90;
			while (baos.toByteArray().length > maxSizeInBytes) {
				baos.reset();
				bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				quality -= 10;
			}
			bm.compress(Bitmap.CompressFormat.JPEG, quality, os);
			os.flush();
			os.close();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * No inSampleSize is set between the two decodes, so the second decode keeps the source's full
	 * resolution.
	 */
	public static void saveDecodedJpeg(String fromPath, String toPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fromPath, opts);
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(fromPath, opts);
		File file = new File(toPath);
		try {
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Decodes the file downsampled toward thumbnailSize, then cuts a centered square no larger
	 * than the bitmap's shorter side and rotates it by the EXIF angle. A sampled 500x375 bitmap
	 * with thumbnailSize 200 crops 200x200 starting at x 150 and y 87. A null path, or any
	 * exception other than OutOfMemoryError, gives null.
	 */
	public static Bitmap getCenterCropThumbnail(String filePath, int thumbnailSize) {
		if (filePath == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills opts; it returns no pixels.
		Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts,
				thumbnailSize, thumbnailSize);
		try {
			bmp = BitmapFactory.decodeFile(filePath, opts);
			int minSide = Math.min(bmp.getWidth(), bmp.getHeight());
			int centerCroppingSize = thumbnailSize > minSide ? minSide
					: thumbnailSize;
			int cropStartX = (bmp.getWidth() - centerCroppingSize) / 2;
			int cropStartY = (bmp.getHeight() - centerCroppingSize) / 2;
			cropStartX = cropStartX > 0 ? cropStartX : 0;
			cropStartY = cropStartY > 0 ? cropStartY : 0;
			Matrix m = new Matrix();
			// The rotation is applied by createBitmap's matrix during the crop. Passing false as
			// the filter skips smoothing during that transform.
			m.setRotate(getPictureDegree(filePath));
			return Bitmap.createBitmap(bmp, cropStartX, cropStartY,
					centerCroppingSize, centerCroppingSize, m, false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			return null;
		}
		return bmp;
	}

	/**
	 * Projects only the DATA column and returns the first row's value. A query error, a null
	 * cursor or an empty result all give null, and the finally block closes any cursor that was
	 * opened.
	 */
	private static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} catch (Exception localException) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static String getFilePath(Context context, Uri uri) {
		String path;
		// Document Uris arrived with API 19 and need provider-specific handling; older releases
		// query the Uri directly.
		if (Build.VERSION.SDK_INT >= 19) {
			path = getFilePathKitKat(context, uri);
			return path;
		} else {
			path = getFilePathLegacy(context, uri);
		}
		return path;
	}

	@SuppressLint("NewApi") private static String getFilePathKitKat(
			Context context, Uri uri) {
		String filePath = null;
		// A document Uri carries an id instead of a path. For media documents the part after the
		// colon is looked up by _id in the external images table. For downloads the whole id is
		// parsed as a number and appended to the public downloads Uri. Documents from any other
		// provider give null.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if (isMediaDocument(uri)) {
				String[] split = docId.split(":");
				String selection = "_id=?";
				String[] selectionArgs = { split[1] };
				filePath = getDataColumn(context,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						selection, selectionArgs);
			} else if (isDownloadsDocument(uri)) {
				try {
					filePath = getDataColumn(context, ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"),
							Long.valueOf(docId).longValue()), null, null);
				} catch (NumberFormatException e) {
					filePath = null;
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			filePath = getDataColumn(context, uri,null, null);
		} else if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return filePath;
	}

	private static String getFilePathLegacy(Context context, Uri uri) {
		return getDataColumn(context, uri, null, null);
	}

	public static Bitmap decodeSampledBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// 800 is passed as the width limit and 480 as the height limit.
		options.inSampleSize = calculateInSampleSize(options, 800, 480);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Scales each axis separately, so the aspect ratio is kept only when the targets match it.
	 * Scaling 400x200 to 100x100 uses factors 0.25 and 0.5. The input bitmap is left for the
	 * caller to manage.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = (float) newWidth / (float) width;
		float scaleHeight = (float) newHeight / (float) height;
		Matrix mc = new Matrix();
		mc.postScale(scaleWidth, scaleHeight);
		bm = Bitmap.createBitmap(bm, 0, 0, width, height, mc, true);
		return bm;
	}

	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri
				.getAuthority());
	}

	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri
				.getAuthority());
	}

	/**
	 * Maps the EXIF Orientation tag's rotate-90, rotate-180 and rotate-270 values to degrees. An
	 * empty path, a missing tag, a normal or flipped orientation, or an unreadable file all give
	 * 0.
	 */
	public static int getPictureDegree(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		} else {
			int degree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.getAttributeInt(
						"Orientation",
						ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
			} catch (Exception e) {
				return degree;
			}
			return degree;
		}
	}
}
