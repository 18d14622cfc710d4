/*
 * A plain holder for a target object, a method name and its parameter types, together with the
 * ParsedLine configuration tied to them. It only stores and returns what callers set and does no
 * lookup or invocation itself, so every field stays null until set.
 */
package com.eltaria.blocker.pro;

public class ReflectedMethod {
	private Object instance;
	private String methodName;
	private Class<?>[] parameterTypes;
	private ParsedLine config;

	public Object getInstance() {
		return instance;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}

	public void setParameterTypes(Class<?>[] parameterTypes) {
		this.parameterTypes = parameterTypes;
	}

	public ParsedLine getConfig() {
		return config;
	}

	public void setConfig(ParsedLine config) {
		this.config = config;
	}
}
