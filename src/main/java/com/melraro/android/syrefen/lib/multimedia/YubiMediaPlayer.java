/*
 * Keeps at most one MediaPlayer in the static mMediaPlayer. play decrypts the file, stops the
 * previous player, then prepares the new one synchronously and starts it. Completion, a player
 * error and a setup exception all end in release. release frees the given player but clears
 * mMediaPlayer only if it still refers to that player, so a late callback from an older player
 * cannot drop the current one.
 */
package com.melraro.android.syrefen.lib.multimedia;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.melraro.android.syrefen.lib.encript.YubiEncDecManager;

/**
 * Plays one content sound at a time. The encrypted sound file is decrypted to the temp voice
 * folder first; a newer play stops and releases the sound still playing.
 */
public class YubiMediaPlayer {

	public interface YubiMediaPlayerCallbascks {
		public void onError();
	}

	/**
	 * The player currently in use, or null; it is read and written only by play, stop and release.
	 */
	private static MediaPlayer mMediaPlayer = null;

	/**
	 * fileName is the sound file in the content folder, e.g. "w001.dat". A missing file or a
	 * player failure calls cb.onError().
	 */
	public static void play(String lang, String contentKey, String fileName, final YubiMediaPlayerCallbascks cb) {

		// 音声ファイルを復号
		String path = YubiEncDecManager.getMp3(lang, contentKey, fileName);
		if (path == null) {
			cb.onError();
			return;
		}

		// 再生中の音声を止める
		stop();

		final MediaPlayer mp = new MediaPlayer();
		mMediaPlayer = mp;
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(path);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					release(player);
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					release(player);
					cb.onError();
					return true;
				}
			});
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			release(mp);
			cb.onError();
		}
	}

	/**
	 * 再生中の音声を停止して解放
	 */
	private static void stop() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 未再生
			}
			release(mMediaPlayer);
		}
	}

	private static void release(MediaPlayer player) {
		player.release();
		if (mMediaPlayer == player) {
			mMediaPlayer = null;
		}
	}
}
