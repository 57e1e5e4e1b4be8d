/*
 * Starts MainActivity with no page extra and checks that it falls back to the product list, titled
 * PRODUCTS, with all six products loaded.
 */
package com.brisavel.brisavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavel.brisavel.Products.ProductPage;

import org.junit.Test;

public class MainActivityTest extends ShopTestBase {

    @Test
    public void startShowsTheProductsOfTheShop() throws Exception {
        // A null page matches no name, so ProductPage is shown.
        MainActivity activity = start(null);
        assertEquals(ProductPage.class, page(activity).getClass());
        assertEquals("PRODUCTS", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.productView);
        // Waits until all six product rows are laid out.
        idleUntil(() -> list.getChildCount() == 6);
        assertNotNull(row(list, R.id.nameProduct, "Rice"));
        assertNotNull(row(list, R.id.nameProduct, "Saffron"));
    }
}
