/*
 * Keeps the last fetched shopping cart and its total item count in static fields for the app to
 * read. cache requests the cart through LocalApi and passes the parsed object, or null, to
 * cacheObject. cacheObject updates the fields on the ExecutorPools pool and then broadcasts
 * through MainActivity.CartBroadcastReceiver.
 */
package com.cynonor.view.cache;

import com.cynonor.view.common.ExecutorPools;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.CarGoods;
import com.cynonor.view.bean.CartCacheObject;
import com.cynonor.view.ui.MainActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartCacheUtil {
    private static CartCacheObject cartCacheObject;

    /**
     * Sum of getNum over the cart's goods; it is 0 until a cart is first cached.
     */
    private static int goodsNum = 0;

    public static int getGoodsNum() {
        return goodsNum;
    }

    public static CartCacheObject getCartCacheObject() {
        return cartCacheObject;
    }

    public static void cache() {
        LocalApi.getInstall(AppContext.appContext).getShoppingCartList(AppContext.appContext, new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                CartCacheObject cartCacheObject = null;
                try {
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    if (header.isSuccess()) {
                        cartCacheObject = CartCacheObject.parseJsonObj(jsonObject);
                    }
                } catch (JSONException e) {
                } finally {
                    // Called in finally, so a failed header or parse passes null; cacheObject then
                    // keeps the old cart but still sends the broadcast.
                    cacheObject(AppContext.appContext, cartCacheObject);
                }
            }
        }, new Response.ErrorListener() {
            // A network error neither changes the cache nor sends a broadcast.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    public static void cacheObject(AppContext appContext, final CartCacheObject cartCacheObject) {
        ExecutorPools.getInstall().execute(new Runnable() {
            @Override
            public void run() {
                if (cartCacheObject != null) {
                    // The stored cart is replaced only when the object is non-null.
                    CartCacheUtil.cartCacheObject = cartCacheObject;
                    List<CarGoods> carGoodsList = cartCacheObject.getCartCacheBaselist();
                    int num = 0;
                    if (carGoodsList != null) {
                        for (CarGoods carGoods : carGoodsList) {
                            // Example: goods with quantities 2 and 3 give goodsNum 5; a null goods
                            // list gives 0.
                            num += carGoods.getNum();
                        }
                    }
                    goodsNum = num;
                }
                MainActivity.CartBroadcastReceiver.sendReceiver();
            }
        });

    }
}
