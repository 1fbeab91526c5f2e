package com.umeng.message;

/** Stand-in for Umeng push's IUmengRegisterCallback (the SDK version the app calls is not served). */
public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
