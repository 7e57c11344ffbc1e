/*
 * Encrypts and decrypts byte arrays and whole files with DES in ECB mode, using one key built from
 * a fixed string. createSecretKey builds the key, and the file methods chain readBinaryFile, the
 * byte cipher and writeBinaryFile. The isFull flag picks between two layouts: the whole input
 * enciphered with PKCS5 padding, or only its first ENC_SIZE bytes enciphered in place without
 * padding, leaving the rest as plain bytes. Data written in one layout can only be read back with
 * the same flag.
 */
package com.melraro.android.syrefen.lib.encript;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 暗号化復号複合
 */
public class YubiEncDec {
	private static String ALGORITHM_PADDING = "DES/ECB/PKCS5Padding"; // 暗号方式
	private static String ALGORITHM_NOPADDING = "DES/ECB/NOPADDING"; // 暗号方式
	private static String COMMON_KEY = "YOUR_DES_KEY"; // 暗号鍵

	/**
	 * 96 bytes is 12 DES blocks of 8 bytes, so the unpadded partial mode never needs padding;
	 * inputs shorter than this cannot use that mode.
	 */
	private static final int ENC_SIZE = 96;

	/**
	 * Returns null when key construction throws, and every later cipher call then fails with that
	 * null key.
	 */
	public static SecretKey createSecretKey() {
		// キー生成
		SecretKey sk = null;
		try {
			DESKeySpec dk;
			// DESKeySpec uses only the first 8 bytes of the platform-encoded string.
			dk = new DESKeySpec(COMMON_KEY.getBytes());
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
			sk = kf.generateSecret(dk);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return sk;
	}

	/**
	 * Whole-file round trip held in memory; the output file is overwritten.
	 */
	public static void fileEncryption(SecretKey sk, String inFile,
			String outFile, boolean isFull) {
		byte[] buf = readBinaryFile(inFile);
		byte[] output = byteEncryption(sk, buf, isFull);
		writeBinaryFile(outFile, output);
	}

	public static void fileDecrypt(SecretKey sk, String inFile,
			String outFile, boolean isFull) {
		byte[] buf = readBinaryFile(inFile);
		byte[] output = byteDecrypt(sk, buf, isFull);
		writeBinaryFile(outFile, output);
	}

	/**
	 * バイナリファイルから読み込む
	 * 
	 * @param fileName
	 * @return
	 */
	public static byte[] readBinaryFile(String fileName) {
		File f;
		byte[] buf;
		f = new File(fileName);
		// The buffer is sized from the file length as it is now; a missing file gives length 0 and
		// then fails on open.
		int len = (int) f.length();
		buf = new byte[len];
		InputStream stream = null;
		try {
			try {
				stream = new FileInputStream(f);
				stream.read(buf);
			} catch (Exception e) {
				// I/O failures are rethrown unchecked, so callers get no null result here.
				throw new RuntimeException(e);
			}

		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}

		return buf;
	}

	/**
	 * バイナリファイルへ書き込む
	 * 
	 * @param fileName
	 * @param data
	 */
	public static void writeBinaryFile(String fileName, byte[] data) {
		File f;
		f = new File(fileName);
		OutputStream stream = null;
		try {
			try {
				// FileOutputStream truncates an existing file before writing.
				stream = new FileOutputStream(f);
				stream.write(data);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * 暗号化
	 * 
	 * @param sk
	 * @param input
	 * @param isFull
	 * @return
	 */
	public static byte[] byteEncryption(SecretKey sk, byte[] input,
			boolean isFull) {
		byte[] output = null;
		// true selects padded encryption of every byte; false enciphers only the leading ENC_SIZE
		// bytes.
		if (isFull) {
			output = byteEncryptionDES(sk, input, 0);
		} else {
			output = byteEncryptionDES(sk, input, ENC_SIZE);
		}
		return output;
	}

	/**
	 * 復号
	 * 
	 * @param sk
	 * @param input
	 * @param isFull
	 * @return
	 */
	public static byte[] byteDecrypt(SecretKey sk, byte[] input, boolean isFull) {
		byte[] output = null;
		if (isFull) {
			output = byteDecryptDES(sk, input, 0);
		} else {
			output = byteDecryptDES(sk, input, ENC_SIZE);
		}
		return output;
	}

	/**
	 * inputLen == 0 means "encrypt all with padding", and the result is a new array rounded up to
	 * the next multiple of 8 (10 bytes gives 16, 16 gives 24). Any other inputLen enciphers
	 * input[0..inputLen) and writes it back into the caller's array, so the input array itself is
	 * changed and returned. Cipher exceptions are printed and give null.
	 */
	public static byte[] byteEncryptionDES(SecretKey sk, byte[] input,
			int inputLen) {
		byte[] output = null;
		try {
			Cipher c;
			if (inputLen == 0) {
				// 暗号化の作成
				c = Cipher.getInstance(ALGORITHM_PADDING);
				c.init(Cipher.ENCRYPT_MODE, sk);
				// 暗号化の実行
				output = c.doFinal(input);
			} else {
				// 暗号化の作成
				c = Cipher.getInstance(ALGORITHM_NOPADDING);
				c.init(Cipher.ENCRYPT_MODE, sk);

				// 暗号化の実行
				byte[] tempBuf = c.doFinal(input, 0, inputLen);

				// With no padding the ciphertext is exactly inputLen bytes, so copying it over the
				// input keeps the file length and the unencrypted tail unchanged.
				for (int i = 0; i < inputLen; i++) {
					input[i] = tempBuf[i];
				}
				output = input;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return output;
	}

	/**
	 * Mirror of byteEncryptionDES: 0 strips PKCS5 padding and returns a new, shorter array, while
	 * any other length deciphers the leading bytes in place in the caller's array. A wrong key or
	 * corrupted padding in full mode gives null.
	 */
	public static byte[] byteDecryptDES(SecretKey sk, byte[] input,
			int inputLen) {

		byte[] output = null;
		try {
			// 暗号化の作成
			Cipher c;
			if (inputLen == 0) {
				c = Cipher.getInstance(ALGORITHM_PADDING);
				// 復号化の開始
				c.init(Cipher.DECRYPT_MODE, sk);

				// 復号化の実行
				output = c.doFinal(input);
			} else {
				c = Cipher.getInstance(ALGORITHM_NOPADDING);
				// 復号化の開始
				c.init(Cipher.DECRYPT_MODE, sk);

				// 復号化の実行
				byte[] tempBuf = c.doFinal(input, 0, inputLen);

				for (int i = 0; i < inputLen; i++) {
					input[i] = tempBuf[i];
				}
				output = input;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return output;
	}

}
