/*
 * Declares Java bindings for native MP4 packing functions that take video and audio byte buffers,
 * backed by the yfConvertMP4 library loaded when the class initializes.
 */
package com.rensaVan;

public class Mp4V2Lib {

    static native public int mp4packVideo(byte[] data, int size, int frameInterval,int isSync);
    native public int mp4packAudio(byte[] data, int size, int interval, int rate);
    native public void mp4close();
    static public native int mp4initEx(String filePath, int width, int height, int frameInterval, int sample, int bits, int rate);
    native  public int getV();
    static {
        try {
            System.loadLibrary("yfConvertMP4");
        } catch (Throwable error){
            // A load failure is only printed, so class initialization still succeeds and later
            // native calls throw UnsatisfiedLinkError.
            System.out.println("!!!!! loadLibrary(Mp4V2Lib, Error:" + error.getMessage());

        }

    }
}
