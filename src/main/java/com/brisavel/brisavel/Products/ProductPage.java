/*
 * Fetches the product list for one category with a single POST and shows it in a vertical
 * RecyclerView through ProductAdapter. The POST carries the signed-in user's id and token from the
 * login preferences. The progress bar shows from view creation until the request succeeds or
 * fails. The response is cut down to its outermost braces before parsing, and rows parsed before
 * any failure are still shown. Each view creation builds its own request queue and stops it once
 * its one request finishes.
 */
package com.brisavel.brisavel.Products;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of the "category" argument (all of them when it is absent) through
 * ProductAdapter.
 */
public class ProductPage extends Fragment {

    private ProgressBar progressD;
    /**
     * Reused across responses; it is cleared at the start of each response so that rows never pile
     * up.
     */
    private List<ProductItems> productItemsList = new ArrayList<>();
    ProductAdapter productAdapter;
    private String id, usertoken;
    /**
     * Stays an empty string, never null, when no category argument is given, so the posted form
     * always carries a category field.
     */
    private String category = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_product_page, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("PRODUCTS");
        }

        Bundle bundle = getArguments();
        // getString returns null for a missing key, and both checks keep category from becoming
        // null.
        if (bundle != null && bundle.getString("category") != null) {
            category = bundle.getString("category");
        }

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        // Both default to "0" when nobody has signed in, and the request is still sent with those
        // values.
        id = sharedPreferences.getString("id", "0");
        usertoken = sharedPreferences.getString("usertoken", "0");

        final RecyclerView productView = rootView.findViewById(R.id.productView);
        productView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressD = rootView.findViewById(R.id.progressD);
        progressD.setVisibility(View.VISIBLE);

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The queue belongs to this view alone, so stopping it after its only request ends shuts
        // down its dispatcher threads.
        queue.addRequestFinishedListener(request -> queue.stop());
        StringRequest sr = new StringRequest(Request.Method.POST, "https://store.example/shop/api/products", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                productItemsList.clear();
                productView.removeAllViews();
                try {
                    // Drops any text before the first '{' and after the last '}'. If either brace
                    // is missing, an index of -1 makes substring throw
                    // StringIndexOutOfBoundsException, which the catch below takes.
                    JSONObject obj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                    // When error is true, the list stays empty and the adapter below is still set,
                    // with no rows.
                    if (obj.getBoolean("error") == false) {
                        JSONArray dataArray = obj.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataobj = dataArray.getJSONObject(i);
                            // A missing key makes getString throw and ends the loop, but rows
                            // added before that point are kept and shown.
                            productItemsList.add(new ProductItems(
                                    dataobj.getString("id"),
                                    dataobj.getString("name"),
                                    dataobj.getString("image"),
                                    dataobj.getString("price1"),
                                    dataobj.getString("price2"),
                                    dataobj.getString("price3"),
                                    dataobj.getString("price4"),
                                    dataobj.getString("package_quantity"),
                                    dataobj.getString("unit_name")
                            ));
                        }
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // Reached after a successful parse and after a caught parse failure alike.
                progressD.setVisibility(View.GONE);

                // A new adapter is built on every response, so no change notification is needed.
                productAdapter = new ProductAdapter(getActivity(), productItemsList, category);
                productView.setAdapter(productAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error no adapter is set, so the list stays without one.
                progressD.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", id);
                params.put("usertoken", usertoken);
                params.put("category", category);
                return params;
            }
        };
        // Each attempt waits 10 seconds, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

        return rootView;
    }

}
