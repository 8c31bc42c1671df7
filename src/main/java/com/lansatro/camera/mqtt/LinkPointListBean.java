package com.lansatro.camera.mqtt;

import java.util.List;

/**
 * Reply to getlinkpointlist:
 * {"cmd":"getlinkpointlist","method":"Response","msgid":..,"linkpointlist":[{"location":..,"linkpoint":..,"type":..}]}.
 * Mqtt stores it re-serialized with Gson, so only the fields matter.
 */
public class LinkPointListBean {
    /**
     * Gson fills these by reflection, so each name must match its JSON key.
     */
    private String cmd;
    private String method;
    private String msgid;
    private List<Linkpointlist> linkpointlist;
}
