/*
 * Plain mutable holder for the identifying details of an app install and the device it runs on,
 * including TV maker and model strings, a root flag, a channel id and signing information. Each
 * field has a getter and setter that read or write it directly, with no checks or copying, so a
 * SignInfo passed to the setter is the same object the getter later returns. Int fields stay 0 and
 * object fields stay null until they are set.
 */
package com.calberio.lajoinadapter;

import com.renmevex.decodecertutils.utils.SignInfo;

public class DeviceInfo {

    private int response_type;

    private String PKG_Name;

    private int SDK_Version;

    private String CPU_Info;

    /**
     * The field has the same name as its type. Inside this class a bare SignInfo in an expression
     * means this field, while in type positions, such as the getter's return type, it still means
     * the class.
     */
    private SignInfo SignInfo;

    /**
     * Only a convention keeps this at 0 or 1; the setter accepts any int.
     */
    private int IsROOT;// [0-1] 0表示是非ROOT系统，1表示是ROOT系统

    private String Channel_Id;

    private String TV_Manufacturer;//厂商

    private String TV_Brand;//品牌

    private String TV_Model;

    private String TV_Finger;

    private String TV_Device;

    private int TV_SpecialType;

    public int getResponse_type() {
        return response_type;
    }

    public void setResponse_type(int response_type) {
        this.response_type = response_type;
    }

    public int getSDK_Version() {
        return SDK_Version;
    }

    /**
     * The parameter name differs from the field only in the case of its first letter, so the plain
     * assignment reaches the field without "this.", and the same holds for the other setters here.
     */
    public void setSDK_Version(int sDK_Version) {
        SDK_Version = sDK_Version;
    }

    public String getChannel_Id() {
        return Channel_Id;
    }

    public void setChannel_Id(String channel_Id) {
        Channel_Id = channel_Id;
    }

    public String getCPU_Info() {
        return CPU_Info;
    }

    public void setCPU_Info(String cPU_Info) {
        CPU_Info = cPU_Info;
    }

    public String getTV_Manufacturer() {
        return TV_Manufacturer;
    }

    public void setTV_Manufacturer(String tV_Manufacturer) {
        TV_Manufacturer = tV_Manufacturer;
    }

    public String getTV_Brand() {
        return TV_Brand;
    }

    public void setTV_Brand(String tV_Brand) {
        TV_Brand = tV_Brand;
    }

    public String getTV_Model() {
        return TV_Model;
    }

    public void setTV_Model(String tV_Model) {
        TV_Model = tV_Model;
    }

    public String getTV_Finger() {
        return TV_Finger;
    }

    public void setTV_Finger(String tV_Finger) {
        TV_Finger = tV_Finger;
    }

    public String getTV_Device() {
        return TV_Device;
    }

    public void setTV_Device(String tV_Device) {
        TV_Device = tV_Device;
    }

    public int getTV_SpecialType() {
        return TV_SpecialType;
    }

    public void setTV_SpecialType(int tV_SpecialType) {
        TV_SpecialType = tV_SpecialType;
    }

    public int getIsROOT() {
        return IsROOT;
    }

    public void setIsROOT(int isROOT) {
        IsROOT = isROOT;
    }

    public String getPKG_Name() {
        return PKG_Name;
    }

    public void setPKG_Name(String pKG_Name) {
        PKG_Name = pKG_Name;
    }

    public SignInfo getSignInfo() {
        return SignInfo;
    }

    public void setSignInfo(SignInfo signInfo) {
        SignInfo = signInfo;
    }
}
