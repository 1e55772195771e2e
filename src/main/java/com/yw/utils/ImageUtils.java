/*
 * Prepares a photo stored at the root of external storage. saveImage decodes the named file scaled
 * down for a 100 px target, turns it upright from its EXIF orientation and writes it back over the
 * same file as PNG. The helpers can also be called on their own. tempFile keeps the last file
 * written.
 */
package com.yw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	  private static File tempFile;

	  /***
	   * 获取照片的角度
	   *
	   * @param path
	   * @return
	   */
	  public static int getExifRotation(String path) {
	      // Any other orientation value, including flips or a missing tag, yields 0, and so does a
	      // read error.
	      int degree = 0;
	      try {
	          ExifInterface exif = new ExifInterface(path);
	          int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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
	      } catch (IOException e) {
	          e.printStackTrace();
	          degree = 0;
	      }
	      return degree;
	  }

	  /***
	   * 旋转照片
	   *
	   * @param bitmap
	   * @param rotation
	   * @return
	   */
	  public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
	      // For zero rotation the input itself is returned; otherwise the input bitmap is
	      // recycled, so the caller must use only the returned one.
	      if (rotation == 0 || bitmap == null) {
	          return bitmap;
	      }
	      Matrix matrix = new Matrix();
	      // Rotation is about the centre; createBitmap sizes the result to the rotated bounds, so
	      // 90 and 270 swap width and height.
	      matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	      Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	      if (bitmap != null) {
	          bitmap.recycle();
	      }
	      return bmp;
	  }

	  /**
	   * 按目标宽度计算inSampleSize，得到压缩后图片
	   */
	  public static Bitmap decodeSampledBitmap(File file, int reqWidth) {
		  try {
			  // 第一次解析将inJustDecodeBounds设置为true，
			  final BitmapFactory.Options options = new BitmapFactory.Options();
			  // The first pass fills only outWidth and outHeight and allocates no pixels.
			  options.inJustDecodeBounds = true;
			  FileInputStream is = new FileInputStream(file);
			  BitmapFactory.decodeStream(is, null, options);
			  is.close();
			 
			  if (reqWidth <= 0)
				  reqWidth = 70;
			 
			  int inSampleSize = 1;
			 
			  int width = options.outWidth;
			  int height = options.outHeight;
			  // Halves while both halves still reach reqWidth. With 4000x3000 and reqWidth 100 it
			  // goes 2000x1500, 1000x750, 500x375, 250x187 and stops at inSampleSize 16, because
			  // 187/2 = 93 is under 100.
			  while (width / 2 >= reqWidth && height / 2 >= reqWidth) {
				  width /= 2;
				  height /= 2;
				  inSampleSize *= 2;
			  }
			  // Steps back one halving, so the example decodes with 8 at about 500x375.
			  if (inSampleSize >= 2) {
				  inSampleSize = inSampleSize / 2;
			  }
			 
			  // 使用获取到的inSampleSize值再次解析图片，并获取图片
			  final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			  decodeOptions.inSampleSize = inSampleSize;
			  
			  FileInputStream is1 = new FileInputStream(file);
			  Bitmap bitmap = BitmapFactory.decodeStream(is1, null, decodeOptions);
			  is1.close();
			  // Null if the file is missing, cannot be read or cannot be decoded as an image.
			  return bitmap;
		  } catch (FileNotFoundException e) {
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  return null;
	  }

	  private static void saveBitmapToFile(Bitmap bitmap, String name) {
		  // Replaces any existing file of that name at the root of external storage.
		  tempFile = new File(Environment.getExternalStorageDirectory(), name);
		  try {
			  FileOutputStream ostream = new FileOutputStream(tempFile);
			  // PNG is lossless, so Bitmap.compress ignores the quality of 50.
			  bitmap.compress(Bitmap.CompressFormat.PNG, 50, ostream);
			  ostream.close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
	  }

	  public static void saveImage(String name) {
		  String fullPath = Environment.getExternalStorageDirectory() + "/" + name;
		  Bitmap bitmap = decodeSampledBitmap(new File(Environment.getExternalStorageDirectory(), name), 100);
		  // No photo to re-encode, as when the camera was left without taking one.
		  if (bitmap == null) {
			  return;
		  }
		  // EXIF is read from the original file before it is overwritten; the decoded bitmap has
		  // no orientation data.
		  int rotation = getExifRotation(fullPath);
		  // 进行旋转
		  if (rotation != 0) {
			  bitmap = rotateBitmap(bitmap, rotation);
		  }
		  // Overwrites the source photo with the scaled, upright pixels.
		  saveBitmapToFile(bitmap, name);
	  }	
}
