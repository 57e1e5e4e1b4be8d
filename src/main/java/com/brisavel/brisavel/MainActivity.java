package com.brisavel.brisavel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brisavel.brisavel.Cart.DeliveryAddress;
import com.brisavel.brisavel.Cart.OfferPage;
import com.brisavel.brisavel.Orders.SingleOrder;
import com.brisavel.brisavel.Products.ProductPage;

/**
 * The start. Shows the page named by the "page" extra in content_frame_second and hands the
 * intent's extras to it as arguments. Any other page, such as "main", shows the products.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            return;
        }

        String page = getIntent().getStringExtra("page");
        Fragment fragment;
        if ("address".equals(page)) {
            fragment = new DeliveryAddress();
        } else if ("offer".equals(page)) {
            fragment = new OfferPage();
        } else if ("order".equals(page)) {
            fragment = new SingleOrder();
        } else {
            fragment = new ProductPage();
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_second, fragment).commit();
    }
}
