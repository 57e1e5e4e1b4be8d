/*
 * Robolectric tests of the product list that MainActivity shows for the "main" page. Each test
 * opens the list through products(), finds rows by their name text, then works a row's size
 * spinner, add button or number picker. Each test waits on the main looper for the server's
 * answers or toasts, then checks the cart the server holds through shop("cart"). The cart begins
 * empty in each test because the base class starts a fresh server, so onlyCartLine can demand
 * exactly one line after a single add.
 */
package com.brisavel.brisavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.brisavel.brisavel.Products.SingleProduct;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Browse, pack size, add, change quantity, product detail. */
public class ProductsTest extends ShopTestBase {

    /**
     * Waiting for exactly six children means every row a test looks up by name is laid out, since
     * row() searches only attached children. If the server's starting products change in number,
     * this count must change too.
     */
    private RecyclerView products() throws Exception {
        RecyclerView list = start("main").findViewById(R.id.productView);
        idleUntil(() -> list.getChildCount() == 6);
        return list;
    }

    /**
     * Reads the adapter's items rather than the spinner's views, so it returns every size,
     * including ones never drawn.
     */
    private static String[] labels(View row) {
        Spinner spinner = row.findViewById(R.id.spinnerProduct);
        String[] labels = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = spinner.getAdapter().getItem(i).toString();
        }
        return labels;
    }

    /** Threads of live Volley request queues. */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Fails the test on an empty cart or on more than one line, not only on a wrong value.
     */
    private static JSONObject onlyCartLine() throws Exception {
        JSONArray lines = shop("cart").getJSONArray("data");
        assertEquals(1, lines.length());
        return lines.getJSONObject(0);
    }

    /**
     * The price shown before any choice is the first size's price, the same ₹ 65 as the first
     * label in sizeLabelsFollowTheUnitCode. The image and thread checks poll because both finish
     * on background threads.
     */
    @Test
    public void browsingShowsNameFirstPriceImageAndSizesByUnitCode() throws Exception {
        long before = requestThreads();
        View rice = row(products(), R.id.nameProduct, "Rice");
        assertEquals("₹ 65", text(rice, R.id.priceProduct));
        assertEquals(View.VISIBLE, rice.findViewById(R.id.addBtn).getVisibility());
        ImageView image = rice.findViewById(R.id.imageProduct);
        idleUntil(() -> image.getDrawable() != null);
        idleUntil(() -> requestThreads() <= before);
    }

    /**
     * Loads must settle before the swap so that only requests made after it meet the plain-text
     * page.
     */
    @Test
    public void errorPageInPlaceOfTheCartLeavesTheRowsAsTheyAre() throws Exception {
        long before = requestThreads();
        RecyclerView list = products();
        idleUntil(() -> requestThreads() <= before);
        serveErrorPage();
        // Rebinding makes whatever the rows fetch on bind get the non-JSON answer. The add button
        // must still be visible afterwards.
        list.getAdapter().notifyDataSetChanged();
        idleUntil(() -> !list.isLayoutRequested() && requestThreads() <= before);
        assertEquals(View.VISIBLE, row(list, R.id.nameProduct, "Rice").findViewById(R.id.addBtn).getVisibility());
    }

    /**
     * Labels read "size unit  -  ₹ price" with two spaces on each side of the dash. The loop then
     * checks that no drawn label is clipped: measured text width must not exceed the view width
     * less its padding.
     */
    @Test
    public void sizeLabelsFollowTheUnitCode() throws Exception {
        RecyclerView list = products();
        assertEquals("[500 GM  -  ₹ 65, 1 KG  -  ₹ 120, 5 KG  -  ₹ 560, 10 KG  -  ₹ 1080]",
                Arrays.toString(labels(row(list, R.id.nameProduct, "Rice"))));
        assertEquals("[1 Packet  -  ₹ 40]", Arrays.toString(labels(row(list, R.id.nameProduct, "Bread"))));
        assertEquals("[1 Packet  -  ₹ 180]", Arrays.toString(labels(row(list, R.id.nameProduct, "Honey"))));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = (TextView) ((Spinner) list.getChildAt(i).findViewById(R.id.spinnerProduct)).getSelectedView();
            float room = shown.getWidth() - shown.getTotalPaddingLeft() - shown.getTotalPaddingRight();
            assertTrue(shown.getText() + " is cut", shown.getPaint().measureText(shown.getText().toString()) <= room);
        }
    }

    @Test
    public void outOfStockRowHidesAdd() throws Exception {
        View saffron = row(products(), R.id.nameProduct, "Saffron");
        assertEquals(View.VISIBLE, saffron.findViewById(R.id.outStock).getVisibility());
        assertEquals(View.GONE, saffron.findViewById(R.id.addBtn).getVisibility());
    }

    /**
     * The line goes in through the server before the activity starts, so the list must show it
     * when it first loads.
     */
    @Test
    public void productInCartShowsPickerWithCartQuantityAndPrice() throws Exception {
        shop("addCart", "product_id", "4", "quantity", "3", "price_type", "2");
        View milk = row(products(), R.id.nameProduct, "Milk");
        NumberPicker picker = milk.findViewById(R.id.numberPicker);
        idleUntil(() -> picker.getVisibility() == View.VISIBLE);
        assertEquals(3, picker.getValue());
        assertEquals("₹ 56", text(milk, R.id.priceProduct));
        assertEquals(View.GONE, milk.findViewById(R.id.addBtn).getVisibility());
    }

    /**
     * Spinner positions count from 0 and price types from 1. Position 2 is "5 KG  -  ₹ 560", so
     * the price turns to ₹ 560 and the next add sends price_type "3".
     */
    @Test
    public void thirdSizeShowsPrice3AndNextAddSendsPriceType3() throws Exception {
        View rice = row(products(), R.id.nameProduct, "Rice");
        ((Spinner) rice.findViewById(R.id.spinnerProduct)).setSelection(2);
        idleUntil(() -> text(rice, R.id.priceProduct).equals("₹ 560"));
        rice.findViewById(R.id.addBtn).performClick();
        idleUntilToast("Added to cart successfully!");
        assertEquals("3", onlyCartLine().getString("price_type"));
    }

    /**
     * Rice is moved to position 3 (₹ 1080), but Eggs must still send its own first size,
     * price_type "1". This shows the chosen position is kept per row.
     */
    @Test
    public void sizeChosenOnOneRowIsNotSentByAnother() throws Exception {
        RecyclerView list = products();
        View rice = row(list, R.id.nameProduct, "Rice");
        ((Spinner) rice.findViewById(R.id.spinnerProduct)).setSelection(3);
        idleUntil(() -> text(rice, R.id.priceProduct).equals("₹ 1080"));
        row(list, R.id.nameProduct, "Eggs").findViewById(R.id.addBtn).performClick();
        idleUntilToast("Added to cart successfully!");
        assertEquals("1", onlyCartLine().getString("price_type"));
    }

    /**
     * Price type 3 maps to spinner position 2, so the wait also proves the row took its size from
     * the cart line. Child 2 of the picker is the "+" button, since the children are "-", value,
     * "+". After one press the quantity goes from 2 to 3 and the size stays 3.
     */
    @Test
    public void plusOnACartLineKeepsTheCartsSize() throws Exception {
        shop("addCart", "product_id", "4", "quantity", "2", "price_type", "3");
        View milk = row(products(), R.id.nameProduct, "Milk");
        Spinner spinner = milk.findViewById(R.id.spinnerProduct);
        NumberPicker picker = milk.findViewById(R.id.numberPicker);
        idleUntil(() -> picker.getVisibility() == View.VISIBLE && spinner.getSelectedItemPosition() == 2);
        ((ViewGroup) picker).getChildAt(2).performClick();
        idleUntilToast("Added to cart successfully!");
        assertEquals("₹ 165", text(milk, R.id.priceProduct));
        JSONObject line = onlyCartLine();
        assertEquals(3, line.getInt("quantity"));
        assertEquals("3", line.getString("price_type"));
    }

    /**
     * The picker is checked before the toast arrives, so it must appear as soon as add is pressed,
     * not after the server answers. Product id "2" is Eggs in the server's data.
     */
    @Test
    public void addPutsTheProductInTheCartAtOne() throws Exception {
        View eggs = row(products(), R.id.nameProduct, "Eggs");
        eggs.findViewById(R.id.addBtn).performClick();
        assertEquals(View.VISIBLE, eggs.findViewById(R.id.numberPicker).getVisibility());
        idleUntilToast("Added to cart successfully!");
        JSONObject line = onlyCartLine();
        assertEquals("2", line.getString("product_id"));
        assertEquals(1, line.getInt("quantity"));
        assertEquals("1", line.getString("price_type"));
    }

    /**
     * The token changes only on the device. shop() keeps sending the original token, so the server
     * rejects only the app's own call. The toast must carry the server's text.
     */
    @Test
    public void addShowsTheServersErrorMessage() throws Exception {
        RecyclerView list = products();
        signIn("1", "expired-token");
        list.getAdapter().notifyDataSetChanged();
        idleUntil(() -> !list.isLayoutRequested());
        row(list, R.id.nameProduct, "Eggs").findViewById(R.id.addBtn).performClick();
        idleUntilToast("Invalid user");
    }

    /**
     * The line starts at quantity 1, and one press of "+" (child 2) must send 2, not a separate
     * +1.
     */
    @Test
    public void plusSendsQuantityTwo() throws Exception {
        shop("addCart", "product_id", "2", "quantity", "1", "price_type", "1");
        NumberPicker picker = row(products(), R.id.nameProduct, "Eggs").findViewById(R.id.numberPicker);
        idleUntil(() -> picker.getVisibility() == View.VISIBLE);
        ((ViewGroup) picker).getChildAt(2).performClick();
        idleUntilToast("Added to cart successfully!");
        assertEquals(2, onlyCartLine().getInt("quantity"));
    }

    /**
     * Child 0 is "-". Going from 1 to 0 must delete the server's line and swap the picker back for
     * the add button.
     */
    @Test
    public void minusToZeroDeletesTheLineAndBringsAddBack() throws Exception {
        shop("addCart", "product_id", "2", "quantity", "1", "price_type", "1");
        View eggs = row(products(), R.id.nameProduct, "Eggs");
        NumberPicker picker = eggs.findViewById(R.id.numberPicker);
        idleUntil(() -> picker.getVisibility() == View.VISIBLE);
        ((ViewGroup) picker).getChildAt(0).performClick();
        idleUntil(() -> eggs.findViewById(R.id.addBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(0, shop("cart").getJSONArray("data").length());
    }

    /**
     * The detail page loads its fields on its own, so the name is polled. The price and bar title
     * are read only once the name shows.
     */
    @Test
    public void tapOnARowOpensThatProduct() throws Exception {
        RecyclerView list = products();
        row(list, R.id.nameProduct, "Honey").findViewById(R.id.linLay).performClick();
        MainActivity activity = (MainActivity) list.getContext();
        assertEquals(SingleProduct.class, page(activity).getClass());
        View detail = page(activity).requireView();
        idleUntil(() -> text(detail, R.id.nameProduct).equals("Honey"));
        assertEquals("₹ 180", text(detail, R.id.priceProduct));
        assertEquals("PRODUCT", activity.getSupportActionBar().getTitle());
    }
}
