/*
 * Is the last screen before payment: it chooses the payment method and, for the wallet, checks the
 * balance first. It reads the checkout and offer values from its arguments and the login from
 * preferences. The radio group updates the payment field, which starts as "online". On the button
 * press, "wallet" triggers a request for the wallet amount, and the flow continues only if that
 * amount covers the discounted total plus delivery. Any other method continues straight away.
 * payment() then starts PaymentPage with every value and the chosen method.
 */
package com.brisavel.brisavel.Cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod extends Fragment {

    private String total;
    private String address;
    private String time;
    private String date;
    private String del;
    private String address_text;
    private ProgressDialog mProgress;
    private String code, percentage;
    private String id, usertoken;

    /**
     * The default holds if the user never changes the radio selection.
     */
    private String payment = "online";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.activity_payment_method, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("PAYMENT METHOD");
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            total = (String) bundle.get("total");
            address = (String) bundle.get("address");
            time = (String) bundle.get("time");
            date = (String) bundle.get("date");
            del = (String) bundle.get("del");
            address_text = (String) bundle.get("address_text");
            code = (String) bundle.get("code");
            percentage = (String) bundle.get("percentage");
        }

        //get sharedpreference
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "0");
        usertoken = sharedPreferences.getString("usertoken", "0");
        mProgress = new ProgressDialog(getActivity());

        Button paymentButton = rootView.findViewById(R.id.paymentButton);

        RadioGroup radioGroup = rootView.findViewById(R.id.timeRadio);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id to the method string that PaymentPage receives; an id not
                // listed here leaves the previous value unchanged.
                if (checkedId == R.id.radioWallet) {
                    payment = "wallet";
                } else if (checkedId == R.id.radioDebit) {
                    payment = "online";
                } else if (checkedId == R.id.radioCard) {
                    payment = "cod";
                }
            }
        });

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This dialog is dismissed here when the wallet check fails or the balance is too
                // low; otherwise it stays up while PaymentPage opens.
                mProgress.setMessage("Placing Order...");
                mProgress.show();

                    // wallet selected
                    if (payment.equals("wallet")) {

                        // check amount in wallet
                        RequestQueue queue = Volley.newRequestQueue(getActivity());
                        // Like the offer request, this queue serves one request and is stopped
                        // once that request finishes.
                        queue.addRequestFinishedListener(request -> queue.stop());
                        StringRequest sr = new StringRequest(Request.Method.POST, "https://shop.example/api/userWalletAmount", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {

                                    // Only the text from the first '{' to the last '}' is parsed;
                                    // a reply with no '{' throws StringIndexOutOfBoundsException,
                                    // which is caught below.
                                    JSONObject obj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                                    // if error false
                                    if (!obj.getBoolean("error")) {

                                        // The balance may have paise, e.g. "150.50". It must cover
                                        // what PaymentPage charges: the total less the offer, plus
                                        // delivery. Equal amounts pass.
                                        Double amount = Double.valueOf(obj.getJSONObject("data").getString("total_amount"));
                                        // Worked example: total "500", delivery "40" and offer
                                        // "10" give 500 + 40 − 50 = 490, and a balance of 490
                                        // passes; with an empty code the charge is 540. The
                                        // percentage applies to the total only, not to delivery.
                                        double charged = Double.valueOf(total) + Double.valueOf(del)
                                                - (code.equals("") ? 0 : Double.valueOf(percentage) * Double.valueOf(total) / 100);

                                        // if wallet amount covers the total amount
                                        if (amount >= charged) {

                                            // payment
                                            payment();

                                        }
                                        else {

                                            // When the balance is too low, the user stays on this
                                            // screen with the current selection so they can pick
                                            // another method.
                                            Toast.makeText(getActivity(), "Insufficient amount in wallet!", Toast.LENGTH_SHORT).show();
                                            mProgress.dismiss();

                                        }

                                    } else {
                                        // The server's own message is shown when it reports an
                                        // error.
                                        String message = obj.getString("message");
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        mProgress.dismiss();
                                    }

                                } catch (JSONException | StringIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    // A reply that can't be parsed closes the spinner without
                                    // telling the user.
                                    mProgress.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures and timeouts after all retries end up here.
                                Toast.makeText(getActivity(), "Some error occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                                mProgress.dismiss();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {

                                // These are the same POST form fields as the offer request.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("userid", id);
                                params.put("usertoken", usertoken);
                                return params;
                            }
                        };
                        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(sr);

                    } else {

                        // Non-wallet methods skip the balance check, so the progress dialog stays
                        // visible while PaymentPage opens.
                        payment();

                    }

                }

        });
        return rootView;
    }


    /**
     * Packs the checkout values under the keys this fragment received, adds the chosen method as
     * "payment_method", and starts PaymentPage as a new activity.
     */
    private void payment() {

        Intent toPayment = new Intent(getActivity(), PaymentPage.class);
        toPayment.putExtra("total", total);
        toPayment.putExtra("address", address);
        toPayment.putExtra("address_text", address_text);
        toPayment.putExtra("time", time);
        toPayment.putExtra("code", code);
        toPayment.putExtra("date", date);
        toPayment.putExtra("del", del);
        toPayment.putExtra("percentage", percentage);
        toPayment.putExtra("payment_method", payment);
        // This fragment is not removed, so returning from PaymentPage comes back to this screen.
        startActivity(toPayment);

    }
}
