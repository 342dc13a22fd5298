/*
 * Drives Main's store search and purchase against IabHelper's static catalogue and owned
 * purchases, and reads what ShadowNative recorded reaching the engine. That static state outlives
 * each test, so store clears and refills it before Main launches. It also sets pay to false, so
 * purchases are unpaid unless a test sets pay. ShadowNative.objects holds the purchases
 * themselves, for identity and payload checks.
 */
package biz.gallelor.monsterfriends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.gallelor.game.ShadowNative;
import biz.gallelor.util.IabHelper;
import biz.gallelor.util.Purchase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product search and purchase as the engine calls them, against the billing stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	static final String COINS = "biz.gallelor.coins";
	static final String PREMIUM = "biz.gallelor.premium";
	Main main;

	@Before
	public void store() {
		// Insertion order puts coins before premium, matching the product order in
		// StartTest.CONFIG.
		IabHelper.catalogue.clear();
		IabHelper.catalogue.put(COINS, "$0.99");
		IabHelper.catalogue.put(PREMIUM, "$4.99");
		IabHelper.owned.clear();
		IabHelper.pay = false;
		main = StartTest.launch().get();
		ShadowNative.reset();
	}

	@Test
	public void searchSendsPricesInProductOrder() {
		main.storeSearch(null);
		// Prices are joined by a newline in product order; null purchases means nothing was owned.
		assertEquals(Arrays.asList("nativeSearchCB($0.99\n$4.99, null)"), ShadowNative.calls);
	}

	@Test
	public void searchForProductStoreLacksSendsNulls() {
		// If any configured product is missing from the store, both the prices and the purchases
		// come back null.
		IabHelper.catalogue.remove(PREMIUM);
		main.storeSearch(null);
		assertEquals(Arrays.asList("nativeSearchCB(null, null)"), ShadowNative.calls);
	}

	@Test
	public void searchPassesOwnedConsumableAndConsumesIt() {
		Purchase coins = new Purchase(COINS, "earlier");
		Purchase premium = new Purchase(PREMIUM, "earlier");
		IabHelper.owned.put(COINS, coins);
		IabHelper.owned.put(PREMIUM, premium);
		main.storeSearch(null);
		// Only the owned consumable is passed on and consumed; the non-consumable stays owned.
		assertArrayEquals(new Object[] {coins}, (Object[]) ShadowNative.objects.get(0));
		assertFalse(IabHelper.owned.containsKey(COINS));
		assertTrue(IabHelper.owned.containsKey(PREMIUM));
	}

	@Test
	public void unpaidPurchaseReportsZeroAndConsumesNothing() {
		main.storeSearch(null);
		ShadowNative.reset();
		main.popPurchaseDlg(COINS);
		// Expected order: nativePurchaseCheck gets the product id and app-key, then the unpaid
		// flow reports 0 with a null purchase and nothing is owned.
		assertEquals(Arrays.asList("nativePurchaseCheck(" + COINS + ", app-key)",
				"nativePurchaseCB(0, " + COINS + ", app-key, null)"), ShadowNative.calls);
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void paidPurchaseCarriesPayloadAndIsConsumed() {
		main.storeSearch(null);
		ShadowNative.reset();
		IabHelper.pay = true;
		main.popPurchaseDlg(COINS);
		Purchase purchase = (Purchase) ShadowNative.objects.get(0);
		assertEquals(COINS, purchase.getSku());
		// The payload is what nativePurchaseCheck returned: the product id, a colon and app-key. A
		// callback that returns true for status 1 leads to the purchase being consumed.
		assertEquals(COINS + ":app-key", purchase.getDeveloperPayload());
		assertTrue(ShadowNative.calls.get(1).startsWith("nativePurchaseCB(1, " + COINS + ", app-key, "));
		assertFalse(IabHelper.owned.containsKey(COINS));
	}

	@Test
	public void ownedNonConsumableReportsMinusOneWithoutFlow() {
		IabHelper.owned.put(PREMIUM, new Purchase(PREMIUM, "earlier"));
		main.storeSearch(null);
		ShadowNative.reset();
		IabHelper.pay = true;
		main.popPurchaseDlg(PREMIUM);
		// An owned non-consumable reports -1 without starting a flow, so the earlier purchase and
		// its payload stay as they were.
		assertEquals(Arrays.asList("nativePurchaseCB(-1, " + PREMIUM + ", app-key, null)"), ShadowNative.calls);
		assertEquals("earlier", IabHelper.owned.get(PREMIUM).getDeveloperPayload());
	}
}
