package com.dh.framework.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * http 请求封装类。
 *
 */
public final class DHHttpParam {
	
	/**
	 * http请求参数
	 */
	private static ConcurrentHashMap<String, Object> map;
	
	/**
	 * There is one shared instance and one static map for the whole process. Every put returns
	 * this same instance.
	 */
	private static final DHHttpParam param = new DHHttpParam();
	
	private DHHttpParam(){
		
	}
	
	static {
		map = new ConcurrentHashMap<String, Object>();
	}
	
	/**
	 * 创建http请求参数
	 * 
	 * <br/>注意：<br/> 当重复调用该方法后，
	 * 
	 *  <br/>  http参数都会被制空
	 *  
	 * @return 实例对象
	 */
	public static DHHttpParam Builder(){
		// Each call empties the shared map, so one request's parameters must be taken with
		// builder() before the next Builder().
		map.clear();
		return param;
	}
	
	/**
	 * 创建http请求的请求体
	 * @return
	 */
	public ConcurrentHashMap<String, Object> builder(){
		// This is the live map, not a copy, so a later Builder() empties it.
		return map;
	}
	
	/**
	 * 添加http请求参数
	 * @param key 请求参数的key
	 * @param value 请求参数的值
	 * @return
	 */
	public DHHttpParam put(String key, String value){
		// ConcurrentHashMap rejects a null key or value with NullPointerException.
		map.put(key, value);
		return param;
	}
	
	/**
	 * 添加http请求参数
	 * @param key 请求参数的key
	 * @param value 请求参数的值
	 * @return
	 */
	public DHHttpParam put(String key, int value){
		map.put(key, value);
		return param;
	}
	
	/**
	 * 添加http请求参数
	 * @param key 请求参数的key
	 * @param value 请求参数的值
	 * @return
	 */
	public DHHttpParam put(String key, float value){
		map.put(key, value);
		return param;
	}
	
	/**
	 * 添加http请求参数
	 * @param key 请求参数的key
	 * @param value 请求参数的值
	 * @return
	 */
	public DHHttpParam put(String key, long value){
		map.put(key, value);
		return param;
	}
	
	/**
	 * 添加http请求参数
	 * @param key 请求参数的key
	 * @param value 请求参数的值
	 * @return
	 */
	public DHHttpParam put(String key, Object value){
		map.put(key, value);
		return param;
	}
	
	/**
	 * 添加http请求参数
	 * @param key 请求参数的key
	 * @param value 请求参数的值
	 * @return
	 */
	public DHHttpParam put(String key, boolean value){
		map.put(key, value);
		return param;
	}
}
