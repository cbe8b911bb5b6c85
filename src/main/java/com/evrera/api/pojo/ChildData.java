/*
 * Mutable holder for a merchant id and a license number, with plain getters and setters and no
 * validation.
 */
package com.evrera.api.pojo;

public class ChildData {
    private String merId;
    private String licenseNo;

    public String getMerId() {
        return merId;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }
}
