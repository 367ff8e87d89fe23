/*
 * Static helpers: decoding an asset into a square preview of a given size, building a device
 * identifier string, hashing text to hex, and checking for a network and for a large screen.
 * getPreview relies on calculateInSampleSize to shrink the image during decoding before its final
 * exact rescale, and encrypt relies on bytesToHex to format the digest.
 */
package com.brinonex.puzzle.seasons.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class Util {

	private static final String TAG = "Util";
	
	/**
	 * Decodes the asset twice: first only its bounds, to choose a sample size, then the pixels at
	 * that sample. Finally it rescales to exactly sampleSize by sampleSize, which stretches images
	 * that are not square. Errors are caught and logged, and res is returned as it stood, null if
	 * decoding had not succeeded.
	 */
	public static Bitmap getPreview(Context ctx, String path, int sampleSize) {
		
		Bitmap res = null;
		try {
		    final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        InputStream in = ctx.getAssets().open(path);
	        BitmapFactory.decodeStream(in, null, options);
	        in.close();
	        options.inSampleSize = calculateInSampleSize(options, 
	        		sampleSize, sampleSize);
	        options.inJustDecodeBounds = false;
            in = ctx.getAssets().open(path);
            res = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if(res.getWidth() != sampleSize || res.getHeight() != sampleSize) {
            	res = Bitmap.createScaledBitmap(res, sampleSize, sampleSize, true);
            }
		}
		catch(Throwable e) {
			Log.e(TAG, "oooops");
		}
		return res;
		
	}
	
	/**
	 * Scales by the shorter side only: 1024x768 requested at 256x256 gives round(768 / 256) = 3,
	 * and an image within both limits gives 1. Rounding can also give 0: 300x100 requested at 256
	 * gives round(0.39) = 0.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        
		final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
     
	}
	
	/**
	 * Builds a UUID from string hashes. The high 64 bits come from the Android ID's hash. The low
	 * 64 bits hold the device ID's hash in their upper half, OR'd with the SIM serial's hash
	 * unless isC is true. Concatenating with an empty string turns a null value into the text
	 * "null", which is then hashed like any other.
	 */
	public static String getDeviceID(Context ctx, boolean isC) {
		
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		if(isC) tmSerial = null;
		else tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid;
		if(tmSerial == null) deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32));
		else deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
		
		
	}
	
	/**
	 * Returns the SHA-1 digest of inText's bytes, taken in the platform default charset, as 40
	 * lowercase hex characters. It throws if inText is null or the algorithm is unavailable.
	 */
	public static String encrypt(String inText) throws Exception {
		
		String res;
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(inText.getBytes());
		byte []outText = md.digest();
		res = new String(bytesToHex(outText));
		return res;
		
	}
	
	/**
	 * Masks each byte to 0–255 and pads values under 16 with a zero, so every byte gives two
	 * digits: 0x0a gives "0a". A null array returns null.
	 */
	private static String bytesToHex(byte[] buf) {
		
		String strKey = null;
		int i, u;
		int length;
		if(buf == null) return strKey;
		length = buf.length;
		strKey = "";
		for(i = 0; i < length; i++) {
			u = buf[i] & 0xff;
			if(u < 0x10)
				strKey += "0";
			strKey += Integer.toHexString(u);
		}
		return strKey;
		
	}
	
	/**
	 * True whenever the system reports any active network info; null means there is none.
	 */
	public static boolean checkNetwork(Context ctx) {
		
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null;
		
	}
	
	/**
	 * True for the large and xlarge screen size classes, false for normal and small.
	 */
	public static boolean isTablet(Context context) {

		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = (context.getResources().getConfiguration().screenLayout
		& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		return (xlarge || large);

	}
	
	
	
}
