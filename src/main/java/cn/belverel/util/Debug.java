/*
 * Provides a static debug method whose empty body ignores every message it gets.
 */
package cn.belverel.util;

public class Debug {
	public final static void d(String msg){
	}
}
