/*
 * Keeps one tweet draft per user id in app-private storage using Java serialization, and deletes
 * the stored file when the draft is empty. DataCache writes an object to a file named by a key,
 * either directly in getFilesDir() or in its FILDER_GLOBAL subfolder, and reads it back. A missing
 * or unreadable file reads back as null, or as an empty list through the list loaders.
 * saveTweetDraft wraps the draft in a one-element list, so loadTweetDraft reads a list and takes
 * element 0.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;

import com.pelmevex.zozo.activity.E1_1_TweetSendActivity.TweetDraft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CacheMgr {

	// 动点草稿
	private static final String TWEET_DRAFT = "TWEET_DRAFT_";
	
	// 保存发动点草稿. 
	public static void saveTweetDraft(Context context, TweetDraft td, long uid) {
		// An empty draft removes the file, so a later load returns a fresh draft instead of a
		// stale one.
		if (td.isEmpty()) {
			DataCache<Object> cache = new DataCache<Object>();
			cache.delete(context, TWEET_DRAFT + uid);
		}else {
			DataCache<TweetDraft> cache = new DataCache<TweetDraft>();
			ArrayList<TweetDraft> tds = new ArrayList<TweetDraft>();
			tds.add(td);
			// The file name is the prefix plus the uid; for uid 42 the file is TWEET_DRAFT_42 in
			// getFilesDir(). Any earlier file is replaced.
			cache.save(context, tds, TWEET_DRAFT + uid);
		}
	}
	
	public static TweetDraft loadTweetDraft(Context context, long uid) {
		DataCache<TweetDraft> cache = new DataCache<TweetDraft>();
		ArrayList<TweetDraft> tds = cache.load(context, TWEET_DRAFT + uid);
		// A missing, unreadable or non-list file reaches here as an empty list, so this method
		// never returns null.
		if (tds.isEmpty()) {
			return new TweetDraft();
		}else {
			return tds.get(0);
		}
	}
	
	/***************************************************************************** Cache class
	 *********************************************************************************************/
	static class DataCache<T> {
		
		/**
		 * Name of the subfolder under getFilesDir() used by the *Global methods.
		 */
		public static final String		FILDER_GLOBAL		= "FILDER_GLOBAL";
		
		public DataCache() {
		}
		
		public void save(Context context, ArrayList<T> data, String key) {
			this.save(context, data, key, "");
		}
		
		/**
		 * Stores the object itself, not a list. Read it back with loadGlobalObject, because
		 * loadGlobal returns an empty list unless the stored object is an ArrayList.
		 */
		public void saveGlobal(Context context, Object data, String key) {
			this.save(context, data, key, FILDER_GLOBAL);
		}
		
		
		/**
		 * A missing file is a no-op.
		 */
		private void deleteFile(File srcFile, String fileName) {
			File f = new File(srcFile, fileName);
			if (f.exists()) {
				f.delete();
			}
		}
		
		public void delete(Context context, String key) {
			this.deleteFile(context.getFilesDir(), key);
		}
		
		/**
		 * Returns without creating the subfolder when it does not exist.
		 */
		public void deleteGlobal(Context context, String key) {
			File filesDir = context.getFilesDir();
			File newPath = new File(filesDir, FILDER_GLOBAL);
			if (!newPath.exists()) {
				return;
			}
			deleteFile(newPath, key);
		}
		
		
		/**
		 * A null context writes nothing. An empty filder means the root files directory; otherwise
		 * the subfolder is created when missing. The existing file is deleted before writing.
		 * Serialization errors, such as a non-Serializable object, are only printed.
		 */
		private void save(Context context, Object data, String key, String filder) {
			if (context == null) {
				return;
			}
			File originalf;
			if (!filder.isEmpty()) {
				File filesDir = context.getFilesDir();
				File newPath = new File(filesDir, filder);
				if (!newPath.exists() || !newPath.isDirectory()) {
					newPath.mkdir();
				}
				originalf = new File(newPath, key);
			}
			else {
				originalf = new File(context.getFilesDir(), key);
			}
			
			if (originalf.exists()) {
				originalf.delete();
			}
			
			try {
				ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(originalf));
				outputStream.writeObject(data);
				outputStream.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public ArrayList<T> load(Context context, String key) {
			return this.load(context, key, "");
		}
		
		public ArrayList<T> loadGlobal(Context context, String key) {
			return this.load(context, key, FILDER_GLOBAL);
		}
		
		/**
		 * Creates the global subfolder if missing, then returns the stored object cast to T, or
		 * null. The cast is unchecked, so a wrong stored type fails only where the caller uses the
		 * value.
		 */
		public T loadGlobalObject(Context context, String key) {
			File originalf;
			if (!FILDER_GLOBAL.isEmpty()) {
				File filesDir = context.getFilesDir();
				File newPath = new File(filesDir, FILDER_GLOBAL);
				if (!newPath.exists() || !newPath.isDirectory()) {
					newPath.mkdir();
				}
				originalf = new File(newPath, key);
			}
			else {
				originalf = new File(context.getFilesDir(), key);
			}
			
			return (T) readFile(originalf);
		}
		
		private T loadObject(Context context, String key, String filder) {
			File originalf;
			if (!filder.isEmpty()) {
				File filesDir = context.getFilesDir();
				File newPath = new File(filesDir, filder);
				if (!newPath.exists() || !newPath.isDirectory()) {
					newPath.mkdir();
				}
				originalf = new File(newPath, key);
			}
			else {
				originalf = new File(context.getFilesDir(), key);
			}
			
			return (T) readFile(originalf);
		}
		
		
		@SuppressWarnings("unchecked")
		private ArrayList<T> load(Context context, String key, String filder) {
			File originalf ;
			if (!filder.isEmpty()) {
				File filesDir = context.getFilesDir();
				File newPath = new File(filesDir, filder);
				if (!newPath.exists() || !newPath.isDirectory()) {
					newPath.mkdir();
				}
				originalf = new File(newPath, key);
			}
			else {
				originalf = new File(context.getFilesDir(), key);
			}
			
			// Callers can rely on getting a non-null list. A file holding something other than an
			// ArrayList gives an empty list, as a missing or unreadable one does.
			Object stored = readFile(originalf);
			return stored instanceof ArrayList ? (ArrayList<T>) stored : new ArrayList<T>();
		}

		/**
		 * The object stored in f, or null when f is absent or cannot be deserialized. The file is
		 * closed on every path.
		 */
		private Object readFile(File f) {
			if (!f.exists()) {
				return null;
			}
			try (FileInputStream fileStream = new FileInputStream(f);
					ObjectInputStream inputStream = new ObjectInputStream(fileStream)) {
				return inputStream.readObject();
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
