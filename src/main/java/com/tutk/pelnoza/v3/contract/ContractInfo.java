package com.tutk.pelnoza.v3.contract;

/**
 * One contract as Contract parses it. Keys absent from the JSON leave these defaults.
 */
public class ContractInfo {
    public String ID = "";
    public int ProductID = 0;
    public int PaymentID = 0;
    public String ShortInfo = "";
    public int State = 0;
    public String Description = "";
    public String Nickname = "";
    public int ContractID = 0;
    public String Expires = "";
}
