/*
 * Shows the products of one order as a scrolling list. onCreateView reads the order id from the
 * fragment arguments and the user id and token from the login preferences. It then posts all three
 * to the order-products endpoint through a Volley queue made for this one request. The success
 * callback turns each entry of the JSON "data" array into a SubscribeItems, hides the progress bar
 * and hands the list to a SingleOrderAdapter. The error callback only hides the progress bar.
 */
package com.brisavel.brisavel.Orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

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
 * The product list lives in this fragment, and the adapter it builds receives that same list
 * object rather than a copy.
 */
public class SingleOrder extends Fragment {
    private ProgressBar progressD;

    /**
     * These three are set in onCreateView before the request is queued, because getParams reads
     * them only later, when Volley builds the request body.
     */
    private String id;
    private String usertoken;
    private String orderid;
        SingleOrderAdapter subscribeAdapter;

        /**
         * The list is refilled on each response. The adapter keeps a reference to it, so whatever
         * is in it when the adapter is set is what the rows show.
         */
        private List<SubscribeItems> subscribeItemsList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.activity_single_order, container, false);
        // The cast assumes the host activity is an AppCompatActivity; any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("ORDER");
        }
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // If the fragment has no arguments, orderid stays null, and that value is what
            // getParams puts under order_payment_id.
            orderid = (String) bundle.get("orderid");
        }

        SharedPreferences prefs = this.getActivity().getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        // Both values fall back to "0" when the login preferences hold nothing under these keys.
        id = prefs.getString("id", "0");
        usertoken = prefs.getString("usertoken", "0");

        progressD = view.findViewById(R.id.progressD);
        // The bar stays visible until either callback runs, and both callbacks hide it.
        progressD.setVisibility(View.VISIBLE);
        final RecyclerView subscribeView = view.findViewById(R.id.singleOrderView);
        subscribeView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // Each view creation builds its own queue, so stopping it once its single request finishes
        // ends that queue's dispatcher threads instead of leaving them running.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/store/api/orderProducts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Clearing first keeps a repeated delivery from appending the same
                        // products a second time.
                        subscribeItemsList.clear();
                        subscribeView.removeAllViews();

                        // Keeps only the span from the first "{" to the last "}", so text around
                        // the JSON body does not break parsing. For example, "abc{...}xyz" becomes
                        // "{...}". A body with no braces fails like malformed JSON.
                        try {
                            response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            //converting the string to a json object
                            JSONObject obj = new JSONObject(response);
                            // When "error" is true, the list stays empty and no message is shown.
                            // A body without an "error" key throws JSONException and goes to the
                            // catch.
                            if(!obj.getBoolean("error")){
                                JSONArray array = obj.getJSONArray("data");

                                //traversing through all the object
                                for (int i = 0; i < array.length(); i++) {

                                    //getting product object from json array
                                    JSONObject product = array.getJSONObject(i);

                                    //adding the product to product list
                                    subscribeItemsList.add(new SubscribeItems(
                                            product.getString("delivery_type"),product.getString("name"),product.getString("price"),product.getString("quantity"),
                                            product.getString("image"),product.getString("product_id"),product.getString("start_date"),product.getString("unit_name"),
                                            product.getString("price_type")
                                    ));
                                }

                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            // If an item fails to parse, the items before it are kept and the rest
                            // are dropped, and the user is told.
                            e.printStackTrace();
                            Toast.makeText(subscribeView.getContext(), "Some error occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                        //creating adapter object and setting it to recyclerview
                        progressD.setVisibility(View.GONE);
                        // This line is reached after success and after a parse failure alike. The
                        // adapter is therefore always set, holding whatever items were added
                        // before any exception.
                        subscribeAdapter = new SingleOrderAdapter(getActivity(), subscribeItemsList);
                        subscribeView.setAdapter(subscribeAdapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a Volley error, no adapter is set and no message is shown, so the
                        // list area stays blank.
                        progressD.setVisibility(View.GONE);

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these pairs as a form-encoded POST body.
                Map<String, String> map = new HashMap<>();
                map.put("userid", id);
                map.put("usertoken", usertoken);
                map.put("order_payment_id", orderid);

                return map;
            }
        };
        // Each attempt waits up to 10000 ms, and Volley's default retry count and backoff
        // multiplier apply on top of that.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
        return view;
    }
}
