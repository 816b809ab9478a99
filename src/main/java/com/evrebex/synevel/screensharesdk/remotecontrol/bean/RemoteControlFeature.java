/*
 * Holds the set of remote-control features a peer reports. Gson fills it from JSON keys such as
 * feature_home, feature_mark and feature_back, matched through the @SerializedName annotations.
 * Every flag reads false unless the JSON or a setter turns it on. double_check has a getter but no
 * setter, so only deserialization can set it.
 */
package com.evrebex.synevel.screensharesdk.remotecontrol.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 远程方法支持列表
 */
public class RemoteControlFeature {

    /**
     * 是否支持 Home 功能
     */
    @SerializedName("feature_home")
    private boolean  mSupportFeatureHome;

    /**
     * 是否支持 标注功能
     */
    @SerializedName("feature_mark")
    private boolean  mSupportFeatureMark;

    /**
     * 是否支持 返回 功能
     */
    @SerializedName("feature_back")
    private boolean  mSupportFeatureBack;

    /**
     * 是否支持 后台切换 功能
     */
    @SerializedName("feature_process")
    private boolean  mSupportFeatureProcess;

    /**
     * 是否支持 调节音量 功能
     */
    @SerializedName("feature_volume")
    private boolean  mSupportFeatureVolume;

    /**
     * 是否支持允许反向控制
     */
    @SerializedName("feature_control")
    private boolean  mFeatureControl             = false;

    /**
     * 是否二次确定投屏
     */
    @SerializedName("double_check")
    private boolean  mDoubleCheck      = false;


    /**
     * Gson writes fields by reflection, so this value can come only from the double_check key. The
     * class has an implicit no-arg constructor that runs the field initializers, so a JSON without
     * that key leaves it false.
     */
    public boolean isDoubleCheck() {
        return mDoubleCheck;
    }

    /**
     * Reads the feature_control key, which defaults to false when absent. Unlike double_check,
     * setFeatureControl can change it after deserialization.
     */
    public boolean isFeatureControl() {
        return mFeatureControl;
    }

    public boolean isSupportFeatureBack() {
        return mSupportFeatureBack;
    }

    public boolean isSupportFeatureHome() {
        return mSupportFeatureHome;
    }

    public boolean isSupportFeatureMark() {
        return mSupportFeatureMark;
    }

    public boolean isSupportFeatureProcess() {
        return mSupportFeatureProcess;
    }

    public boolean isSupportFeatureVolume() {
        return mSupportFeatureVolume;
    }

    /**
     * This changes only this object.
     */
    public void setFeatureControl(boolean featureControl) {
        mFeatureControl = featureControl;
    }

    public void setSupportFeatureBack(boolean supportFeatureBack) {
        this.mSupportFeatureBack = supportFeatureBack;
    }

    public void setSupportFeatureHome(boolean supportFeatureHome) {
        this.mSupportFeatureHome = supportFeatureHome;
    }

    public void setSupportFeatureMark(boolean supportFeatureMark) {
        this.mSupportFeatureMark = supportFeatureMark;
    }

    public void setSupportFeatureProcess(boolean supportFeatureProcess) {
        this.mSupportFeatureProcess = supportFeatureProcess;
    }

    public void setSupportFeatureVolume(boolean supportFeatureVolume) {
        this.mSupportFeatureVolume = supportFeatureVolume;
    }

    /**
     * Builds a log string of the flags in field order, for example
     * RemoteControlFeature{mSupportFeatureHome=true, mSupportFeatureMark=false, ...}. mDoubleCheck
     * is not part of the string.
     */
    @Override
    public String toString() {
        return "RemoteControlFeature{" +
                "mSupportFeatureHome=" + mSupportFeatureHome +
                ", mSupportFeatureMark=" + mSupportFeatureMark +
                ", mSupportFeatureBack=" + mSupportFeatureBack +
                ", mSupportFeatureProcess=" + mSupportFeatureProcess +
                ", mSupportFeatureVolume=" + mSupportFeatureVolume +
                ", mFeatureControl=" + mFeatureControl +
                '}';
    }
}
