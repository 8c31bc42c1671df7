package com.lansatro.camera.db;

import java.io.Serializable;

/**
 * A device type picture (drawable srcId, from Manager.img_type) and its type triple, carried
 * through the Wi-Fi setup screens as the "ImageType" extra together with the device id and
 * password. -1 means "not chosen yet". Setters return this so they can be chained.
 */
public class ImageType implements Serializable {
	/**
	 * A fixed id keeps instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The picture never changes; only the type triple and the credentials are set later.
	 */
	private final int srcId;
	private int Type_Major;
	private int Type_Sub;
	private int Version_Hardware;
	/**
	 * Id and password stay null until set and go into the serialised extra with the rest.
	 */
	private String DeviceId;
	private String DevicePwd;

	public ImageType(int srcId, int typeMajor, int typeSub, int versionHardware) {
		this.srcId = srcId;
		this.Type_Major = typeMajor;
		this.Type_Sub = typeSub;
		this.Version_Hardware = versionHardware;
	}

	public int getSrcId() {
		return srcId;
	}

	public int getType_Major() {
		return Type_Major;
	}

	public ImageType setType_Major(int typeMajor) {
		this.Type_Major = typeMajor;
		return this;
	}

	public int getType_Sub() {
		return Type_Sub;
	}

	public ImageType setType_Sub(int typeSub) {
		this.Type_Sub = typeSub;
		return this;
	}

	public int getVersion_Hardware() {
		return Version_Hardware;
	}

	public ImageType setVersion_Hardware(int versionHardware) {
		this.Version_Hardware = versionHardware;
		return this;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public ImageType setDeviceId(String deviceId) {
		this.DeviceId = deviceId;
		return this;
	}

	public String getDevicePwd() {
		return DevicePwd;
	}

	public ImageType setDevicePwd(String devicePwd) {
		this.DevicePwd = devicePwd;
		return this;
	}
}
