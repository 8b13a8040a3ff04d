/*
 * Models one threshold promotion and builds it from a JSON object. parseJson copies JianType,
 * IsReach, Man and Jian as strings, composes msg from them, and gathers the SkuId of each Values
 * entry into skuids. msg is fixed at parse time, so later setter calls on man or jian leave it
 * unchanged.
 */
package com.cynonor.view.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ManLiJian implements Serializable{
    /**
     * parseJson compares this with "1" and "2" to pick the message form; any other value leaves
     * msg null.
     */
    private String jianType;//促销类型 1:满减 2：满折
    
    public String getJianType() {
        return jianType;
    }

    public void setJianType(String jianType) {
        this.jianType = jianType;
    }

    private String isReach;//是否已经满足条件，1:满足条件
    /**
     * 满
     */
    private String man;
    /**
     * 减
     */
    private String jian;
    /**
     * 要显示的文本消息
     */
    private String msg;
    /**
     * 该满减活动指定的商品的skuid列表
     */
    private List<String> skuids;

    /**
     * @return the isReach
     */
    public String getIsReach() {
        return isReach;
    }

    /**
     * @param isReach the isReach to set
     */
    public void setIsReach(String isReach) {
        this.isReach = isReach;
    }

    /**
     * @return the man
     */
    public String getMan() {
        return man;
    }

    /**
     * @param man the man to set
     */
    public void setMan(String man) {
        this.man = man;
    }

    /**
     * @return the jian
     */
    public String getJian() {
        return jian;
    }

    /**
     * @param jian the jian to set
     */
    public void setJian(String jian) {
        this.jian = jian;
    }

    /**
     * @return the msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @param msg the msg to set
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * @return the skuids
     */
    public List<String> getSkuids() {
        return skuids;
    }

    /**
     * @param skuids the skuids to set
     */
    public void setSkuids(List<String> skuids) {
        this.skuids = skuids;
    }

    /**
     * Every read uses org.json getString, which throws JSONException when the key is missing, so
     * any absent field aborts the parse and no object is returned.
     */
    public static ManLiJian parseJson(JSONObject subItem) throws JSONException {
        ManLiJian manLiJian = new ManLiJian();
        // 类型,表示满折，还是满减
        String jianType = subItem.getString("JianType");
        manLiJian.setJianType(jianType);
        // 是否已达到条件
        String isReach = subItem.getString("IsReach");
        manLiJian.setIsReach(isReach);
        // 满XXX元减XXX
        String man = subItem.getString("Man");
        manLiJian.setMan(man);
        String jian = subItem.getString("Jian");
        manLiJian.setJian(jian);
        // 按类型拼接消息文本
        if ("2".equals(jianType)) {
            // 表示满折
            if ("1".equals(isReach)) {
                // 已达到条件
                manLiJian.setMsg("活动商品已满" + man + "元,已享受" + jian + "折");
            } else {
               manLiJian.setMsg("活动商品满" + man + "元,已享受" + jian + "折");
            }
        } else if ("1".equals(jianType)) {
            // 表示满减
            if ("1".equals(isReach)) {
                // 已达到条件
                manLiJian.setMsg("活动商品已满" + man + "元,已减" + jian + "元");
            } else {
                // Example: JianType "1", IsReach "0", Man "100" and Jian "20" give 活动商品满100元,减20元;
                // with IsReach "1" the 已满 and 已减 wording is used instead.
                manLiJian.setMsg("活动商品满" + man + "元,减" + jian + "元");
            }

        }

        JSONArray values = subItem.getJSONArray("Values");
        List<String> skuids = new ArrayList<String>();
        // The list is attached before it is filled. The bean holds that same instance, so the adds
        // below land in it, and an empty Values array leaves an empty list rather than null.
        manLiJian.setSkuids(skuids);
        if (values != null) {
            int valuesLength = values.length();
            for (int j = 0; j < valuesLength; j++) {
                // A Values element that is not an object, or that has no SkuId, throws
                // JSONException.
                JSONObject valuesitem = values.getJSONObject(j);
                // sku号，表示该满减活动对哪些商品起作用
                String skuId = valuesitem.getString("SkuId");
                skuids.add(skuId);
            }
        }

        return manLiJian;
    }
    

}
