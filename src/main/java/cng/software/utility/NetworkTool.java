/*
 * Holds one static method, getIpAddr, which returns null.
 */
package cng.software.utility;

public class NetworkTool {
	public static String getIpAddr(){
		return null;
	}
}
