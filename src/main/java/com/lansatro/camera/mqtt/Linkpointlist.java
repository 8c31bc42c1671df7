package com.lansatro.camera.mqtt;

/**
 * One server ("link point") the app can use: its label, its address, and type 1 when it is the
 * selected row. Element of the getlinkpointlist reply.
 */
public class Linkpointlist {
    /**
     * Gson fills these by reflection from keys of the same name.
     */
    private String location;
    private String linkpoint;
    /**
     * 1 marks the selected row. It stays 0 when the key is missing.
     */
    private int type;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLinkpoint() {
        return linkpoint;
    }

    public void setLinkpoint(String linkpoint) {
        this.linkpoint = linkpoint;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
