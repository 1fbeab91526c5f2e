package com.umeng.message;

/** Stand-in for Umeng push's UMessage: a pushed message's title and text. */
public class UMessage {
    public final String title;
    public final String text;

    UMessage(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
