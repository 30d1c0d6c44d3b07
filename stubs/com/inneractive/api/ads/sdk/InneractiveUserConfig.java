// Stand-in for the Inneractive SDK's targeting settings (com.inneractive.api.ads.sdk.InneractiveUserConfig).
package com.inneractive.api.ads.sdk;

public class InneractiveUserConfig {
    public enum Gender { MALE, FEMALE }

    public int age;
    public Gender gender;
    public String zipCode;

    public InneractiveUserConfig setAge(int age) {
        this.age = age;
        return this;
    }

    public InneractiveUserConfig setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public InneractiveUserConfig setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }
}
