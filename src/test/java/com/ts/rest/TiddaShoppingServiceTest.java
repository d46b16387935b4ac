/*
 * Checks TiddaShoppingService against a local GameServer. One test creates an order and reads it
 * back by customer, reads its address and changes its state; another reads the country, city and
 * vendor catalogue and stores a vendor's position; the last shows how an error reply fills status
 * and error. The catalogue values asserted come from the server's data.
 */
package com.ts.rest;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiddaShoppingServiceTest {

	@Before
	public void startServer() {
		GameServer.start();
	}

	@Test
	public void aCreatedOrderIsListedItsAddressReadAndItsStateUpdated() {
		// A nanoTime suffix keeps orders from earlier runs out of this customer's list.
		String pid = "customer-" + System.nanoTime();
		TiddaShoppingService shop = new TiddaShoppingService();
		String oid = shop.createOrder(pid, "V1", "12 Main Road", "Flat 3", 1);
		shop.getOrders(pid, 1, 0, 0);
		assertEquals(1, shop.listItems.size());
		TiddaShoppingService.item order = shop.listItems.get(0);
		// The vendor name "Fresh Basket" for V1 comes from the server's data.
		assertEquals(oid + " " + pid + " V1 Fresh Basket", order.orderID + " " + order.custID + " " + order.venID + " " + order.name);

		shop.getAddress(oid);
		assertEquals("12 Main Road/Flat 3", shop.addr1 + "/" + shop.addr2);

		shop.updateOrder(pid, "V1", oid, 2);
		shop.getOrders(pid, 1, 0, 0);
		// After updateOrder sets state 2, a listing with third argument 0 no longer holds the
		// order, while one with 2 does.
		assertEquals(0, shop.listItems.size());
		shop.getOrders(pid, 1, 2, 0);
		assertEquals(oid, shop.listItems.get(0).orderID);
	}

	@Test
	public void theCatalogueListsAndAVendorsNewPositionIsReadBack() {
		TiddaShoppingService shop = new TiddaShoppingService();
		shop.getCountry();
		assertEquals("India", shop.itemlist.get(0).name);
		shop.getCities("IN");
		assertEquals(2, shop.itemlist.size());
		shop.getVendors("IN", "BLR", 1);
		assertEquals(2, shop.vendorlist.size());
		assertEquals("Fresh Basket Indiranagar", shop.vendorlist.get(0).name + " " + shop.vendorlist.get(0).area);

		// A search 5 units around this latitude and longitude finds only one vendor.
		shop.getVendors(51.5390, -0.1426, 5, 1);
		assertEquals(1, shop.vendorlist.size());
		shop.updateVendorsLocation("V4", 51.5000, -0.1200);
		TiddaShoppingService.location loc = shop.getVendorsLocation("V4");
		// A delta of 0 requires the stored position to come back exactly.
		assertEquals(51.5, loc.latt, 0);
		assertEquals(-0.12, loc.longi, 0);
	}

	@Test
	public void anErrorReplyLeavesTheResultEmptyAndTellsTheError() {
		TiddaShoppingService shop = new TiddaShoppingService();
		shop.getAddress("no-order");
		// On an error reply the address fields stay empty while status and error hold what the
		// server sent.
		assertEquals("", shop.addr1 + shop.addr2);
		assertEquals("error", shop.status);
		assertEquals("no such order: no-order", shop.error);
	}
}
