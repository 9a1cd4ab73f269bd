/*
 * Holds one parsed product; unset numbers stay 0 and strings stay empty.
 */
package com.tutk.vsaas.v3.product;

public class ProductInfo {
    public int ID = 0;
    public int ProductType = 0;
    public String RecordType = "";
    public String PaymentFrequencyInterval = "";
    public String FrequencyInterval = "";
    public String Nickname = "";
    public int Category = 0;
    public String PlanEnd = "";
}
