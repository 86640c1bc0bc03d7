package com.belnetia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;

/**
 * Mounts the main APK expansion file,
 * <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb, and reports to an
 * ObbListener.
 */
public class ObbExpansionsManager {

	// StorageManager holds its listeners weakly, so the manager keeps its own alive.
	private static ObbExpansionsManager sInstance = null;
	private OnObbStateChangeListener mStateListener = null;

	public static abstract class ObbListener {

		/** Any state other than MOUNTED, such as an error. */
		public void onObbStateChange(String path, int state) {
			Log.w("ObbExpansionsManager", "obb state " + state + ": " + path);
		}

		/** The main expansion file is missing. */
		public abstract void onFilesNotFound();

		public abstract void onMountSuccess(String mountPath);
	}

	public static ObbExpansionsManager createNewInstance(Context context, ObbListener listener) {
		sInstance = new ObbExpansionsManager(context, listener);
		return sInstance;
	}

	private ObbExpansionsManager(Context context, final ObbListener listener) {
		String pkg = context.getPackageName();
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		File main = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
		if (!main.isFile()) {
			listener.onFilesNotFound();
			return;
		}
		final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		mStateListener = new OnObbStateChangeListener() {
			@Override
			public void onObbStateChange(String path, int state) {
				if (state == MOUNTED) {
					listener.onMountSuccess(sm.getMountedObbPath(path));
				} else {
					listener.onObbStateChange(path, state);
				}
			}
		};
		sm.mountObb(main.getPath(), null, mStateListener);
	}
}
