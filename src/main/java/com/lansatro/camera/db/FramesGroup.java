package com.lansatro.camera.db;

import java.util.ArrayList;
import java.util.List;

/**
 * A four-frames group: a row of table FramesGroup with the device ids GroupDevices holds for it.
 * checked is only the selection state of the group list.
 */
public class FramesGroup {
	private final String groupName;
	private final List<String> devId;
	/**
	 * Starts false: a new group is unselected.
	 */
	private boolean checked;

	public FramesGroup(String groupName, ArrayList<String> devId) {
		this.groupName = groupName;
		// The list is stored as passed, so this group and the caller share it.
		this.devId = devId;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<String> getDevId() {
		return devId;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
