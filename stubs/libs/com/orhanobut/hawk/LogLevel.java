// Stand-in for Hawk 1.x (com.orhanobut.hawk.LogLevel): FULL logs each put, get and remove.
package com.orhanobut.hawk;

public enum LogLevel {
    FULL
}
