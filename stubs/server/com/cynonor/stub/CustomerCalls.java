/*
 * Customer, cart and order calls of the shop backend stand-in (written by helper server2).
 */
package com.cynonor.stub;

final class CustomerCalls {

	static void register(ShopServer s) {
	}

	/** Whether the customer of token (a token or a CustomerID) keeps product code among the favourites. */
	static boolean isFavorite(ShopServer s, String token, String code) {
		return false;
	}
}
