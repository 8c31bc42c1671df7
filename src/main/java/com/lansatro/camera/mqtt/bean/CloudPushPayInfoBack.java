package com.lansatro.camera.mqtt.bean;

/**
 * Payment result the server pushes: {"cmd":"pushpayinfo","method":"Response","status":"200","data":{"cameraid":..}}.
 * status "200" means the plan is paid. Same shape as the order topic's reply.
 */
public class CloudPushPayInfoBack extends CloudPayBack {
}
