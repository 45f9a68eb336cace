package com.soltavan.contactpro.ui.noticeservice;

import android.content.Context;
import android.os.Environment;

import com.soltavan.contactpro.util.JbLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * File reads and writes of the notice service. Every read gives null when the file is missing or
 * unreadable, and every write failure is logged and dropped.
 * <ul>
 * <li>openFile / saveFile: raw bytes at a full path (the icon cache of NoticeUtils.getBitmap);</li>
 * <li>readSerializeFile / writeSerializeFile: a serialized object in the app's private files
 * (Context.openFileInput / openFileOutput);</li>
 * <li>readObjectFile / writeObjectFile: a serialized object in the shared folder OBJECT_DIR on
 * external storage, so that every app carrying the notice service sees the same device id and
 * shown-notice list. Without mounted storage the reads give null and the writes do nothing.</li>
 * </ul>
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/** Folder under the external storage root holding the shared object files. */
	public static final String OBJECT_DIR = ".noticead";

	public static boolean isFileExists(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * Gives the whole content of the file at path, or null.
	 */
	public static byte[] openFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			JbLog.w(TAG, "openFile " + path + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes data to the file at path, replacing it and creating missing parent folders.
	 */
	public static boolean saveFile(String path, byte[] data) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (Exception e) {
			JbLog.w(TAG, "saveFile " + path + ": " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Reads the object serialized in the app's private file name.
	 */
	public static Object readSerializeFile(String name, Context context) {
		InputStream in = null;
		try {
			in = context.openFileInput(name);
			return readObject(in);
		} catch (Exception e) {
			JbLog.w(TAG, "readSerializeFile " + name + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Serializes obj into the app's private file name, replacing it.
	 */
	public static boolean writeSerializeFile(String name, Context context, Serializable obj) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			writeObject(out, obj);
			return true;
		} catch (Exception e) {
			JbLog.w(TAG, "writeSerializeFile " + name + ": " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Reads the object serialized in the shared file name.
	 */
	public static Object readObjectFile(String name) {
		File file = getObjectFile(name);
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readSharedObject(in);
		} catch (Exception e) {
			JbLog.w(TAG, "readObjectFile " + name + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Serializes obj into the shared file name, replacing it.
	 */
	public static boolean writeObjectFile(Serializable obj, String name) {
		File file = getObjectFile(name);
		if (file == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			writeObject(out, obj);
			return true;
		} catch (Exception e) {
			JbLog.w(TAG, "writeObjectFile " + name + ": " + e);
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * The shared file name under OBJECT_DIR, or null when external storage is not mounted.
	 */
	private static File getObjectFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), OBJECT_DIR);
		return new File(dir, name);
	}

	private static Object readObject(InputStream in) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(in);
		return ois.readObject();
	}

	private static Object readSharedObject(InputStream in) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName().replaceFirst("^\\[+L?", "");
				if (name.length() > 1 && !name.startsWith("java.lang.") && !name.startsWith("java.util.")
						&& !name.startsWith("com.soltavan.contactpro.")) {
					throw new InvalidClassException(desc.getName(), "class not allowed");
				}
				return super.resolveClass(desc);
			}
		};
		return ois.readObject();
	}

	private static void writeObject(OutputStream out, Serializable obj) throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(obj);
		oos.flush();
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
