/*
 * Builds REST request URLs for a video cloud service and passes each one, with the caller's token
 * and callback, to a per-resource helper object. The only state kept between calls is baseUrl, and
 * every method reads it at call time. Each method makes a fresh helper and, for writes, loads the
 * request fields into it with a setter before calling the request method on that same instance.
 * Results never come back as return values, only through the callback given by the caller. The
 * paging methods are the exception: they return a boolean that reflects only whether the helper
 * call itself threw.
 */
package com.tutk.vsaas.v3;

import com.tutk.vsaas.v3.account.Account;
import com.tutk.pelnoza.v3.archiveslist.ArchivesList;
import com.tutk.pelnoza.v3.contract.Contract;
import com.tutk.pelnoza.v3.contract.PlanContract;
import com.tutk.pelnoza.v3.device.Device;
import com.tutk.pelnoza.v3.devicebinding.DeviceBinding;
import com.tutk.pelnoza.v3.devicetype.DeviceType;
import com.tutk.pelnoza.v3.domain.Domain;
import com.tutk.pelnoza.v3.eventrecording.EventRecording;
import com.tutk.pelnoza.v3.eventtypes.EventType;
import com.tutk.pelnoza.v3.fulltimerecording.FullTimeRecording;
import com.tutk.vsaas.v3.invoice.Invoice;
import com.tutk.vsaas.v3.payment.Payment;
import com.tutk.vsaas.v3.paymenttype.PaymentType;
import com.tutk.vsaas.v3.product.Product;
import com.tutk.vsaas.v3.producttype.ProductType;
import com.tutk.pelnoza.v3.share.Share;
import com.tutk.pelnoza.v3.util.AddDeviceResult;
import com.tutk.pelnoza.v3.CloudEventCallback;

import java.util.Set;

public class VS3Method {
    /**
     * Generic two-method callback, one method for response text and one for error text. The
     * payment type, invoice and some device binding methods below hand it straight to their helper
     * instead of using a helper-specific callback type.
     */
    public interface OnHttpResp {
        public void OnResponse(String strResponse);
        public void OnFail(String strError);
    }

    /**
     * Public and mutable, and read fresh by every method, so reassigning it sends all later
     * requests to the new host. It should not end in a slash, because every path appended to it
     * starts with "/api/v1".
     */
    public String baseUrl = "https://k2-alpha-ws-gateway.kalay.us";
    /**
     * Keeps the default baseUrl above.
     */
    public VS3Method()
    {}

    public VS3Method(String baseurl)
    {
        baseUrl = baseurl;
    }

    /**
     * account
     * @param token
     * @param cb
     */
    public void getAccounts(String token, Account.OnAccountsResp cb) {
        Account mAccount = new Account();
        // The list endpoint ends in a slash; the detail and update methods below add the numeric
        // id as a further path segment.
        mAccount.getAccounts(baseUrl + "/api/v1" + "/accounts/", token, cb);
    }

    public void getAccountDetail(String token, int accountId, Account.OnAccountResp cb) {
        Account mAccount = new Account();
        // The int id becomes a path segment through String.valueOf, so accountId 42 gives
        // ".../api/v1/accounts/42/".
        mAccount.getAccountDetail(baseUrl + "/api/v1" + "/accounts/" + String.valueOf(accountId) + "/",token, cb);
    }

    public void updateAccount(String token, int accountId, String account, Account.OnAccountResp cb) {
        Account mAccount = new Account();
        // The account string is set on the same instance before updateAccount runs, so it is
        // already stored when the request method is called.
        mAccount.setAccountInfo(account);
        mAccount.updateAccount(baseUrl + "/api/v1" + "/accounts/" + String.valueOf(accountId) + "/",token, cb);
    }

    /**
     * Uses the singular "/account/profile/" path and takes no password argument; only the token
     * and callback are passed on.
     */
    public void changeAccountPwd(String token, Account.OnAccountsResp cb) {
        Account mAccount = new Account();
        mAccount.changeAccountPwd(baseUrl + "/api/v1" + "/account/" + "profile/", token,cb);
    }

    public void getDomain(String token, Domain.OnDomainResp cb) {
        Domain mDomain = new Domain();
        // Shares the singular "/account/" prefix with changeAccountPwd, followed by
        // "vendorservices/".
        mDomain.getDomain(baseUrl + "/api/v1" + "/account/" + "vendorservices/", token, cb);
    }

    /**
     * contract
     * @param token
     * @param cb
     */
    public void listProductTypes( String token, ProductType.OnProductTypesResp cb) {
        ProductType mType = new ProductType();
        mType.listProductTypes(baseUrl + "/api/v1" + "/product/types/", token, cb);
    }

    /**
     * Name and description are stored with setType first; updateProductType uses the same setter,
     * so both send the same pair of fields.
     */
    public void addProductType( String token, String name, String description, ProductType.OnProductTypeResp cb) {
        ProductType mType = new ProductType();
        mType.setType(name, description);
        mType.addProductType(baseUrl + "/api/v1" + "/product/types/", token, cb);
    }

    public void queryProductType( String token, String id, ProductType.OnProductTypeResp cb) {
        ProductType mType = new ProductType();
        // The id is added as text with no trailing slash, and query, update and delete all build
        // this same URL form.
        mType.queryProductType(baseUrl + "/api/v1" + "/product/types/" + "/" + id, token, cb);
    }

    public void updateProductType( String token, String id, String name, String description, ProductType.OnProductTypeResp cb) {
        ProductType mType = new ProductType();
        mType.setType(name, description);
        mType.updateProductType(baseUrl + "/api/v1" + "/product/types/" + "/" + id, token, cb);
    }

    public void deleteProductType( String token, String id, ProductType.OnProductTypeResp cb) {
        ProductType mType = new ProductType();
        mType.deleteProductType(baseUrl + "/api/v1" + "/product/types/" + "/" + id, token, cb);
    }


    public void listProducts( String token, Product.OnProductInfosResp cb) {
        Product mProduct = new Product();
        mProduct.listProducts(baseUrl + "/api/v1" + "/products/", token, cb);
    }

    /**
     * Price is an int and is handed to setProductInfo unchanged, with no range check here.
     */
    public void addProduct( String token, String Name, int price, String description, Product.OnProductInfoResp cb) {
        Product mProduct = new Product();
        mProduct.setProductInfo(Name, price, description);
        mProduct.addProduct(baseUrl + "/api/v1" + "/products/", token, cb);
    }

    public void queryProduct( String token, String id, Product.OnProductInfoResp cb) {
        Product mProduct = new Product();
        // Unlike the product type URLs, product URLs end with a slash after the id; query, update
        // and delete share this form.
        mProduct.queryProduct(baseUrl + "/api/v1" + "/products/" + "/" + id + "/", token, cb);
    }

    public void updateProduct( String token, String id, String Name, int price, String description, Product.OnProductInfoResp cb) {
        Product mProduct = new Product();
        mProduct.setProductInfo(Name, price, description);
        mProduct.updateProduct(baseUrl + "/api/v1" + "/products/" + "/" + id + "/", token, cb);
    }

    public void deleteProduct( String token, String id, Product.OnProductInfoResp cb) {
        Product mProduct = new Product();
        mProduct.deleteProduct(baseUrl + "/api/v1" + "/products/" + "/" + id + "/", token, cb);
    }

    public void listPayments( String token, Payment.OnPaymentInfosResp cb) {
        Payment mPayment = new Payment();
        mPayment.listPayments(baseUrl + "/api/v1" + "/payments/", token, cb);
    }

    /**
     * Type and expire are free strings stored on the helper as given; this class does no date
     * parsing or validation.
     */
    public void addPayment( String token, String type, String expire, Payment.OnPaymentInfoResp cb) {
        Payment mPayment = new Payment();
        mPayment.setPaymentInfo(type, expire);
        mPayment.addPayment(baseUrl + "/api/v1" + "/payments/", token, cb);
    }

    public void queryPayment( String token, String id, Payment.OnPaymentInfoResp cb) {
        Payment mPayment = new Payment();
        mPayment.queryPayment(baseUrl + "/api/v1" + "/payments/" + "/" + id + "/", token, cb);
    }

    public void updatePayment( String token, String id, String type, String expire, Payment.OnPaymentInfoResp cb) {
        Payment mPayment = new Payment();
        mPayment.setPaymentInfo(type, expire);
        mPayment.updatePayment(baseUrl + "/api/v1" + "/payments/" + "/" + id + "/", token, cb);
    }

    public void deletePayment( String token, String id, Payment.OnPaymentInfoResp cb) {
        Payment mPayment = new Payment();
        mPayment.deletePayment(baseUrl + "/api/v1" + "/payments/" + "/" + id + "/", token, cb);
    }

    /**
     * Listing goes through PlanContract and its callback type, while the single-order methods
     * below use Contract.
     */
    public void listOrders( String token, PlanContract.OnPlanContractsResp cb) {
        PlanContract mContract = new PlanContract();
        mContract.listOrders(baseUrl + "/api/v1" + "/contracts/", token, cb);
    }

    public void addOrder( String token, int product, String payment, Contract.OnContractResp cb) {
        Contract mContract = new Contract();
        // Product and payment go straight into addOrder as arguments instead of through a setter,
        // and the request is sent to the "/contract/bindings/" path rather than "/contracts/".
        mContract.addOrder(baseUrl + "/api/v1" + "/contract/bindings/", token, product, payment, cb);
    }

    public void queryOrder( String token, String id, Contract.OnContractResp cb) {
        Contract mContract = new Contract();
        mContract.queryOrder(baseUrl + "/api/v1" + "/contracts/" + id + "/", token, cb);
    }

    /**
     * Here payment is an int, while addOrder takes it as a String; both are stored with
     * setContractInfo before the update call.
     */
    public void updateOrder( String token, String id, int product, int payment, Contract.OnContractResp cb) {
        Contract mContract = new Contract();
        mContract.setContractInfo(product, payment);
        mContract.updateOrder(baseUrl + "/api/v1" + "/contracts/" + "/" + id + "/", token, cb);
    }

    public void deleteOrder( String token, int id, Contract.OnContractResp cb) {
        Contract mContract = new Contract();
        // The int id is joined directly into the binding path, so id 7 gives
        // ".../contract/bindings/7/".
        mContract.deleteOrder(baseUrl + "/api/v1" + "/contract/bindings/" + id + "/", token, cb);
    }

    public void listPaymentTypes( String token, OnHttpResp cb) {
        PaymentType mType = new PaymentType();
        // The payment type and invoice methods use the generic OnHttpResp callback defined at the
        // top of this class.
        mType.listPaymentTypes(baseUrl + "/api/v1" + "/payment/types/", token, cb);
    }

    public void queryPaymentTypes( String token, String id, OnHttpResp cb) {
        PaymentType mType = new PaymentType();
        mType.queryPaymentType(baseUrl + "/api/v1" + "/payment/types/" + "/" + id + "/", token, cb);
    }

    public void listInvoices( String token, OnHttpResp cb) {
        Invoice mInvoice = new Invoice();
        mInvoice.listInvoices(baseUrl + "/api/v1" + "/invoices/", token, cb);
    }

    public void queryInvoice( String token, String id, OnHttpResp cb) {
        Invoice mInvoice = new Invoice();
        mInvoice.queryInvoice(baseUrl + "/api/v1" + "/invoices/" + "/" + id + "/", token, cb);
    }

    public void listDeviceBindings( String token, DeviceBinding.OnBindingInfosResp cb) {
        DeviceBinding mBinding = new DeviceBinding();
        mBinding.listDeviceBindings(baseUrl + "/api/v1" + "/contract/bindings/", token, cb);
    }

    public void listDeviceBindingsUID( String token, String uid, DeviceBinding.OnBindingInfosResp cb) {
        DeviceBinding mBinding = new DeviceBinding();
        // The device filter follows "bindings" with no slash before "?", so uid "X1" gives
        // ".../contract/bindings?device=X1". Like every uid in this class, it is appended as is
        // and not URL-encoded.
        mBinding.listDeviceBindings(baseUrl + "/api/v1" + "/contract/bindings?device=" + uid, token, cb);
    }

    public void addDeviceBinding( String token, int id, String iudd, OnHttpResp cb) {
        DeviceBinding mBinding = new DeviceBinding();
        // The int id and device string are stored together before the add call;
        // updateDeviceBinding fills the same two slots with dealType and device.
        mBinding.setBindingInfo(id, iudd);
        mBinding.addDeviceBinding(baseUrl + "/api/v1" + "/contract/bindings/", token, cb);
    }

    public void queryDeviceBinding( String token, String uid, DeviceBinding.OnBindingInfoResp cb) {
        DeviceBinding mBinding = new DeviceBinding();
        // This lookup puts a slash before the query, ".../contract/bindings/?device=X1", unlike
        // listDeviceBindingsUID.
        mBinding.queryDeviceBinding(baseUrl + "/api/v1" + "/contract/bindings/" + "?device=" + uid, token, cb);
    }

    public void updateDeviceBinding( String token, String id, int dealType, String device, OnHttpResp cb) {
        DeviceBinding mBinding = new DeviceBinding();
        mBinding.setBindingInfo(dealType, device);
        mBinding.updateDeviceBinding(baseUrl + "/api/v1" + "/contract/bindings/" + "/" + id + "/", token, cb);
    }



    /**
     * device
     * @param token
     * @param cb
     */
    public void listDevices( String token, Device.OnDevicesResp cb) {
        Device mDevice = new Device();
        mDevice.listDevices(baseUrl + "/api/v1" + "/devices/", token, cb);
    }


    /**
     * Completion is reported through AddDeviceResult, a standalone callback type, rather than a
     * type nested in Device.
     */
    public void addDevice( String token, String dev, String dev_name, int vendor, AddDeviceResult cb) {
        Device mDevice = new Device();
        mDevice.setDev(dev, dev_name, vendor);
        mDevice.addDevice(baseUrl + "/api/v1" + "/devices/", token, cb);
    }

    public void queryDevice( String token, String uid, Device.OnDeviceResp cb) {
        Device mDevice = new Device();
        // The device is picked by query parameter, whereas update and delete below put the uid in
        // the path.
        mDevice.queryDevice(baseUrl + "/api/v1" + "/devices/" + "?device=" + uid, token, cb);
    }

    public void updateDevice( String token, String uid, String dev_name, Device.OnDeviceResp cb) {
        Device mDevice = new Device();
        // Only uid and the new name come from the caller; the vendor slot of setDev is filled with
        // 0.
        mDevice.setDev(uid, dev_name, 0);
        mDevice.updateDevice(baseUrl + "/api/v1" + "/devices/" + uid + "/", token, cb);
    }

    public void deleteDevice( String token, String uid, Device.OnDeviceResp cb) {
        Device mDevice = new Device();
        mDevice.deleteDevice(baseUrl + "/api/v1" + "/devices/" + uid + "/", token, cb);
    }


    /**
     * deviceType
     * @param token
     * @param cb
     */
    public void listDeviceTypes( String token, DeviceType.OnDeviceTypesResp cb) {
        DeviceType mType = new DeviceType();
        mType.listDeviceTypes(baseUrl + "/api/v1" + "/device/types/", token, cb);
    }

    /**
     * setDevType receives device, name, description and thumbnail in that order before the add
     * call.
     */
    public void addDeviceType( String token, String device, String name, String description, String thumbnail, DeviceType.OnDeviceTypeResp cb) {
        DeviceType mType = new DeviceType();
        mType.setDevType(device, name, description, thumbnail);
        mType.addDeviceType(baseUrl + "/api/v1" + "/device/types/", token, cb);
    }

    /**
     * Query, update and delete of a device type all address it with "?device=uid" on the
     * collection path, not with a path segment.
     */
    public void queryDeviceType( String token, String uid, DeviceType.OnDeviceTypeResp cb) {
        DeviceType mType = new DeviceType();
        mType.queryDeviceType(baseUrl + "/api/v1" + "/device/types/" + "?device=" + uid, token, cb);
    }

    public void updateDeviceType( String token, String uid, String name, String nickName, String description, String thumbnail, DeviceType.OnDeviceTypeResp cb) {
        DeviceType mType = new DeviceType();
        // The caller's name fills the first setDevType slot, which addDeviceType fills with the
        // device, and nickName fills the second slot.
        mType.setDevType(name, nickName, description, thumbnail);
        mType.updateDeviceType(baseUrl + "/api/v1" + "/device/types/" + "?device=" + uid, token, cb);
    }

    public void deleteDeviceType( String token, String uid, DeviceType.OnDeviceTypeResp cb) {
        DeviceType mType = new DeviceType();
        mType.deleteDeviceType(baseUrl + "/api/v1" + "/device/types/" + "?device=" + uid, token, cb);
    }

    /**
     * EventTypes
     * @param token
     * @param cb
     */
    public void listEventTypes( String token, EventType.OnEventTypesResp cb) {
        EventType mType = new EventType();
        // List and query share this base path; the query adds "?device=uid" to it.
        mType.listEventTypes(baseUrl + "/api/v1" + "/event//types/", token, cb);
    }

    public void queryEventType( String token, String uid, EventType.OnEventTypeResp cb) {
        EventType mType = new EventType();
        mType.queryEventType(baseUrl + "/api/v1" + "/event//types/" + "?device=" + uid, token, cb);
    }

    /**
     * EventRecordings
     * @param token
     * @param cb
     */
    public void addEventRecording( String token, String uid, long timestamp, String category, String event_id, EventRecording.OnRecordingResp cb) {
        EventRecording mRecording = new EventRecording();
        // The uid is stored in the body together with timestamp, category and event_id, and the
        // request goes to the collection path.
        mRecording.setRecording(uid, timestamp, category, event_id);
        mRecording.addEventRecording(baseUrl + "/api/v1" + "/event/generals/", token,cb);
    }

    public void queryEventRecording( String token, String uid, EventRecording.OnRecordingResp cb) {
        EventRecording mRecording = new EventRecording();
        mRecording.queryEventRecordings(baseUrl + "/api/v1" + "/event/generals/" + "?device=" + uid, token, cb);
    }

    public void deleteEventRecording( String token, String uid, EventRecording.OnRecordingResp cb) {
        EventRecording mRecording = new EventRecording();
        // Deletion puts the uid in the path, ".../event/generals/<uid>/", while query and update
        // use the "?device=" form.
        mRecording.deleteEventRecording(baseUrl + "/api/v1" + "/event/generals/" + uid + "/", token, cb);
    }

    public void updateEventRecording( String token, String uid, long timestamp, String category, String event_id, EventRecording.OnRecordingResp cb) {
        EventRecording mRecording = new EventRecording();
        // An empty string fills the uid slot of setRecording, so the device is named only by the
        // "?device=" query in the URL.
        mRecording.setRecording("", timestamp, category, event_id);
        mRecording.updateEventRecordings(baseUrl + "/api/v1" + "/event/generals/" + "?device=" + uid, token, cb);
    }

    public void listEventRecordings( String token, String uid, long startMs, long endMs, boolean noPage, EventRecording.OnRecordingsResp cb) {
        EventRecording mRecording = new EventRecording();
        // The device filter starts the query string, so the time range below is joined with "&".
        String listURI = baseUrl + "/api/v1" + "/event/generals/" + "?device=" + uid;

        // noPage only decides whether "&no_page=1" is added; with uid "A", startMs 1000 and endMs
        // 2000 the URL ends "?device=A&start_time=1000&end_time=2000&no_page=1", and without it
        // the URL stops after "end_time=2000".
        if(noPage) {
            listURI += "&start_time=" + startMs + "&end_time=" + endMs + "&no_page=1";
        }else{
            listURI += "&start_time=" + startMs + "&end_time=" + endMs;
        }

        mRecording.listEventRecordings(listURI, token, cb);
    }

    /**
     * nextURI is used as the whole request URL, with no baseUrl prefix, so it must already be
     * absolute.
     */
    public boolean pageEventRecordings( String token, String nextURI, EventRecording.OnRecordingsResp cb) {
        EventRecording mRecording = new EventRecording();
        boolean bRet = true;

        // Only IllegalArgumentException is caught here; any other exception thrown by the helper
        // reaches the caller.
        try {
            mRecording.listEventRecordings(nextURI, token, cb);
        }
        catch(IllegalArgumentException e) {
            String strError = "[IllegalArgumentException]" + e;
            bRet = false;
        }

        // True means only that listEventRecordings returned without throwing
        // IllegalArgumentException; it says nothing about what cb later receives.
        return bRet;
    }

    public void listShareEvent( String token, String uid, long startMs, long endMs, boolean noPage, EventRecording.OnRecordingsResp cb) {
        EventRecording mRecording = new EventRecording();
        // Same query building as listEventRecordings, but under the "/shared_event/generals/"
        // path.
        String listURI = baseUrl + "/api/v1" + "/shared_event/generals/" + "?device=" + uid;

        if(noPage) {
            listURI += "&start_time=" + startMs + "&end_time=" + endMs + "&no_page=1";
        }else{
            listURI += "&start_time=" + startMs + "&end_time=" + endMs;
        }

        mRecording.listEventRecordings(listURI, token, cb);
    }


    public void queryEventRecordingList( String token, String uid, CloudEventCallback cb) {
        EventRecording mRecording = new EventRecording();
        // Same URL as queryEventRecording, but the result goes through queryRecordingList to a
        // CloudEventCallback.
        mRecording.queryRecordingList(baseUrl + "/api/v1" + "/event/generals/" + "?device=" + uid, token, cb);
    }

    public void queryEventNextList( String token, String uid, String next_uri, CloudEventCallback cb) {
        EventRecording mRecording = new EventRecording();
        // uid is not used; next_uri is passed as the complete URL, the same way the page methods
        // use it.
        mRecording.queryRecordingList(next_uri, token, cb);
    }

    public void addFullTimeRecordings( String token, String uid, long startMs, long endMs, FullTimeRecording.OnFullTimeResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        // The uid and both time bounds go into the body through setFullTime, and the request is
        // sent to the collection path.
        mRecording.setFullTime(uid, startMs, endMs);
        mRecording.addFullTimeRecording(baseUrl + "/api/v1" + "/event/fulltimes/", token, cb);
    }


    public void queryFullTimeRecordings( String token, String uid, FullTimeRecording.OnFullTimeResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        mRecording.queryFullTimeRecording(baseUrl + "/api/v1" + "/event/fulltimes/" + "?device=" + uid, token, cb);
    }

    public void deleteFullTimeRecordings( String token, String uid, FullTimeRecording.OnFullTimeResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        mRecording.deleteFullTimeRecording(baseUrl + "/api/v1" + "/event/fulltimes/" + "?device=" + uid, token, cb);
    }

    public void listFullTimeRecordings( String token, String uid, long startMs, long endMs, FullTimeRecording.OnFullTimesResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        // Always asks for no_page=1; unlike the event listing methods, there is no flag to request
        // paged results.
        String listURI = baseUrl + "/api/v1" + "/event/fulltimes/" + "?device=" + uid + "&start_time=" + startMs + "&end_time=" + endMs + "&no_page=1";
        mRecording.listFullTimeRecordings(listURI, token, cb);
    }


    public void queryFullTimeList( String token, String uid, CloudEventCallback cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        mRecording.queryFullTimeList(baseUrl + "/api/v1" + "/event/fulltimes/" + "?device=" + uid, token, cb);
    }

    public void listShareFulltime( String token, String uid, long startMs, long endMs, FullTimeRecording.OnFullTimesResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        // Same fixed query as listFullTimeRecordings, under "/shared_event/fulltimes/".
        String listURI = baseUrl + "/api/v1" + "/shared_event/fulltimes/" + "?device=" + uid + "&start_time=" + startMs + "&end_time=" + endMs + "&no_page=1";
        mRecording.listFullTimeRecordings(listURI, token, cb);
    }

    public void listShareFulltimeTag( String token, String uid, long startMs, long endMs, boolean noPage, FullTimeRecording.OnFullTimesResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        // Builds the same query string as listFullTimeTags but under
        // "/shared_event/fulltimetags/", and sends it through listFullTimeTags.
        String listURI = baseUrl + "/api/v1" + "/shared_event/fulltimetags/" + "?device=" + uid;

        if(noPage) {
            listURI += "&start_time=" + startMs + "&end_time=" + endMs + "&no_page=1";
        }else{
            listURI += "&start_time=" + startMs + "&end_time=" + endMs;
        }

        mRecording.listFullTimeTags(listURI, token, cb);
    }

    public void addFullTimeTags( String token, String uid, long startMs, double bias, FullTimeRecording.OnFullTimeResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        // The double bias fills the third setFullTime slot, the slot addFullTimeRecordings fills
        // with endMs.
        mRecording.setFullTime(uid, startMs, bias);
        mRecording.addFullTimeTag(baseUrl + "/api/v1" + "/event/fulltimetags/", token, cb);
    }

    public void queryFullTimeTags( String token, String uid, FullTimeRecording.OnFullTimeResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        mRecording.queryFullTimeTag(baseUrl + "/api/v1" + "/event/fulltimetags/" + "?device=" + uid, token, cb);
    }

    public void deleteFullTimeTags( String token, String uid, FullTimeRecording.OnFullTimeResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        // The tag is deleted by uid as a path segment, while queryFullTimeTags uses the "?device="
        // query form.
        mRecording.deleteFullTimeTag(baseUrl + "/api/v1" + "/event/fulltimetags/" + uid + "/", token, cb);
    }

    public void listFullTimeTags( String token, String uid, long startMs, long endMs, boolean noPage, FullTimeRecording.OnFullTimesResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        String listURI = baseUrl + "/api/v1" + "/event/fulltimetags/" + "?device=" + uid;

        // With noPage false the URL ends at "&end_time=<endMs>", leaving paging to the server and
        // to pageFulltimesTag.
        if(noPage) {
            listURI += "&start_time=" + startMs + "&end_time=" + endMs + "&no_page=1";
        }else{
            listURI += "&start_time=" + startMs + "&end_time=" + endMs;
        }

        mRecording.listFullTimeTags(listURI, token, cb);
    }

    public boolean pageFulltimesTag( String token, String nextURI, FullTimeRecording.OnFullTimesResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        boolean bRet = true;

        try {
            // The next page URL is used as is and goes through listFullTimeTags, the same helper
            // method listFullTimeTags uses for the first page.
            mRecording.listFullTimeTags(nextURI, token, cb);
        }
        catch(IllegalArgumentException e) {
            String strError = "[IllegalArgumentException]" + e;
            bRet = false;
        }

        return bRet;
    }

    /**
     * Catches IllegalStateException, not IllegalArgumentException, so an IllegalArgumentException
     * from listFullTimeRecordings reaches the caller instead of turning into a false return.
     */
    public boolean pageFullTimeRecordings( String token, String nextURI, FullTimeRecording.OnFullTimesResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        boolean bRet = true;

        try {
            mRecording.listFullTimeRecordings(nextURI, token, cb);
        }
        catch(IllegalStateException e) {
            String strError = "[IllegalArgumentException]" + e;
            bRet = false;
        }

        return bRet;
    }



    public void deleteEventArchivedRecording( String token, String uid, EventRecording.OnRecordingResp cb) {
        EventRecording mRecording = new EventRecording();
        // Uses the same delete method as deleteEventRecording, under the
        // "/event/archived/generals/" path.
        mRecording.deleteEventRecording(baseUrl + "/api/v1" + "/event/archived/generals/" + uid + "/", token, cb);
    }

    /**
     * Same shape as pageEventRecordings; any absolute next URL works, archived or not.
     */
    public boolean pageEventArchivedRecordings( String token, String nextURI, EventRecording.OnRecordingsResp cb) {
        EventRecording mRecording = new EventRecording();
        boolean bRet = true;

        try {
            mRecording.listEventRecordings(nextURI, token, cb);
        }
        catch(IllegalArgumentException e) {
            String strError = "[IllegalArgumentException]" + e;
            bRet = false;
        }

        return bRet;
    }

    public void updateEventArchivedRecording( String token, String uid, long timestamp, String category, String event_id, EventRecording.OnRecordingResp cb) {
        EventRecording mRecording = new EventRecording();
        mRecording.setRecording("", timestamp, category, event_id);
        // As in updateEventRecording, an empty uid fills the body slot and the device is named
        // only in the query.
        mRecording.updateEventRecordings(baseUrl + "/api/v1" + "/event/archived/generals/" + "?device=" + uid, token, cb);
    }

    /**
     * ArchiveList
     * @param token
     * @param cb
     */

    public void listEventArchived( String token, String uid, long startMs, long endMs, ArchivesList.OnArchivesResp cb) {
        ArchivesList mList = new ArchivesList();
        String listURI = baseUrl + "/api/v1" + "/event/archives/" + "?device=" + uid;

        // The time range is always added and there is no no_page option, so results here may come
        // back paged and need pageEventArchived.
        listURI += "&start_time=" + startMs + "&end_time=" + endMs;

        // Archive lists use ArchivesList with its own callback type, not EventRecording.
        mList.listArchivesList(listURI, token, cb);
    }

    public void listEventArchivedRecordings( String token, String uid, long startMs, long endMs, EventRecording.OnRecordingsResp cb) {
        EventRecording mRecording = new EventRecording();
        String listURI = baseUrl + "/api/v1" + "/event/archived/generals/" + "?device=" + uid;

        // Lists archived event recordings with the same unconditional time range;
        // pageEventArchivedRecordings fetches any later pages.
        listURI += "&start_time=" + startMs + "&end_time=" + endMs;

        mRecording.listEventRecordings(listURI, token, cb);
    }

    public void deleteArchivsFullTimeTags( String token, String uid, FullTimeRecording.OnFullTimeResp cb) {
        FullTimeRecording mRecording = new FullTimeRecording();
        // Archived tags are deleted by uid path segment under "/event/archived/fulltimetags/".
        mRecording.deleteFullTimeTag(baseUrl + "/api/v1" + "/event/archived/fulltimetags/" + uid + "/", token, cb);
    }

    public boolean pageEventArchived( String token, String nextURI, ArchivesList.OnArchivesResp cb) {
        ArchivesList mList = new ArchivesList();
        boolean bRet = true;

        try {
            // nextURI is used unchanged as the request URL; only IllegalArgumentException makes
            // this return false.
            mList.listArchivesList(nextURI, token, cb);
        }
        catch(IllegalArgumentException e) {
            String strError = "[IllegalArgumentException]" + e;
            bRet = false;
        }

        return bRet;
    }

    public void listShareArchive( String token, String uid, long startMs, long endMs, ArchivesList.OnArchivesResp cb) {
        ArchivesList mList = new ArchivesList();
        // Same query as listEventArchived, under the shared "/shared_event/archives/" path.
        String listURI = baseUrl + "/api/v1" + "/shared_event/archives/" + "?device=" + uid;

        listURI += "&start_time=" + startMs + "&end_time=" + endMs;

        mList.listArchivesList(listURI, token, cb);
    }

    public void getUserInfo( String token, String id, Share.UserInfoCallback cb) {
        Share mShare = new Share();
        // The id is a String placed in the path as "/device/shares/<id>/".
        mShare.getUserInfo(baseUrl + "/api/v1" + "/device/" + "shares/" + id + "/", token, cb);
    }

    public void acceptShareDevice( String token, int id, Share.ShareCallback cb) {
        Share mShare = new Share();
        // Accept and reject send to the same "/device/shared/<id>/" URL; which action happens is
        // decided only by the Share method called.
        mShare.acceptDevice(baseUrl + "/api/v1" + "/device/" + "shared/" + id + "/", token, cb);
    }

    public void rejectShareDevice( String token, int id, Share.ShareCallback cb) {
        Share mShare = new Share();
        mShare.rejectDevice(baseUrl + "/api/v1" + "/device/" + "shared/" + id + "/", token, cb);
    }

    public void queryShareDevice( String token, Device.OnDevicesResp cb) {
        Device mDevice = new Device();
        // The shared device list is read through the Device helper, so it reuses
        // Device.OnDevicesResp rather than a Share callback.
        mDevice.queryShareDevice(baseUrl + "/api/v1" + "/device/" + "shared/", token, cb);
    }

    public void addShareUser( String token, String uid, String accountID, String bizmailbox, String mobilephone, Share.ShareCallback cb) {
        Share mShare = new Share();
        // setUser takes accountID, bizmailbox, mobilephone and then uid, not the order this
        // method's parameters are in.
        mShare.setUser(accountID, bizmailbox, mobilephone, uid);
        mShare.addUser(baseUrl + "/api/v1" + "/device/" + "shares/", token, cb);
    }

    public void deleteShareUser( String token, String uid, Set<Integer> accountIDList, Share.ShareCallback cb) {
        Share mShare = new Share();
        // The set of account ids goes straight into deleteUser, and the device uid forms the last
        // path segment after "partial_delete/".
        mShare.deleteUser(baseUrl + "/api/v1" + "/device/" + "shares/" + "partial_delete/" + uid + "/", token, accountIDList, cb);
    }

    public void deleteShareAllUser( String token, String uid, Share.ShareCallback cb) {
        Share mShare = new Share();
        // Removes every share for the device through "/device/shares/<uid>/", the same path shape
        // getUserInfo uses with a share id.
        mShare.deleteAllUser(baseUrl + "/api/v1" + "/device/" + "shares/" + uid + "/", token, cb);
    }
}
