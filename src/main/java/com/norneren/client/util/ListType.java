/*
 * Runtime description of List<args>, letting Gson deserialize a list whose element class is known
 * only as a Type value; it has no owner type.
 */
package com.norneren.client.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * List<args>，供Gson解析数组时给出元素类型
 */
public class ListType implements ParameterizedType {
	Type[] types;

	public ListType(Type... args) {
		types = args;
	}

	@Override
	public Type[] getActualTypeArguments() {
		return types;
	}

	@Override
	public Type getOwnerType() {
		return null;
	}

	@Override
	public Type getRawType() {
		return List.class;
	}
}
