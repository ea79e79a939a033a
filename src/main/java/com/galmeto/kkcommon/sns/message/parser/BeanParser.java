package com.galmeto.kkcommon.sns.message.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.util.GsonUtils;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A room socket message read whole into a V. V is taken from the subclass's generic superclass,
 * so callers make an anonymous subclass (new BeanParser<Foo>(jo) {}); otherwise result stays null.
 */
public class BeanParser<V> extends BaseParser {
    public V result;

    public BeanParser(JSONObject jo) {
        super(jo);
    }

    @SuppressWarnings("unchecked")
    public void parse() {
        Type superClass = getClass().getGenericSuperclass();
        if (!(superClass instanceof ParameterizedType)) {
            return;
        }
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        if (type instanceof Class) {
            result = GsonUtils.fromJson(json.toString(), (Class<V>) type);
        }
    }
}
