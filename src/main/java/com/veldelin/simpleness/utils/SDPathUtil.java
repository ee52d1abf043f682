/*
 * Finds the device's storage volume paths once through StorageManager's getVolumePaths, looked up
 * by reflection, and caches them in a single shared instance. Paths containing neither "sdcard"
 * nor "storage" are set aside as the U-disk path. Of the rest, the first becomes internal storage
 * and the second external, or both hold one path when only one remains. getSDPaths turns these
 * into SDPath entries with free and total space in KB, read through StatFs. From KitKat on it uses
 * an app-specific Download folder as each entry's path. Each path getter calls getAllInfo first,
 * so any of them can be called first.
 */
package com.veldelin.simpleness.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.veldelin.simpleness.entity.SDPath;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @功能描述 SD路径工具
 * @项目名称 SimpleNess
 */
public class SDPathUtil {
	
	/**
	 * Single shared instance, built by the first getInstance call with that call's Context;
	 * Context arguments on later calls are ignored.
	 */
	private static SDPathUtil sdUtil = null;

	/**
	 * Set by getAllStoragePath from the filtered volume list; null until getAllInfo succeeds.
	 */
	private String inter_storage = null;

	private String exter_storage = null;

	/**
	 * Last volume path containing neither "sdcard" nor "storage"; stays null when no path matches.
	 */
	private String uDiskPath = null;

	/**
	 * Volume paths left after U-disk paths are removed; index 0 is taken as internal and index 1
	 * as external.
	 */
	private List<String> list = null;
	
	private String[] volumePaths = null;
	
	private final Context context;
	
	private SDPathUtil(Context context) {
		this.context = context;
	}
	
	public static SDPathUtil getInstance(Context context) {
		if(sdUtil == null)
			sdUtil = new SDPathUtil(context);
		return sdUtil;
	}

	/**
	 * 
	 * 功能描述:获取系统各种存储信息
	 */
	@SuppressLint("NewApi")
	private void getAllInfo() {
		// Runs the lookup once; after a successful call volumePaths is non-null and the cached paths
		// are returned unchanged. If reflection throws, volumePaths stays null and every later call
		// tries again.
		if(volumePaths == null) {
			 StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);  
	         try {  
	             // Any reflection failure is caught below, which leaves every cached path field
	             // null.
	             Method getVolumePathMethod = StorageManager.class.getMethod("getVolumePaths");  
	             getVolumePathMethod.setAccessible(true);  
	             volumePaths = (String[]) getVolumePathMethod.invoke(storageManager);
	             // The array is copied into a mutable list first because removeUdiskPath deletes
	             // entries from it and then derives the internal and external paths.
	             list = arrToList(volumePaths);
	             removeUdiskPath(list);
	         } catch (NoSuchMethodException e) {  
	             e.printStackTrace();  
	         } catch (IllegalAccessException e) {  
	             e.printStackTrace();  
	         } catch (IllegalArgumentException e) {  
	             e.printStackTrace();  
	         } catch (InvocationTargetException e) {  
	             e.printStackTrace();  
	         }  
		}  
	}
	
	/**
	 * 
	 * 功能描述:数组转成List
	 * @param arr 数组
	 * @param <T> 某个泛型
	 * @return 返回某个泛型的List
	 */
	public <T> List<T> arrToList(T[] arr) {
        // A new ArrayList is built so entries can be removed later; a null array throws
        // NullPointerException at arr.length.
        List<T> list = new ArrayList<T>();  
        for (int i = 0; i < arr.length; i++) {  
            list.add(arr[i]);  
        }  
        return list;  
	}
	
	/**
	 * 
	 * 功能描述:移除U盘路径
	 * @param list 装载路径的List
	 */
	private void removeUdiskPath(List<String> list) {
		int index = 0;
		String listPath = "";
		for (index = 0; index < list.size(); index++) {
			listPath = list.get(index);
			if ((!listPath.contains("sdcard"))
					&& (!listPath.contains("storage"))) {
				uDiskPath = listPath;
				// Removing shifts later entries down, so index is stepped back to examine the
				// element that moved into this slot. Example: [/storage/emulated/0, /mnt/usb,
				// /storage/sdcard1] sets uDiskPath to /mnt/usb and leaves two entries.
				list.remove(index);
				index--;
			}
		}
		// Roles are assigned only after filtering, so a U-disk path never becomes internal or
		// external.
		getAllStoragePath();
	}

	/**
	 * 
	 * 功能描述:获取内存与SD卡的路径
	 */
	private void getAllStoragePath() {
		// Volume order from getVolumePaths decides the roles; with one path both fields share it,
		// which getSDPaths treats as a single-storage device. With no path left, list.get(0)
		// throws IndexOutOfBoundsException, which getAllInfo does not catch.
		if (list.size() >= 2) {
			inter_storage = list.get(0);
			exter_storage = list.get(1);
		} else {// inter_storage与exter_storage定其中某一个路径
			exter_storage = list.get(0);
			inter_storage = exter_storage;
		}
	}

	/**
	 * 
	 * 功能描述:获取U盘路径
	 */
	public String getUdiskStorage() {
		getAllInfo();
		return uDiskPath;
	}

	/**
	 * 
	 * 功能描述:返回路经向的磁盘剩余空间
	 * @param path 路径
	 * @throws 路径必须有效，否则会抛异常
	 * @return 磁盘剩余空间(KB)
	 */
	@SuppressWarnings("deprecation")
	public long getStorageSizeInKB(String path) throws Exception {
		File file = new File(path);
		// Checking the parent lets a file not yet created, in an existing folder, still report its
		// volume's space.
		if (file.getParentFile().exists() || file.isDirectory()) {// 路径必须先存在，否则会检测不出空间大小
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getAvailableBlocks();
			// Available bytes divided by 1024, so the result is in KB;
			// 4096-byte blocks times 1000 free blocks gives 4000.
			return blockSize * blockCount / 1024;// 剩余空间多少KB
		} else
			throw new Exception("this is not a valid path:" + path);
	}

	/**
	 * 
	 * 功能描述:获取内置路径
	 */
	public String getInterStorage() {
		getAllInfo();
		return inter_storage;
	}

	/**
	 * 
	 * 功能描述:获取外置路径
	 */
	public String getExterStorage() {
		getAllInfo();
		return exter_storage;
	}

	/**
	 * 
	 * 功能描述:获取所有的存储路径
	 * @return 所有的存储路径，SDPath里有四个参数 path、pathType、availableCapacity、volume。
	 * 其中pathType是路径的类型，availableCapacity是剩余可用磁盘容量，单位KB，volume是总存储容量，单位KB
	 */
	public LinkedList<SDPath> getSDPaths() throws Exception {
		
		LinkedList<SDPath> sdPaths = new LinkedList<SDPath>();
		
		// API 13 and below use the fixed /mnt/sdcard path, and only when external storage is
		// mounted; otherwise the list comes back empty.
		if(Build.VERSION.SDK_INT <= 13){
			
			if(isMountedSdCard()){
				
				StatFs stat = new StatFs("/mnt/sdcard");
				
				SDPath sdPath = new SDPath();
				
				sdPath.setPath("/mnt/sdcard");
				
				sdPath.setPathType("手机存储");
				
				sdPath.setAvailableCapacity(getAvailableCapacity());
				
				// The long cast makes the product 64-bit: 4096-byte blocks × 2,000,000 blocks =
				// 8,192,000,000 bytes, past int range, giving 8,000,000 KB.
				sdPath.setVolume((stat.getBlockSize() * (long)stat.getBlockCount())/1024);
				
				sdPaths.add(sdPath);
			}
			
		} else {
		
			String interStoragePath = getInterStorage();
			
			String exterStoragePath = getExterStorage();
			
			// Capacity is measured on the internal volume even when the path reported below is the
			// app's Download folder.
			StatFs stat = new StatFs(interStoragePath);
			
			SDPath sdPath = new SDPath();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Index 0 of getExternalFilesDirs is the primary volume's app folder; that entry
				// can be null when the volume is unavailable, and the SDPath then gets no path.
				File[] tempFile = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
				if (tempFile[0] != null) {
					if (!tempFile[0].exists()) {
						tempFile[0].mkdirs();
					}
					sdPath.setPath(tempFile[0].getPath());
				}
			} else {
				sdPath.setPath(interStoragePath);
			}
			
			sdPath.setPathType("手机存储");
			
			sdPath.setAvailableCapacity(getStorageSizeInKB(interStoragePath));
			
			sdPath.setVolume((stat.getBlockSize() * (long)stat.getBlockCount())/1024);
			
			sdPaths.add(sdPath);
			
			// Equal paths mean getAllStoragePath found only one volume.
			if(!interStoragePath.equalsIgnoreCase(exterStoragePath)){
				
				// 过滤掉USB设备和外置存储容量为0的情况，否则会影响正常的存储路径
				if (exterStoragePath.contains("usb") && !exterStoragePath.contains("otg")) {
					return sdPaths;
				}

				stat = new StatFs(exterStoragePath);

				// A volume reporting zero total bytes is skipped.
				if (stat.getBlockSize() * (long)stat.getBlockCount() <= 0) {
					return sdPaths;
				}

				sdPath = new SDPath();

				sdPath.setPathType("SD卡");

				sdPath.setAvailableCapacity(getStorageSizeInKB(exterStoragePath));

				sdPath.setVolume((stat.getBlockSize() * (long)stat.getBlockCount())/1024);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Builds the app's Download folder path on the secondary volume by hand and
					// creates it if missing.
					String tempPath = exterStoragePath+"/Android/data/"+context.getPackageName()+"/files/Download";
					File tempFile = new File(tempPath);
					if (!tempFile.exists()) {
						tempFile.mkdirs();
					}
					sdPath.setPath(tempPath);
				} else {
					sdPath.setPath(exterStoragePath);
				}
				sdPaths.add(sdPath);
			} else { // 单存储设备
				// When the single volume's external storage is not mounted, the only entry is
				// removed and the result is empty; when it is mounted, the entry is relabeled
				// instead.
				if(!isMountedSdCard()){
					sdPaths.remove(0);
				} else { // 单存储设备有SD卡
					sdPaths.get(0).setPathType("默认存储位置");
					
				}
			}
		}

		return sdPaths;
	}

	/**
	 * 
	 * 功能描述:判断SD卡是否挂载
	 */
	public boolean isMountedSdCard() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState())) {// SD卡已经挂载
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 功能描述:获取默认路径中的可用空间大小
	 */
	public long getAvailableCapacity() {
		// Measures the fixed /mnt/sdcard path; getSDPaths calls it only in its API 13 and below
		// branch.
		StatFs statFs = new StatFs("/mnt/sdcard");
		long blocSize = statFs.getBlockSize();
		long availaBlock = statFs.getAvailableBlocks();
		return availaBlock * blocSize/1024;
	}

	/**
	 * Enum constants are shared app-wide, so setName changes the label everywhere; toString gives
	 * "name=U盘" for FLAG_UDISK_STORAGE.
	 */
	public enum flag {
		FLAG_INTERNAL_STORAGE("内置"), FLAG_EXTERNAL_STORAGE("外置"), FLAG_UDISK_STORAGE(
				"U盘");

		private String name;

		flag(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "name=" + name;
		}
	}

}
