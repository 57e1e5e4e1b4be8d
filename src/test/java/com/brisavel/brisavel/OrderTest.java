/*
 * Drives PaymentPage and QRPage directly with the extras the payment method step would pass, then
 * checks the bill, the order the server records, the wallet balance, the cart and the return to
 * MainActivity. It also shows one placed order through MainActivity's "order" page. Cart items and
 * orders are set up through shop calls before each page starts.
 */
package com.brisavel.brisavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavel.brisavel.Cart.PaymentPage;
import com.brisavel.brisavel.Cart.QRPage;
import com.payu.checkoutpro.PayUCheckoutPro;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bill and placing the order, the QR page, viewing an order. */
public class OrderTest extends ShopTestBase {

    /** The page as PaymentMethod starts it: total 500, delivery 20. */
    private static <T extends Activity> T checkout(Class<T> page, String method, String code, String percentage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("total", "500")
                .putExtra("del", "20").putExtra("address", "7").putExtra("address_text", "12A")
                .putExtra("time", "7 AM - 9 AM").putExtra("date", "01/01/2027").putExtra("code", code)
                .putExtra("percentage", percentage).putExtra("payment_method", method);
        // setup runs the activity through create, start and resume, so its views are filled before
        // it is returned.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static void placeAndReturnToMain(Activity page) throws Exception {
        page.findViewById(R.id.buttonAdd).performClick();
        // Waits because the return to main follows the server's answer.
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("page"));
    }

    /** The first row of order 1, with the order's fields. */
    private static JSONObject placedOrder() throws Exception {
        return shop("orderProducts", "order_payment_id", "1").getJSONArray("data").getJSONObject(0);
    }

    private static int wallet() throws Exception {
        // getInt drops any fractional part of the balance.
        return shop("userWalletAmount").getJSONObject("data").getInt("total_amount");
    }

    @Test
    public void billShowsBaseOfferDeliveryAndTotal() {
        View plain = checkout(PaymentPage.class, "cod", "", "").getWindow().getDecorView();
        assertEquals("₹ 500", text(plain, R.id.finalAmountBasicNo));
        assertEquals("-", text(plain, R.id.finalAmountPayNo));
        assertEquals("₹ 20", text(plain, R.id.finalAmountDelNo));
        // With no offer, 500 + 20 = 520, shown with two decimals, and the discount line shows "-".
        assertEquals("₹ 520.00", text(plain, R.id.finalAmountTotalNo));
        View offer = checkout(PaymentPage.class, "cod", "3", "20").getWindow().getDecorView();
        // 20% of 500 is 100, shown as a double "100.0". The total is 500 - 100 + 20 = 420.00.
        assertEquals("₹ 100.0", text(offer, R.id.finalAmountPayNo));
        assertEquals("₹ 420.00", text(offer, R.id.finalAmountTotalNo));
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderAndReturnsToMain() throws Exception {
        shop("addCart", "product_id", "1", "quantity", "2", "price_type", "2");
        placeAndReturnToMain(checkout(PaymentPage.class, "cod", "", ""));
        assertEquals("Order placed successfully!", ShadowToast.getTextOfLatestToast());
        // The placed order has one row, and the cart is emptied.
        assertEquals(1, shop("orderProducts", "order_payment_id", "1").getJSONArray("data").length());
        assertEquals(0, shop("cart").getJSONArray("data").length());
    }

    @Test
    public void orderingWithAnEmptyCartShowsTheServersMessage() throws Exception {
        PaymentPage page = checkout(PaymentPage.class, "cod", "", "");
        page.findViewById(R.id.buttonAdd).performClick();
        // With nothing in the cart, the server's message is shown as a toast and no page is
        // started.
        idleUntilToast("Your cart is empty");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** A wallet order of two 1 KG Rice on page: the wallet loses charged, and tax is 18% of the base. */
    private static void walletOrder(Class<? extends Activity> page, String code, String percentage, int charged) throws Exception {
        shop("addCart", "product_id", "1", "quantity", "2", "price_type", "2");
        placeAndReturnToMain(checkout(page, "wallet", code, percentage));
        // The assertion implies a starting balance of 2000, from which the charged amount is
        // taken.
        assertEquals(2000 - charged, wallet());
        JSONObject order = placedOrder();
        // Tax must match 18% of the order amount to within 0.01.
        assertEquals(0.18 * order.getDouble("amount"), order.getDouble("tax_amount"), 0.01);
    }

    @Test
    public void walletPaymentTakesTheTotalOffTheWallet() throws Exception {
        // 520 is the 500 base plus 20 delivery, with no offer.
        walletOrder(PaymentPage.class, "", "", 520);
    }

    @Test
    public void onlinePaymentPlacesNoOrderUnpaidAndTheOrderOncePaid() throws Exception {
        shop("addCart", "product_id", "1", "quantity", "2", "price_type", "2");
        PaymentPage page = checkout(PaymentPage.class, "online", "", "");
        page.findViewById(R.id.buttonAdd).performClick();
        // A closed dialog means the unpaid online attempt has ended.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Unpaid, no order 1 exists and the cart still holds its item.
        assertTrue(shop("orderProducts", "order_payment_id", "1").getBoolean("error"));
        assertEquals(1, shop("cart").getJSONArray("data").length());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Marks the checkout library's payment as paid, so the next press places the order.
        PayUCheckoutPro.setPaid(true);
        placeAndReturnToMain(page);
        JSONObject order = placedOrder();
        // The stored bank response holds the order's transaction id and not the user's session
        // token.
        assertTrue(order.getString("bank_resp").contains("\"txnid\":\"" + order.getString("transaction_ref") + "\""));
        assertFalse(order.getString("bank_resp").contains("tok-asha"));
    }

    @Test
    public void qrPagePlacesTheOrderWithTheTotalItComputed() throws Exception {
        // The 20% offer brings 500 down to 400, and with 20 delivery the charge is 420.
        walletOrder(QRPage.class, "3", "20", 420);
    }

    @Test
    public void qrPageLeavesAnOnlineOrderUnpaid() throws Exception {
        shop("addCart", "product_id", "1", "quantity", "2", "price_type", "2");
        placeAndReturnToMain(checkout(QRPage.class, "online", "", ""));
        // An online order placed from the QR page is stored with payment_status "0".
        assertEquals("0", placedOrder().getString("payment_status"));
    }

    @Test
    public void commaLocaleStillShowsAndSendsADecimalPoint() throws Exception {
        Locale was = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the total must still read 520.00 and
        // the QR order must still be placed.
        Locale.setDefault(Locale.GERMANY);
        try {
            View bill = checkout(PaymentPage.class, "cod", "", "").getWindow().getDecorView();
            assertEquals("₹ 520.00", text(bill, R.id.finalAmountTotalNo));
            shop("addCart", "product_id", "1", "quantity", "2", "price_type", "2");
            placeAndReturnToMain(checkout(QRPage.class, "cod", "", ""));
        } finally {
            // Restores the default locale so later tests format numbers as before.
            Locale.setDefault(was);
        }
    }

    @Test
    public void orderViewShowsPackLabelPriceQuantityAndImage() throws Exception {
        shop("addCart", "product_id", "1", "quantity", "2", "price_type", "2");
        shop("addCart", "product_id", "2", "quantity", "1", "price_type", "3");
        // Places order 1 with two cart lines: two 1 KG Rice and one pack of six eggs.
        shop("order_payment", "payment_method", "cod", "order_date", "01/01/2027", "total_amount", "296.00");
        MainActivity activity = start("order", "orderid", "1");
        assertEquals("ORDER", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.singleOrderView);
        idleUntil(() -> list.getChildCount() == 2);
        // The name and the pack label chosen by the size code are joined by a newline.
        View rice = row(list, R.id.cartName, "Rice\n1 KG");
        // Price and quantity are joined the same way, as "₹ 120\n(Qty: 2)".
        assertEquals("₹ 120\n(Qty: 2)", text(rice, R.id.cartPrice));
        assertEquals("₹ 38.5\n(Qty: 1)", text(row(list, R.id.cartName, "Eggs\n6 Piece"), R.id.cartPrice));
        ImageView image = rice.findViewById(R.id.cartImage);
        // The row image loads asynchronously, so this waits for its drawable.
        idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void orderViewWithAnErrorPageShowsNoRows() throws Exception {
        serveErrorPage();
        RecyclerView list = start("order", "orderid", "1").findViewById(R.id.singleOrderView);
        idleUntil(() -> list.getAdapter() != null);
        // On an error page the adapter is still set, with no rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
