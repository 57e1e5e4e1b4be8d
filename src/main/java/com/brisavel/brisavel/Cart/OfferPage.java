/*
 * Shows the offers available at checkout and lets the user pick one or skip them. The fragment
 * reads the checkout values from its arguments and the login from shared preferences. It then
 * posts the user id and token to the offer-code endpoint, parses the reply into OfferItems, and
 * drops any offer whose percentage is "0". The kept offers go to an OfferAdapter together with the
 * checkout values. The payment button skips the offers and opens PaymentMethod with an empty code
 * and percentage. Both paths fill PaymentMethod's arguments with the same keys.
 */
package com.brisavel.brisavel.Cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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

public class OfferPage extends Fragment {

    TextView offerNo;
    private ProgressBar progressD;
    /**
     * The same list instance is cleared, refilled and handed to each new adapter.
     */
    private List<OfferItems> cartItemsList = new ArrayList<>();
    OfferAdapter offerAdapter;
    private String id, usertoken;
    private String total;
    private String address;
    private String address_text;
    private String time;
    private String date;
    private String del;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_offer_page, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("OFFERS");
        }

        // When there are no arguments, the checkout fields stay null and are passed on as null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            total = (String) bundle.get("total");
            address = (String) bundle.get("address");
            time = (String) bundle.get("time");
            date = (String) bundle.get("date");
            address_text = (String) bundle.get("address_text");
            del = (String) bundle.get("del");
        }

        //get sharedpreference
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "0");
        usertoken = sharedPreferences.getString("usertoken", "0");

        final RecyclerView orderView = rootView.findViewById(R.id.orderView);
        orderView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressD = rootView.findViewById(R.id.progressD);
        // The spinner stays visible until the request either returns or fails.
        progressD.setVisibility(View.VISIBLE);

        Button paymentButton = rootView.findViewById(R.id.paymentButton);

        //request
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // A new queue is created each time the view is built, and it is stopped once its single
        // request finishes, so its dispatcher threads do not keep running.
        queue.addRequestFinishedListener(request -> queue.stop());
        StringRequest sr = new StringRequest(Request.Method.POST, "https://shop.example/api/offerCode", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first means a repeated response replaces the entries instead of adding
                // duplicates.
                cartItemsList.clear();
                orderView.removeAllViews();
                JSONObject obj = null;
                try {
                    // Only the text from the first '{' to the last '}' is parsed, so text around
                    // the JSON is ignored. A response with no '{' makes substring throw
                    // StringIndexOutOfBoundsException, which is caught like a JSONException.
                    obj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                    // If "error" is true, the list stays empty, and an empty adapter is still set
                    // below.
                    if (obj.getBoolean("error") == false) {

                        JSONArray dataArray = obj.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject dataobj = dataArray.getJSONObject(i);

                            // skip percentage = 0
                            if (!dataobj.getString("percentage").equals("0")) {

                                // The arguments follow the OfferItems constructor order: id, code,
                                // percentage, description.
                                cartItemsList.add(new OfferItems(
                                        dataobj.getString("id"),
                                        dataobj.getString("code"),
                                        dataobj.getString("percentage"),
                                        dataobj.getString("description")
                                ));

                            }
                        }
                    }

                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    // When parsing fails partway through the array, the offers added before the
                    // failure stay in the list and are still shown.
                    e.printStackTrace();
                }

                progressD.setVisibility(View.GONE);

                //creating adapter object and setting it to recyclerview
                offerAdapter = new OfferAdapter(getActivity(), cartItemsList, total, address, address_text, time, date, del);
                orderView.setAdapter(offerAdapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the spinner is hidden; no adapter is set, so the list
                // shows nothing.
                progressD.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as POST form fields; an id or token of "0" comes from the preference
                // defaults.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", id);
                params.put("usertoken", usertoken);
                return params;
            }
        };
        // Each attempt waits up to 10 seconds, using Volley's default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

        paymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Continuing without an offer sends empty strings for code and percentage, and
                // PaymentMethod treats an empty code as no discount.
                Fragment mFragment = new PaymentMethod();

                Bundle args = new Bundle();
                args.putString("total", total);
                args.putString("address", address);
                args.putString("address_text", address_text);
                args.putString("time", time);
                args.putString("date", date);
                args.putString("del", del);
                args.putString("code", "");
                args.putString("percentage", "");
                mFragment.setArguments(args);

                // Uses the same container and back-stack behaviour as the adapter's Yes path, so
                // Back returns here.
                FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame_second, mFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        return rootView;
    }

}
