package com.mirenor.Mirenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;

import app.common.GameConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

/** The ad-free subscription and the play-live tickets, through the app's screens, with the store and ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchasesTest {
	private final Phone phone = new Phone();

	@After
	public void emptyTheStore() {
		BillingClient.setTestPurchases("subs", null);
		BillingClient.setTestPurchases("inapp", null);
		GameConstants.isShowMeanings = false; // set by the billing set-up, they outlive the test's app
		GameConstants.isIncomingChatOn = false;
	}

	@Test
	public void buyingFromTheUnpaidStoreLeavesAds() throws Exception {
		MainActivity list = signIn("buyer1");
		phone.tap("ivGameListSettings");
		phone.tap(getString(R.string.lbl_txt_purchase_one_year_ad));
		assertEquals(PurchaseDetailsActivity.class, phone.top().getClass());
		phone.find(getString(R.string.lbl_tvonemonthlbl));
		phone.find(getString(R.string.one_year_amount, "$4.99")); // the store's price
		phone.tap(getString(R.string.lbl_tvoneyearlbl)); // the user closes the store's sheet without paying
		phone.settle(2);
		assertFalse(list.prefs.isAdPurchased());
		assertEquals(PurchaseDetailsActivity.class, phone.top().getClass());
		phone.find("llAdSubsOptions");
		phone.tap("ivSupport");
		assertEquals(InAppPurchasePolicyActivity.class, phone.top().getClass());
	}

	@Test
	public void anAcknowledgedSubscriptionMakesTheUserAdFree() throws Exception {
		Purchase yearly = new Purchase("token-2", Arrays.asList("ad_free_499_one_year_sub"), 1, System.currentTimeMillis());
		BillingClient.setTestPurchases("subs", Arrays.asList(yearly));
		MainActivity list = signIn("subscriber2");
		assertTrue(list.prefs.isAdPurchased());
		phone.tap("ivGameListSettings");
		assertEquals("Active", String.valueOf(((TextView) phone.find("txt_purchase_one_year_ad_btn")).getText()));
	}

	@Test
	public void noRewardedAdLeavesTheTicketsAndTellsTheUser() throws Exception {
		signIn("ticketer3");
		phone.tap("ivGameListSettings"); // a screen that used the ad manager last: the games list must take it back
		phone.back();
		phone.settle(2);
		phone.tap(getString(R.string.play_live));
		assertEquals(PlayliveTicketDetailsActivity.class, phone.top().getClass());
		int tickets = PlayliveTicketDetailsActivity.getTicketCount(phone.top());
		phone.find(getString(R.string.you_have_tickets, Integer.toString(tickets)));
		phone.tap("rlEarnTicketBtn");
		phone.settle(2);
		assertEquals(tickets, PlayliveTicketDetailsActivity.getTicketCount(phone.top()));
		phone.find(getString(R.string.you_have_tickets, Integer.toString(tickets)));
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(getString(R.string.network_err_msg), String.valueOf(message.getText()));
	}

	private MainActivity signIn(String name) throws Exception {
		GameServer.start();
		GameServer.addUser(name, name + "@example.com", "pw-" + name);
		return (MainActivity) phone.signIn(name, "pw-" + name, name + "@example.com");
	}

	private static String getString(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}
}
