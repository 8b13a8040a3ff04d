/*
 * Describes one product line of an order and turns JSON into such lines. parseArrayJson takes a
 * JSON array in string form, parses it with org.json, and hands each element to parseJson.
 * parseJson copies five string values into a new instance through JSONUtil.getString. The returned
 * list keeps the array's order, with one entry per element.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单商品  详情
 */
public final class OrderDetailGoods implements Serializable{
    /**
     * parseJson never reads ProductID, ActivityID, IsShow, IsTalk, IsReturnOrder or TypeID. After
     * parsing they are null, and only their setters fill them.
     */
    private String ProductID;
    private String productCode;
    private String ProductName;
    private String ProductNum;
    private String ProductPrice;
    private String ActivityID;
    private String IsShow;
    private String IsTalk;
    private String IsReturnOrder;
    private String TypeID;
    private String ProductImg;
    public String getProductImg() {
        return ProductImg;
    }
    
    public void setProductImg(String productImg) {
        ProductImg = productImg;
    }
    public String getProductID() {
        return ProductID;
    }
    public void setProductID(String productID) {
        ProductID = productID;
    }
    public String getProductCode() {
        return productCode;
    }
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
    public String getProductName() {
        return ProductName;
    }
    public void setProductName(String productName) {
        ProductName = productName;
    }
    public String getProductNum() {
        return ProductNum;
    }
    public void setProductNum(String productNum) {
        ProductNum = productNum;
    }
    public String getProductPrice() {
        return ProductPrice;
    }
    public void setProductPrice(String productPrice) {
        ProductPrice = productPrice;
    }
   
    public String getIsShow() {
        return IsShow;
    }
    public void setIsShow(String isShow) {
        IsShow = isShow;
    }
    public String getIsTalk() {
        return IsTalk;
    }
    public void setIsTalk(String isTalk) {
        IsTalk = isTalk;
    }
    public String getIsReturnOrder() {
        return IsReturnOrder;
    }
    public void setIsReturnOrder(String isReturnOrder) {
        IsReturnOrder = isReturnOrder;
    }
 
    
    
    /**
     * @return the typeID
     */
    public String getTypeID() {
        return TypeID;
    }
    /**
     * @param typeID the typeID to set
     */
    public void setTypeID(String typeID) {
        this.TypeID = typeID;
    }
    /**
     * @return the activityID
     */
    public String getActivityID() {
        return ActivityID;
    }
    /**
     * @param activityID the activityID to set
     */
    public void setActivityID(String activityID) {
        this.ActivityID = activityID;
    }
    
    
    /**
     * 返回一个列表
     * @param productlist
     * @return
     * @throws JSONException 
     */
    public final static  List<OrderDetailGoods> parseArrayJson(String productlist) throws JSONException {
        List<OrderDetailGoods> orderDetailGoodsList = new ArrayList<OrderDetailGoods>();
        // new JSONArray throws JSONException if the text is not a well-formed JSON array, so a bad
        // string ends the call without a partial list. The text "[]" yields an empty list.
        JSONArray  productArrayJson = new JSONArray(productlist);
        int length = productArrayJson.length();
        for (int i = 0; i < length; i++) {
            // getJSONObject throws JSONException for any element that is not an object. For
            // example, a bare number at index 2 fails the whole call even after elements 0 and 1
            // have parsed.
            JSONObject item = productArrayJson.getJSONObject(i);
            OrderDetailGoods orderDetailGoods = parseJson(item);
            orderDetailGoodsList.add(orderDetailGoods);
        }
        return orderDetailGoodsList;
    } 
    
    
    public final static OrderDetailGoods parseJson(JSONObject jsonObject) {
        
        // A fresh instance is built on every call, so parsed lines share no state.
        OrderDetailGoods orderDetailGoods = new OrderDetailGoods();
        
        orderDetailGoods.setProductPrice(JSONUtil.getString(jsonObject, "ProductPrice"));
        orderDetailGoods.setProductNum(JSONUtil.getString(jsonObject, "ProductNum"));
        orderDetailGoods.setProductName(JSONUtil.getString(jsonObject, "ProductName"));
        orderDetailGoods.setProductImg(JSONUtil.getString(jsonObject, "ProductImg"));
        // This key starts with a lowercase letter, unlike the other keys read here. org.json keys
        // are case-sensitive, so the JSON must spell it "productCode" exactly.
        orderDetailGoods.setProductCode(JSONUtil.getString(jsonObject, "productCode"));
        
      return orderDetailGoods;
    }

}
