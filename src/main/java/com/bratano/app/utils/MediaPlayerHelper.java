/*
 * Loads a raw resource into a prepared MediaPlayer on the system audio stream, returning null when
 * opening, configuring or preparing fails.
 */
package com.bratano.app.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerHelper {
	
	private static String tag = "Nextbit.MediaPlayerHelper";
	
	public MediaPlayer createPlayer(Context context, int resId) {
		AssetFileDescriptor afd = null;
		try {
			afd = context.getResources().openRawResourceFd(resId);
			if (afd == null) {
				return null;
			}
			// creates the media player with the sound
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			mp.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			// prepare runs synchronously, so the returned player can start at once; the caller
			// owns it and must release it.
			mp.prepare();
			return mp;
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		} finally {
			// The descriptor can be closed once setDataSource returns, and it is closed on every
			// path, including the early null return.
			try {
				if (afd != null)
					afd.close();
			} catch (IOException e) {
			}
		}
	}
}
