/*
 * One storage location with its path, display type and two sizes. The sizes are longs, so large
 * volumes do not overflow an int.
 */
package com.veldelin.simpleness.entity;

/**
 * @description 存储位置: 路径、名称(手机存储/SD卡)、可用容量和总容量(KB)
 */
public class SDPath {

	private String path;
	private String pathType;
	/**
	 * Free space, in the same unit as volume, the total it is compared against.
	 */
	private long availableCapacity;
	private long volume;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathType() {
		return pathType;
	}

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public long getAvailableCapacity() {
		return availableCapacity;
	}

	public void setAvailableCapacity(long availableCapacity) {
		this.availableCapacity = availableCapacity;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

}
