/*
 * Callback that reports one changed condition as a key and a value.
 */
package com.fenronix.unicorn.interf;

/**
 * 条件改变的监听
 */
public interface OnChangeListener {
    void onChange(String key, String value);
}
