/*
 * Pairs one DeviceInfo with a selected flag. The device is fixed at construction, while the flag
 * can be changed through setSelected.
 */
package com.lansatro.camera.db;

public class DeviceExtend {
    //当前设备是否被选中
    Boolean selected = false;
    DeviceInfo device;

    public DeviceExtend(DeviceInfo deviceInfo, Boolean isSelected) {
        device = deviceInfo;
        selected = isSelected;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

}
