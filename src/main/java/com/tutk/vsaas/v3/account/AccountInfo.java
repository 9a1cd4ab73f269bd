/*
 * Mutable account record filled by the parsers; unset fields stay 0 or empty.
 */
package com.tutk.vsaas.v3.account;

public class AccountInfo {
	public int UID = 0;
	public String Email = "";
	public String Nickname = "";
	public int Vendor = 0;
	public String ChangeAccountPwd = "";
	public String Action = "";
}
