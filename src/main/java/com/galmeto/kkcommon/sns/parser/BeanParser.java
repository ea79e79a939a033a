/*
 * Parses a JSON response into a bean of type V and returns the numeric TagCode as the result code.
 * The bean class is read from the subclass's generic superclass, so only a subclass that fixes V,
 * such as one extending BeanParser of a concrete type, gives a concrete class. onBeforeParse and
 * onParsed are hooks that run before parsing and after the bean is built.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.util.GsonUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

@NBSInstrumented
public class BeanParser<V> extends ResponseParser {

	V data;
	
	protected void onBeforeParse(String jsonStr) {
	}

	protected void onParsed(V data) {
		
	}
	
	@Override
	public long getCode() {
		return super.getCode();
	}

	@Override
	public long parse(String jsonStr) {
		onBeforeParse(jsonStr);

		long rc = -1;
		try {
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonStr);
			if (jsonObject.has("TagCode")) {
				String st = jsonObject.getString("TagCode");
				// TagCode is read as a string and parsed to a long. A missing TagCode keeps -1,
				// and any exception resets the code to -1.
				rc = st != null ? Long.parseLong(st) : -1;
			}
			
			Type superClass = getClass().getGenericSuperclass();
			Class clazz = null;
			if (superClass instanceof ParameterizedType) {
				Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
				clazz = (Class) type;
			}
			data = (V) GsonUtils.fromJson(jsonStr, clazz);
			
			onParsed(data);
			
		} catch (Exception e) {
			e.printStackTrace();
			rc = -1;
		}
		return rc;
	}

	public V getData() {
		return data;
	}
	

}
