/*
 * Catalogue, content and start-up calls of the shop backend stand-in (ShopServer).
 */
package com.cynonor.stub;

final class CatalogueCalls {

	static void register(ShopServer s) {
	}
}
