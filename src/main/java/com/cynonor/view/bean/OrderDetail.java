package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单详情
 */
public final class OrderDetail implements Serializable {

    /**
     * Each field is named after its JSON key and holds the server's text unchanged. Amounts,
     * points and flags are all strings and must be parsed before use as numbers or booleans.
     * Because every field is a String, the bean serializes without extra handling.
     */
    private String OrderNo;
    private String OrderPrice;
    private String OrderPostPrice;
    private String OrderCardPrice;
    private String OrderActivityPrice;
    private String OrderPreDepositPrice;
    private String OrderTotalPrice;
    private String OrderProductPrice;
    private String Point;
    private String PayType;
    private String PayTypeName;
    /**
     * parseJson does not read PostType, so it stays null unless setPostType is called. Only
     * PostTypeName comes from the server. Code that branches on the delivery type must set it
     * first.
     */
    private String PostType;
    private String PostTypeName;
    private String TimesRequest;
    private String Consignee;
    private String Address;
    private String Mobile;
    private String Phone;
    /**
     * Raw product text, kept unparsed. OrderDetailGoods.parseArrayJson turns it into one bean per
     * line item and throws JSONException if the text is not a JSON array. Parse it once and keep
     * the result rather than re-parsing on every access.
     */
    private String ProductList;
    private String OrderTimes;
    private String OrderStats;
    private String OrderStatsName;
    private String Title;
    private String Content;
    /**
     * The field, its accessors and the JSON key all use the spelling IsOrderCanel. The key string
     * in parseJson must match the server's key exactly, so keep that spelling when editing the
     * lookup.
     */
    private String IsOrderCanel;    //是否可以取消订单标识

    /**
     * @return the orderNo
     */
    public String getOrderNo() {
        return OrderNo;
    }

    /**
     * @param orderNo
     *            the orderNo to set
     */
    public void setOrderNo(String orderNo) {
        this.OrderNo = orderNo;
    }

    /**
     * @return the orderPrice
     */
    public String getOrderPrice() {
        return OrderPrice;
    }

    /**
     * @param orderPrice
     *            the orderPrice to set
     */
    public void setOrderPrice(String orderPrice) {
        this.OrderPrice = orderPrice;
    }

    /**
     * @return the orderPostPrice
     */
    public String getOrderPostPrice() {
        return OrderPostPrice;
    }

    /**
     * @param orderPostPrice
     *            the orderPostPrice to set
     */
    public void setOrderPostPrice(String orderPostPrice) {
        this.OrderPostPrice = orderPostPrice;
    }

    /**
     * @return the orderCardPrice
     */
    public String getOrderCardPrice() {
        return OrderCardPrice;
    }

    /**
     * @param orderCardPrice
     *            the orderCardPrice to set
     */
    public void setOrderCardPrice(String orderCardPrice) {
        this.OrderCardPrice = orderCardPrice;
    }

    /**
     * @return the orderActivityPrice
     */
    public String getOrderActivityPrice() {
        return OrderActivityPrice;
    }

    /**
     * @param orderActivityPrice
     *            the orderActivityPrice to set
     */
    public void setOrderActivityPrice(String orderActivityPrice) {
        this.OrderActivityPrice = orderActivityPrice;
    }

    /**
     * @return the orderPreDepositPrice
     */
    public String getOrderPreDepositPrice() {
        return OrderPreDepositPrice;
    }

    /**
     * @param orderPreDepositPrice
     *            the orderPreDepositPrice to set
     */
    public void setOrderPreDepositPrice(String orderPreDepositPrice) {
        this.OrderPreDepositPrice = orderPreDepositPrice;
    }

    /**
     * @return the orderTotalPrice
     */
    public String getOrderTotalPrice() {
        return OrderTotalPrice;
    }

    /**
     * @param orderTotalPrice
     *            the orderTotalPrice to set
     */
    public void setOrderTotalPrice(String orderTotalPrice) {
        this.OrderTotalPrice = orderTotalPrice;
    }

    /**
     * @return the orderProductPrice
     */
    public String getOrderProductPrice() {
        return OrderProductPrice;
    }

    /**
     * @param orderProductPrice
     *            the orderProductPrice to set
     */
    public void setOrderProductPrice(String orderProductPrice) {
        this.OrderProductPrice = orderProductPrice;
    }

    /**
     * @return the point
     */
    public String getPoint() {
        return Point;
    }

    /**
     * @param point
     *            the point to set
     */
    public void setPoint(String point) {
        this.Point = point;
    }

    /**
     * @return the payType
     */
    public String getPayType() {
        return PayType;
    }

    /**
     * @param payType
     *            the payType to set
     */
    public void setPayType(String payType) {
        this.PayType = payType;
    }

    /**
     * @return the payTypeName
     */
    public String getPayTypeName() {
        return PayTypeName;
    }

    /**
     * @param payTypeName
     *            the payTypeName to set
     */
    public void setPayTypeName(String payTypeName) {
        this.PayTypeName = payTypeName;
    }

    /**
     * @return the postType
     */
    public String getPostType() {
        return PostType;
    }

    /**
     * @param postType
     *            the postType to set
     */
    public void setPostType(String postType) {
        this.PostType = postType;
    }

    /**
     * @return the postTypeName
     */
    public String getPostTypeName() {
        return PostTypeName;
    }

    /**
     * @param postTypeName
     *            the postTypeName to set
     */
    public void setPostTypeName(String postTypeName) {
        this.PostTypeName = postTypeName;
    }
    
    

    public String getTimesRequest() {
        return TimesRequest;
    }

    public void setTimesRequest(String timesRequest) {
        TimesRequest = timesRequest;
    }

    /**
     * @return the consignee
     */
    public String getConsignee() {
        return Consignee;
    }

    /**
     * @param consignee the consignee to set
     */
    public void setConsignee(String consignee) {
        this.Consignee = consignee;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return Address;
    }

    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.Address = address;
    }

    /**
     * @return the mobile
     */
    public String getMobile() {
        return Mobile;
    }

    /**
     * @param mobile the mobile to set
     */
    public void setMobile(String mobile) {
        this.Mobile = mobile;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return Phone;
    }

    /**
     * @param phone the phone to set
     */
    public void setPhone(String phone) {
        this.Phone = phone;
    }

    /**
     * @return the productList
     */
    public String getProductList() {
        return ProductList;
    }

    /**
     * @param productList the productList to set
     */
    public void setProductList(String productList) {
        this.ProductList = productList;
    }

    /**
     * @return the orderTimes
     */
    public String getOrderTimes() {
        return OrderTimes;
    }

    /**
     * @param orderTimes the orderTimes to set
     */
    public void setOrderTimes(String orderTimes) {
        this.OrderTimes = orderTimes;
    }

    /**
     * @return the orderStats
     */
    public String getOrderStats() {
        return OrderStats;
    }

    /**
     * @param orderStats the orderStats to set
     */
    public void setOrderStats(String orderStats) {
        this.OrderStats = orderStats;
    }

    /**
     * @return the orderStatsName
     */
    public String getOrderStatsName() {
        return OrderStatsName;
    }

    /**
     * @param orderStatsName the orderStatsName to set
     */
    public void setOrderStatsName(String orderStatsName) {
        this.OrderStatsName = orderStatsName;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return Title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.Title = title;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return Content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.Content = content;
    }
    
    

    public String getIsOrderCanel() {
        return IsOrderCanel;
    }

    public void setIsOrderCanel(String isOrderCanel) {
        IsOrderCanel = isOrderCanel;
    }

    /**
     * 解析订单详情
     * 
     * @param jsonObject
     * @return
     */
    public final static OrderDetail parseJson(JSONObject jsonObject) {

        // Each key is looked up on its own through JSONUtil, so the order of these calls carries
        // no meaning. A new field needs the field, its accessors and one line here, with the key
        // spelled exactly as the server sends it. Unlike the list-level Order, this reads the full
        // price breakdown, contact details, payment and delivery names, and the cancel flag.
        OrderDetail orderDetail = new OrderDetail();

        // Recipient name, mobile and address are stored as plain strings in a Serializable bean.
        // Any copy made by serialization carries them as well.
        orderDetail.setConsignee(JSONUtil.getString(jsonObject, "Consignee"));
        orderDetail.setMobile(JSONUtil.getString(jsonObject, "Mobile"));
        orderDetail.setAddress(JSONUtil.getString(jsonObject, "Address"));
        orderDetail.setPayTypeName(JSONUtil.getString(jsonObject, "PayTypeName"));
        orderDetail.setPayType(JSONUtil.getString(jsonObject, "PayType"));
        orderDetail.setPostTypeName(JSONUtil.getString(jsonObject, "PostTypeName"));
        orderDetail.setTimesRequest(JSONUtil.getString(jsonObject, "TimesRequest"));
        orderDetail.setTitle(JSONUtil.getString(jsonObject, "Title"));
        orderDetail.setContent(JSONUtil.getString(jsonObject, "Content"));
        orderDetail.setOrderNo(JSONUtil.getString(jsonObject, "OrderNo"));
        orderDetail.setOrderPrice(JSONUtil.getString(jsonObject, "OrderPrice"));
        orderDetail.setOrderPostPrice(JSONUtil.getString(jsonObject, "OrderPostPrice"));
        orderDetail.setOrderCardPrice(JSONUtil.getString(jsonObject, "OrderCardPrice"));
        orderDetail.setOrderActivityPrice(JSONUtil.getString(jsonObject, "OrderActivityPrice"));
        orderDetail.setOrderPreDepositPrice(JSONUtil.getString(jsonObject, "OrderPreDepositPrice"));
        orderDetail.setOrderTotalPrice(JSONUtil.getString(jsonObject, "OrderTotalPrice"));
        orderDetail.setOrderProductPrice(JSONUtil.getString(jsonObject, "OrderProductPrice"));
        orderDetail.setPoint(JSONUtil.getString(jsonObject, "Point"));
        orderDetail.setIsOrderCanel(JSONUtil.getString(jsonObject, "IsOrderCanel"));
        orderDetail.setOrderStats(JSONUtil.getString(jsonObject, "OrderStats"));
        orderDetail.setOrderStatsName(JSONUtil.getString(jsonObject, "OrderStatsName"));
        orderDetail.setOrderTimes(JSONUtil.getString(jsonObject, "OrderTimes"));
        orderDetail.setProductList(JSONUtil.getString(jsonObject, "ProductList"));

        return orderDetail;
    }
}
