/*
 * Reports the runtime's maximum heap size in bytes through Runtime.maxMemory.
 */
package pl.norletra.kimwidget.util;

public class MemoryInfo {

	public static long getMaxMemory(){
		return Runtime.getRuntime().maxMemory();
	}
	
}
