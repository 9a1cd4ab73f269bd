/*
 * Lists the known package names; checkPackageName returns true only when the given string exactly
 * equals one of the two entries.
 */
package com.evlanex.koda.Push_Class;

public class myPackageInfo {


	//#Kalay Family
	public static final String KALAY_DOORPHONE_DB = "com.evlanex.koda";

	public static final String KALAY_DOORPHONE = "com.tutk.kalay.doorphone";

	//#Known package names
	public static final String packageNames[] = {
			"com.tutk.kalay.doorphone", KALAY_DOORPHONE_DB
	};

	//#Check Package Name
	public static boolean checkPackageName(String str){

		for (String packageName : packageNames) {
			if(str.equals(packageName)){
				return true;
			}
		}
		return false;
	}

}
