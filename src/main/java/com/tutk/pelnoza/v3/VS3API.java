/*
 * Collects path pieces, query fragments and fixed values that callers join into request URLs. The
 * %s patterns are String.format templates: LOGIN and AFTER_LOGOUT take a vendor id, and LOGOUT_URL
 * takes the token first and the next target second.
 */
package com.tutk.pelnoza.v3;

/**
 * v3 api define
 */
public class VS3API {

    public static final String TUTK_VENDOR = "YOUR_VENDOR_ID";
    // v3
    public static final String DOMAIN = "https://gateway.example";
    public static final String API = "/api/v1";

    public static final String LOGIN = "/oauth/login/?vendor_id=%s&pelnoza_appcb=1";
    public static final String AFTER_LOGOUT = "/oauth/login/?vendor_id=%s";
    public static final String LOGOUT_URL = "/oauth/logout/?token=%s&next=%s";
    public static final String CLIENT_CALLBACK = "/oauth/client-callback?";

    public static final String ACCOUNT = "/account/";

    /**
     * SHARES, SHARED, VENDORSERVICE, PROFILE, EVENT_SHARE_GENERALS and SHARE_DELETE have no
     * leading slash, so they rely on the preceding part to supply one. For example, ACCOUNT plus
     * SHARES gives /account/shares/.
     */
    public static final String SHARES = "shares/";
    public static final String CONTRACTS = "/contracts/";
    public static final String DEV = "/device/";

    public static final String EVENT = "/event/";
    /**
     * DEV_TYPE and LIST_DEV_TYPE hold the same path.
     */
    public static final String DEV_TYPE = "/device/types/";
    public static final String DEVS = "/devices/";
    public static final String ACCOUNTS = "/accounts/";
    public static final String SHARED = "shared/";
    public static final String LIST_DEV_TYPE = "/device/types/";
    public static final String EVENT_TYPES = "/event//types/";
    public static final String REFRESH_TOKEN = "/pelnoza/token/";
    public static final String REVOKEN_TOKEN = "/pelnoza/revoke-token/";
    public static final String EVENT_FULLTIMES = "/event/fulltimes/";
    public static final String EVENT_FULLTIMES_TAGES = "/event/fulltimetags/";
    public static final String EVENT_ARCHIVED = "/event/archives/";
    public static final String EVENT_ARCHIVED_FULLTIMES_TAGES = "/event/archived/fulltimetags/";
    public static final String VENDORSERVICE = "vendorservices/";

    //Contract
    public static final String PAYMENT_TYPES = "/payment/types/";
    public static final String PRODUCTS = "/products/";
    public static final String PAYMENTS = "/payments/";
    public static final String PRODUCT_TYPES = "/product/types/";
    public static final String INVOICES = "/invoices/";

    public static final String EVENT_GENERALS = "/event/generals/";
    public static final String EVENT_ARCHIVED_GENERALS = "/event/archived/generals/";
    /**
     * The _KEY fragments end in = and carry no separator, so the caller adds ? or & and then the
     * value; for example, START_TIME_KEY plus 100 gives start_time=100.
     */
    public static final String START_TIME_KEY = "start_time=";
    public static final String END_TIME_KEY = "end_time=";

    public static final String DEVICE_KEY = "device=";
    public static final String PAGE_KEY = "page=";

    //Contrct binding
    public static final String CONTRACT_BINDING = "/contract/bindings/";
    /**
     * This path already contains ?device=, so the device value is appended directly, with no
     * separator.
     */
    public static final String CONTRACT_BINDING_DEVICE = "/contract/bindings?device=";

    //Share
    public static final String SHARE_FULLTIMES = "/shared_event/fulltimes/";
    public static final String SHARE_FULLTIME_TAGS = "/shared_event/fulltimetags/";
    public static final String SHARE_EVENT_ARCHIVE = "/shared_event/archives/";

    public static final String PROFILE = "profile/";

    public static final String CB = "cb=";

    /**
     * SUCCESS here is 1, unlike HttpStatusCode.SUCCESS, which is 200, so the two cannot be used in
     * each other's place.
     */
    public static final int SUCCESS = 1;

    public static final String EVENT_SHARE_GENERALS = "shared_event/generals/";
    public static final String SHARE_DELETE = "partial_delete/";

    //Record Type
    public static final String RECORD_TYPE_FULLTIME = "FULLTIME";
    /**
     * The record type values are upper-case strings, so comparisons with them must match case
     * exactly.
     */
    public static final String RECORD_TYPE_EVENT = "EVENT";
    public static final String RECORD_TYPE_FREE_PLAN = "FREE_PLAN";
}
