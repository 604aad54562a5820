/*
 * Holds process-wide state: a static reference to the Application, the current ContactVo and a
 * banned flag, and it configures the shared ImageLoader at startup. Screens read the contact
 * through getInstance().getContactVo(), and getInstance returns null until onCreate has run.
 */
package com.solnobex.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solnobex.entity.ContactVo;
import com.solnobex.utils.Constant;

import java.io.File;

public class RollApplication extends Application {
	private static RollApplication instance;
	/**
	 * Static and public, so all callers share it and can write it directly as well as through
	 * setBanned; any non-zero value counts as banned.
	 */
	public static int banned = 0;

	/**
	 * Kept only in memory; it stays null until a caller sets it.
	 */
	private ContactVo contactVo;

	public static RollApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// 初始化UIL
		initImageLoader(instance);
	}

	public boolean isBanned() {
		return banned != 0;
	}

	public void setBanned(int banned) {
		RollApplication.banned = banned;
	}

	public int getBanned() {
		return banned;
	}

	public ContactVo getContactVo() {
		return contactVo;
	}

	public void setContactVo(ContactVo contactVo) {
		this.contactVo = contactVo;
	}

	/**
	 * 初始化图片加载器的配置选项
	 * 
	 * @param context
	 */
	private void initImageLoader(Context context) {
		ImageLoader imageloader = ImageLoader.getInstance();
		// Destroying the loader first lets init run again with the new configuration if the loader
		// was already set up in this process.
		if (imageloader.isInited()) {
			imageloader.destroy();
		}

		imageloader.init(initImageLoaderConfig(context));
	}

	private ImageLoaderConfiguration initImageLoaderConfig(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				Constant.IMAGE_CASE_DIR);

		// Four loader threads below normal priority, one cached size per image in memory, newest
		// tasks first, and a disk cache with no size limit in the app's own cache folder;
		// writeDebugLogs turns on the library's debug logging.
		return new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(4)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs()
				.build();
	}

	private int getMemoryCacheSize(Context context) {
		int memoryCacheSize = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// An eighth of the per-app memory class in MiB, using integer division: a class of 64
			// gives 8 MiB (8388608 bytes), and a class of 48 gives 6 MiB.
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			// A fixed 2 MiB on platform levels below Eclair.
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

}
