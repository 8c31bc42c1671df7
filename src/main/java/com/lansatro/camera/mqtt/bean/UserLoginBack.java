/*
 * Parsed login reply; it declares no accessors, so only its field names matter.
 */
package com.lansatro.camera.mqtt.bean;

/**
 * Reply to login: {"cmd":"login","method":"Response","msgid":..,"status":..}.
 */
public class UserLoginBack {

    private String cmd;
    private String method;
    private String msgid;
    private String status;
}
