/*
 * Holds the fields Domain fills; -1 and empty strings remain when keys are absent.
 */
package com.tutk.pelnoza.v3.domain;

public class DomainInfo {
    public int Vendor = -1;
    public String PlaybackDomain = "";
    public String FrontendDomain = "";
}
