/*
 * Holds one shared DES key and uses it to read app content: images are stored with only their head
 * enciphered and decoded straight into a Bitmap, audio is fully enciphered and decrypted once to a
 * temporary file, and short strings are enciphered and Base64-encoded. init must run before any
 * other method, because each one reads mSecretKey.
 */
package com.melraro.android.syrefen.lib.encript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.melraro.android.syrefen.lib.file.AppStorage;

import java.io.File;

import javax.crypto.SecretKey;

public class YubiEncDecManager {


	/**
	 * Shared by every method below and set only by init.
	 */
	protected static SecretKey mSecretKey = null;


	public static void init()
	{
		mSecretKey = YubiEncDec.createSecretKey();
	}

	/**
	 * ビューモードのBitmap取得.
	 *
	 * @param lang
	 * @param contentKey
	 * @param fileName
	 * @return
	 */
	public static Bitmap getBitmap(String lang, String contentKey, String fileName)
	{
		Bitmap bitmap = null;

		// Returns null when the content file is absent; a read failure is thrown by readBinaryFile
		// instead.
		String strDecFile = AppStorage.getPathContent(lang, contentKey) + "/" +fileName;
		File decFile = new File(strDecFile);

		if (decFile.exists() == false) {
			return null;
		}

		byte inBuf[] = YubiEncDec.readBinaryFile(strDecFile);

		// false matches the partial layout, so only the first 96 bytes are deciphered and the rest
		// passes through as it is.
		byte outBuf[] = YubiEncDec.byteDecrypt(mSecretKey, inBuf, false);

		bitmap = BitmapFactory.decodeByteArray(outBuf, 0, outBuf.length);

		return bitmap;
	}

	public static String getMp3(String lang, String contentKey, String fileName )
	{

		// The decrypted copy is named after the content file with ".dat" removed and serves as a
		// cache: if it already exists, no decryption happens.
		String outPath = AppStorage.getPathTempVoiceFile(lang, contentKey, fileName.replace(".dat", ""));
		File file = new File(outPath);

		if(file.exists() == false)
		{
			File fileParent = file.getParentFile();
			if(fileParent.exists() == false)
			{
				fileParent.mkdirs();

			}

			String strDecFile = AppStorage.getPathContent(lang, contentKey) + "/" +fileName;
			File decFile = new File(strDecFile);
			if(decFile.exists() == false) {
				return null;
			}
			byte inBuf[] = YubiEncDec.readBinaryFile(strDecFile);
			// Audio uses the full padded layout, unlike the images.
			byte outBuf[] = YubiEncDec.byteDecrypt(mSecretKey, inBuf, true);
			YubiEncDec.writeBinaryFile(outPath, outBuf);
		}
		return outPath;
	}

	public static String encriptString(String source)
	{
		// getBytes uses the platform default charset, and decriptString must decode with the same
		// one.
		byte[] orginalData = source.getBytes();

		byte[] encriptData = YubiEncDec.byteEncryptionDES(mSecretKey, orginalData, 0);

		// Base64.DEFAULT wraps long output with line breaks and ends with a newline, which
		// Base64.decode accepts.
		String result = Base64.encodeToString(encriptData, Base64.DEFAULT);

		return result;
	}


	public static String decriptString(String source)
	{
		byte[] encriptData = Base64.decode(source, Base64.DEFAULT);

		byte[] result = YubiEncDec.byteDecryptDES(mSecretKey, encriptData, 0);

		return new String(result);
	}

}
