package com.tutk.pelnoza.v3.contract;

/**
 * One plan contract as PlanContract parses it: the plan's length and record type, and the device
 * bound to it, if any.
 */
public class PlanContractInfo {
    public int ID = 0;
    public int STATE = 0;
    public String DAY = "";
    public String RECORD_TYPE = "";
    public String deviceBindings = "";
    public String DEVICE = "";
    public int deviceBindingID = 0;
    public String NICKNAME = "";
    public int CONTRACT_ID = 0;
}
