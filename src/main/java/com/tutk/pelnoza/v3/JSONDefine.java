/*
 * Holds the JSON key strings used to read and write request and response bodies, so callers pass
 * these constants instead of literal keys. Several constants share one string. For example,
 * SHARE_MAIL and SHARE_USER_MAIL are both shared_mail, and SHARED_REPEAT and OWNER_REPEAT_ITEM are
 * both share_repeat. Changing one constant's value leaves its twins on the old key, and a body
 * written with one and read with another would then stop matching.
 */
package com.tutk.pelnoza.v3;

public class JSONDefine {

    public static final String URL = "url";
    //  common v3 json.
    public static final String ERROR = "error";
    public static final String INFO = "info";
    public static final String PRICE = "price";
    public static final String EXPIRED = "expired";
    public static final String END_TIME = "end_time";
    public static final String RECORD_TYPE = "record_type";
    public static final String HREF = "href";
    public static final String SCREENSHOT = "screenshot";
    public static final String ACTION = "action";
    public static final String ITEMS = "items";
    public static final String COUNT = "count";
    public static final String DESC = "description";
    public static final String ID = "id";
    public static final String UID = "uid";
    public static final String PRODUCT = "product";
    public static final String NAME = "name";
    /**
     * CODE, together with ERROR and MESSAGE, makes up the three keys that JSONParser's parseCode,
     * parseError and parseMessage look up.
     */
    public static final String CODE = "code";
    public static final String EMAIL = "email";
    /**
     * username is also the value of SHARED_USERNAME, so both constants name the same key.
     */
    public static final String USER_NAME = "username";

    /**
     * These keys mix camelCase (modelNumber, smartObjects, firmwareVersion, createdAt, updatedAt)
     * with the snake_case used elsewhere in this class, and each must be spelled exactly as
     * written because org.json lookups are case-sensitive.
     */
    public static final String SERIAL = "serial";
    public static final String UUID = "uuid";
    public static final String MOD_NUM = "modelNumber";
    public static final String MANUFACTURER = "manufacturer";
    public static final String IMAGE = "image";
    public static final String SMART_OBJS = "smartObjects";
    public static final String DEV_TYPE = "device_type";
    public static final String FW_VER = "firmwareVersion";
    public static final String CREATE_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    public static final String VENDOR = "vendor";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String THUMBNAIL = "thumbnail";

    public static final String SHARED_NICKNAME = "nickname";
    public static final String SHARED_PASSWORD = "password";
    public static final String SHARED_USERNAME = "username";

    public static final String RESULT = "result";
    public static final String LENGTH = "length";
    public static final String CONTRACT_ID = "contract_id";
    public static final String OWNER = "owner";
    /**
     * access_token, refresh_token, token_type, expires_in and scope follow the field names of an
     * OAuth 2.0 token response.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String TOKEN_TYPE = "token_type";
    public static final String EXPIRES_IN = "expires_in";
    public static final String EXPIRES = "expires";
    public static final String SCOPE = "scope";
    public static final String ADMIN = "admin";
    public static final String CHANNEL = "channel";
    public static final String CONTRACT = "contract";
    public static final String DEVICE = "device";

    public static final String CONTROLLER = "controller";
    public static final String COLOR = "color_tag";
    public static final String TAGS = "tags";
    public static final String STATE = "state";
    public static final String AP_PASSWORD = "ap_ssid_pwd";
    public static final String AP_SSID = "ap_ssid";

    public static final String SHORT_INFO = "short_info";

    public static final String MESSAGE = "message";

    public static final String QUALITY = "quality";

    public static final String DEV_BINDING = "devicebinding";

    public static final String TOKEN = "token";

    public static final String SENSITIVITY = "sensitivity";
    public static final String EVENT_TYPE = "event_type";

    public static final String START_TIME = "start_time";


    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    /**
     * OWNER_SCHEDULE_TYPE has the same value as SHARED_SCHEDULE_TYPE further down.
     */
    public static final String OWNER_SCHEDULE_TYPE = "share_schedule_type";

    /**
     * SHARE_DELETE is ids, unlike the share_ style names around it. The SHARE_USER_ keys reuse the
     * same five strings as SHARE_MAIL, SHARE_DEVICE, SHARE_NOTE, SHARE_NAME and SHARE_STATE, and
     * add device_owner and id. SHARE_DEVICE and SHARE_USER_DEVICE are also equal to DEVICE.
     */
    public static final String SHARE_DELETE = "ids";
    public static final String SHARE_MAIL = "shared_mail";
    public static final String SHARE_DEVICE = "device";
    public static final String SHARE_USER_MAIL = "shared_mail";
    public static final String SHARE_USER_DEVICE = "device";
    public static final String SHARE_USER_NOTE = "share_note";
    public static final String SHARE_USER_NICKNAME = "share_nickname";
    public static final String SHARE_USER_OWNER = "device_owner";
    public static final String SHARE_USER_ID = "id";
    public static final String SHARE_USER_STATE = "state";
    public static final String SHARE_NOTE = "share_note";
    public static final String SHARE_NAME = "share_nickname";
    public static final String SHARE_STATE = "state";
    // shared account json. v3
    public static final String SHARED_COLOR = "color_tag";
    /**
     * Most SHARED_ keys repeat common keys: SHARED_COLOR equals COLOR, SHARED_THUMBNAIL equals
     * THUMBNAIL, SHARED_DEVICE_TYPE equals DEV_TYPE, SHARED_CHANNEL equals CHANNEL and SHARED_UUID
     * equals UUID. Only SHARED_ACCOUNT introduces account.
     */
    public static final String SHARED_THUMBNAIL = "thumbnail";
    public static final String SHARED_DEVICE_TYPE = "device_type";
    public static final String SHARED_ACCOUNT = "account";
    public static final String SHARED_CHANNEL = "channel";
    public static final String SHARED_UUID = "uuid";
    public static final String SHARED_IS_ALLDAY = "share_is_allday";
    public static final String SHARED_SCHEDULE_TYPE = "share_schedule_type";
    public static final String SHARED_REPEAT = "share_repeat";
    public static final String SHARED_START_DATE = "share_start_date";
    public static final String SHARED_END_DATE = "share_end_date";
    public static final String SHARED_START_TIME = "share_start_time";
    public static final String SHARED_END_TIME = "share_end_time";
    public static final String SHARED_LIVEVIEW = "share_can_liveview";
    public static final String SHARED_PLAYBACK = "share_can_playback";
    public static final String SHARED_PUSH_NOTIFY = "share_can_pushnotify";

    // v3 owner share service.
    public static final String OWNER_IS_ALLDAY = "share_is_allday";
    /**
     * Each OWNER_ key in this group has the same string as a SHARED_ key above, from
     * share_is_allday through share_can_pushnotify, so either set names the same fields.
     */
    public static final String OWNER_REPEAT_ITEM = "share_repeat";
    public static final String OWNER_START_DATE = "share_start_date";
    public static final String OWNER_START_TIME = "share_start_time";
    public static final String OWNER_END_DATE = "share_end_date";
    public static final String OWNER_END_TIME = "share_end_time";
    public static final String OWNER_LIVEVIEW = "share_can_liveview";
    public static final String OWNER_PLAYBACK = "share_can_playback";
    public static final String OWNER_PUSH_NOTIFY = "share_can_pushnotify";

    public static final String CATEGORY = "category";
    public static final String PLAN_ID = "plan_id";
    public static final String PAYMENT = "payment";
    public static final String PRODUCT_TYPE = "product_type";
    public static final String FRQ_INTERVAL = "frequency_interval";
    public static final String PAYMENT_TYPE = "payment_type";
    public static final String PAYMENT_FRQ_INTERVAL = "payment_frequency_interval";

    /**
     * client_id, client_secret and grant_type are the field names OAuth 2.0 uses in a token
     * request.
     */
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String GRANT_TYPE = "grant_type";

    /**
     * record_keep_days here and keep_rec_days in KEEP_REC_DAY are different strings, so the two
     * constants cannot stand in for each other.
     */
    public static final String SHARE_CONTRACT_TYPE = "contract_type";
    public static final String SHARE_RECORD_DAYS = "record_keep_days";

    public static final String OTA_STATUS = "ota_status";
    public static final String ENV_MODE = "env_mode";

    public static final String DOMAIN_FRONTEND = "frontend_domain";
    public static final String DOMAIN_PLAYBACK = "playback_domain";

    /**
     * vendor_id is also the query name in VS3API.LOGIN and AFTER_LOGOUT, where %s receives the
     * vendor value.
     */
    public static final String VENDOR_ID = "vendor_id";
    public static final String PRODUCT_ID = "product_id";

    public static final String KEEP_REC_DAY = "keep_rec_days";

    /**
     * NICKNAME repeats the string of SHARED_NICKNAME, and PASSWORD, PW and SHARED_PASSWORD are all
     * password.
     */
    public static final String NICKNAME = "nickname";
    public static final String PASSWORD = "password";
    public static final String PW = "password";

}
