// Stand-in for yzq zxinglibrary's ZxingConfig: the scanner options the app sets and passes under the
// "zxingConfig" extra. The stand-in scanner reads none of them.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Scanner options kept as plain getter and setter pairs with no checks; each field starts at false
 * or 0, since none is given a value until the app sets it.
 */
public class ZxingConfig implements Serializable {
    private boolean showbottomLayout;
    private boolean playBeep;
    private boolean shake;
    private boolean showAlbum;
    private boolean showFlashLight;
    private boolean decodeBarCode;
    private boolean fullScreenScan;
    /** Colour resource ids, not colour values. */
    private int reactColor;
    private int frameLineColor;

    public boolean isShowbottomLayout() {
        return showbottomLayout;
    }

    public void setShowbottomLayout(boolean showbottomLayout) {
        this.showbottomLayout = showbottomLayout;
    }

    public boolean isPlayBeep() {
        return playBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isShowAlbum() {
        return showAlbum;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public boolean isShowFlashLight() {
        return showFlashLight;
    }

    public void setShowFlashLight(boolean showFlashLight) {
        this.showFlashLight = showFlashLight;
    }

    public boolean isDecodeBarCode() {
        return decodeBarCode;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public int getReactColor() {
        return reactColor;
    }

    public void setReactColor(int reactColor) {
        this.reactColor = reactColor;
    }

    public int getFrameLineColor() {
        return frameLineColor;
    }

    public void setFrameLineColor(int frameLineColor) {
        this.frameLineColor = frameLineColor;
    }
}
