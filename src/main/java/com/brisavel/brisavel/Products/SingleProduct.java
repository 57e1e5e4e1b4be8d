/*
 * Loads one product with a POST that carries the signed-in user's id, token and the product id. It
 * fills the name, the first price and the image from the "data" object of the reply. The progress
 * bar shows until the request ends, whether it succeeds, fails or its reply cannot be parsed. The
 * request uses its own queue, which is stopped once that request finishes.
 */
package com.brisavel.brisavel.Products;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brisavel.brisavel.R;
import com.brisavel.brisavel.Registration.LogIn;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one product, the id in the "product" argument: its name, first price and image.
 */
public class SingleProduct extends Fragment {

    private ProgressBar progressD;
    /**
     * product stays null when the fragment has no arguments.
     */
    private String id, usertoken, product;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_single_product, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("PRODUCT");
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast means a non-String value under "product" throws ClassCastException here.
            product = (String) bundle.get("product");
        }

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "0");
        usertoken = sharedPreferences.getString("usertoken", "0");

        final TextView nameProduct = rootView.findViewById(R.id.nameProduct);
        final TextView priceProduct = rootView.findViewById(R.id.priceProduct);
        final ImageView imageProduct = rootView.findViewById(R.id.imageProduct);
        progressD = rootView.findViewById(R.id.progressD);
        progressD.setVisibility(View.VISIBLE);

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // This queue exists only for this request, so stopping it when the request finishes ends
        // its threads.
        queue.addRequestFinishedListener(request -> queue.stop());
        StringRequest sr = new StringRequest(Request.Method.POST, "https://store.example/shop/api/singleProduct", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Keeps only the text from the first '{' through the last '}'. A reply with no
                    // brace makes substring throw, and the catch below takes that.
                    JSONObject obj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                    // When error is true, the views keep their layout defaults.
                    if (obj.getBoolean("error") == false) {
                        JSONObject data = obj.getJSONObject("data");
                        nameProduct.setText(data.getString("name"));
                        // Only price1 is shown, prefixed with the rupee sign, so "120" becomes "₹
                        // 120".
                        priceProduct.setText("₹ " + data.getString("price1"));
                        // The image field is a path relative to the shop's base address. fit waits
                        // for the ImageView to be measured, and centerInside scales the picture to
                        // fit within it without cropping.
                        Picasso.get()
                                .load("https://store.example/shop/" + data.getString("image"))
                                .centerInside()
                                .fit()
                                .into(imageProduct);
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // Runs after success, after an error flag and after a caught parse failure.
                progressD.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failure leaves the text and image views as they are in the
                // layout.
                progressD.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", id);
                params.put("usertoken", usertoken);
                params.put("product", product);
                return params;
            }
        };
        // 10 seconds per attempt, with Volley's default retry count and backoff.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

        return rootView;
    }

}
