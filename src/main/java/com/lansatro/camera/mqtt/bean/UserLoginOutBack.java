/*
 * Parsed loginout reply, shaped like the login reply, with no accessors declared.
 */
package com.lansatro.camera.mqtt.bean;

/**
 * Reply to loginout: {"cmd":"loginout","method":"Response","msgid":..,"status":..}.
 */
public class UserLoginOutBack {

    private String cmd;
    private String method;
    private String msgid;
    private String status;
}
