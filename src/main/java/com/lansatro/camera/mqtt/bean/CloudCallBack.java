/*
 * Callback interface with a single method that receives a JSON string.
 */
package com.lansatro.camera.mqtt.bean;

public interface CloudCallBack {
    void send(String jsonStr);
}
