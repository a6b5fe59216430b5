// Stand-in for Hawk 1.x (com.orhanobut.hawk.Parser): turns stored values into text and back.
package com.orhanobut.hawk;

import java.lang.reflect.Type;

public interface Parser {

    <T> T fromJson(String content, Type type) throws Exception;

    String toJson(Object body);
}
