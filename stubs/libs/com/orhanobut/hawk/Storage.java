// Stand-in for Hawk 1.x (com.orhanobut.hawk.Storage): where Hawk keeps its text entries.
package com.orhanobut.hawk;

public interface Storage {

    boolean put(String key, String value);

    String get(String key);

    boolean remove(String key);
}
