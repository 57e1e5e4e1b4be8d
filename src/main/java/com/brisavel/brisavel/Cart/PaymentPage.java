/*
 * Shows the order's charges and places the order with the backend, either directly for wallet and
 * cash on delivery or after an online payment through PayU CheckoutPro. onCreate reads the order
 * details from the intent extras and the signed-in user from shared preferences, then rewrites
 * total to the two-decimal amount to charge. A button click routes by payment_method: wallet and
 * cod call FinalBooking at once, while online calls DoneBooking. DoneBooking opens the checkout,
 * gets each hash the checkout asks for from the backend through generateNewHash, and calls
 * FinalBooking only on payment success. The fields txnId, productName, firstName and payuResponse
 * are set along the way and read later when the request parameters are built.
 */
package com.brisavel.brisavel.Cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brisavel.brisavel.MainActivity;
import com.brisavel.brisavel.R;
import com.brisavel.brisavel.Registration.LogIn;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPage extends AppCompatActivity {

    private Button buttonAdd;
    private TextView finalAmountBasicNo, finalAmountPayNo, finalAmountDelNo, finalAmountDelNoG, finalAmountTotalNo;
    private ProgressDialog mProgress;
    /**
     * Order and user values are kept as strings exactly as they arrive from extras and
     * preferences; they are parsed to double only where an amount is computed.
     */
    private String id, usertoken,name, userEmail,email, phone, percentage;
    private String total, del, address, time, date, address_text,code,payment_method;
    ProgressBar progressD;
    /**
     * DoneBooking sets txnId, productName and firstName before the checkout opens,
     * onPaymentSuccess sets payuResponse, and hash holds the last hash returned by the backend.
     */
    private String txnId,hash = "",productName,firstName,payuResponse;
    PayUPaymentParams.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_page);

        // Every order value comes from the launching intent; when there are no extras, these
        // fields stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            total = (String) extras.get("total");
            address = (String) extras.get("address");
            time = (String) extras.get("time");
            del = (String) extras.get("del");
            date = (String) extras.get("date");
            address_text = (String) extras.get("address_text");
            code = (String) extras.get("code");
            percentage = (String) extras.get("percentage");
            payment_method = (String) extras.get("payment_method");

        }
        // A missing user entry reads as the string "0".
        SharedPreferences prefs = getSharedPreferences(LogIn.login,MODE_PRIVATE);
        id = prefs.getString("id", "0");
        usertoken = prefs.getString("usertoken", "0");
        name = prefs.getString("name", "0");
        phone = prefs.getString("phone", "0");
        userEmail = prefs.getString("email", "0");
        // This fixed merchant address, not userEmail, is what goes to the checkout and to the hash
        // request.
        email = "info@merchant.example";
        buttonAdd = findViewById(R.id.buttonAdd);
        finalAmountBasicNo = findViewById(R.id.finalAmountBasicNo);
        finalAmountPayNo = findViewById(R.id.finalAmountPayNo);
        finalAmountDelNo = findViewById(R.id.finalAmountDelNo);
        finalAmountDelNoG = findViewById(R.id.finalAmountDelNoG);
        finalAmountTotalNo = findViewById(R.id.finalAmountTotalNo);

        // The basic line shows total as it was passed in, before any discount or delivery, because
        // total is overwritten below.
        finalAmountBasicNo.setText("₹ " + total);
        mProgress = new ProgressDialog(this);
        // A non-empty code means a discount of percentage percent off the basic total. For
        // example, total 200, percentage 10 and del 30 give a discount line of 20.0, next 180.0
        // and a new total of "210.00".
        if (!code.equals(""))
        {
            finalAmountPayNo.setText("₹ " + String.valueOf((Double.valueOf(percentage) * Double.valueOf(total)) / 100));
            double next = Double.valueOf(total) - (Double.valueOf(percentage) * Double.valueOf(total)) / 100;
            finalAmountDelNo.setText("₹ " + del);
            // From here on, total is the two-decimal amount to charge. Locale.US keeps a dot as
            // the decimal separator, so Double.valueOf and the payment amount can parse it.
            total = String.format(Locale.US, "%1.2f", next + Double.valueOf(del));
            finalAmountTotalNo.setText("₹ " + total);
        }
        else
        {
            finalAmountPayNo.setText("-");
            finalAmountDelNo.setText("₹ " + del);
            // Without a code, only delivery is added: total 200 and del 30 give "230.00".
            total = String.format(Locale.US, "%1.2f", Double.valueOf(total) + Double.valueOf(del));
            finalAmountTotalNo.setText("₹ " + total);
        }
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any payment_method other than these three makes the click do nothing.
                switch (payment_method)
                {
                    case "wallet": {
                        FinalBooking();
                        break;
                    }
                    // Online orders are placed only after the checkout reports success, from
                    // onPaymentSuccess.
                    case "online": {
                        DoneBooking();
                        break;
                    }
                    case "cod": {
                        FinalBooking();
                        break;
                    }
                }
            }
        });
    }
    /**
     * Posts the order with the adjusted total and the payment details. On success it opens
     * MainActivity with page set to main; otherwise it shows the server message or a generic
     * error. The progress dialog is dismissed in each of these paths.
     */
    private void FinalBooking() {
        mProgress.setMessage("Please Wait...");
        mProgress.show();
        RequestQueue MyRequestQueue = Volley.newRequestQueue(this);
        // Each call creates a new queue, and that queue is stopped once its single request
        // finishes.
        MyRequestQueue.addRequestFinishedListener(request -> MyRequestQueue.stop());
        String url_addorder = "https://backend.example/store/api/order_payment";
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url_addorder, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parses only the text from the first opening brace to the last closing brace,
                    // so anything printed around the JSON is ignored. With no braces, substring
                    // throws StringIndexOutOfBoundsException, which is caught below.
                    JSONObject object = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                    boolean error = object.getBoolean("error");
                    String msg = object.getString("message");
                    if (!error) {
                        mProgress.dismiss();
                        Toast.makeText(PaymentPage.this, "Order placed successfully!", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(PaymentPage.this, MainActivity.class);
                        intent.putExtra("page", "main");
                        startActivity(intent);
                    } else {
                        Toast.makeText(PaymentPage.this, msg, Toast.LENGTH_SHORT).show();
                        mProgress.dismiss();
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    mProgress.dismiss();
                    Toast.makeText(PaymentPage.this, "Some error occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.dismiss();
                Toast.makeText(PaymentPage.this, "Some error occured. Please Try Again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deliver_address", address);
                params.put("deliver_address_text", address_text);
                params.put("deliver_time", time);
                params.put("order_date", date);
                params.put("deliver_charges", del);
                params.put("code", code);
                params.put("percentage", percentage);
                // total includes the 18% tax: amount is the base before tax, tax_amount 18% of it.
                params.put("amount", String.valueOf(Double.valueOf(total) / 1.18));
                params.put("total_amount", total);
                params.put("tax", "18%");
                // For example, a total of 118.00 gives an amount close to 100 and a tax_amount
                // close to 18, both written with full double precision.
                params.put("tax_amount", String.valueOf(Double.valueOf(total) * 0.18 / 1.18));
                params.put("payment_method", payment_method);
                params.put("userid", id);
                params.put("usertoken", usertoken);
                switch (payment_method)
                {
                    case "wallet":
                    {
                        // Wallet orders send the whole total as user_amount, with nothing payable
                        // and payment_status 1.
                        params.put("payble_amount", "0");
                        params.put("user_amount", total);
                        params.put("transaction_ref", "");
                        params.put("payment_status", "1");
                        params.put("bank_resp", "");
                        params.put("auth_desc", "");
                        break;
                    }
                    case "online":
                    {
                        // Sent only after PayU reports success: its transaction and response.
                        params.put("payble_amount", total);
                        params.put("user_amount", "0");
                        params.put("transaction_ref", txnId);
                        params.put("payment_status", "1");
                        params.put("bank_resp", payuResponse);
                        params.put("auth_desc", "Success");
                        break;
                    }
                    case "cod":
                    {
                        // Cash on delivery sends nothing as payable or user amount, and
                        // payment_status 0.
                        params.put("payble_amount", "0");
                        params.put("user_amount", "0");
                        params.put("transaction_ref", "");
                        params.put("payment_status", "0");
                        params.put("bank_resp", "");
                        params.put("auth_desc", "");
                      break;
                    }
                }
                return params;
            }
        };
        // Sent once: a retry after a timeout could place the same order twice.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Starts an online payment: fills the shared transaction fields, builds the checkout
     * parameters from them and opens the checkout. The checkout's callbacks then drive hashing
     * and, on success, order placement.
     */
    private void DoneBooking() {
        mProgress.setMessage("Please wait...");
        mProgress.show();
        // The transaction id is the current time in milliseconds as text, so two starts within the
        // same millisecond would get the same id.
        txnId = System.currentTimeMillis() + "";
        productName = "Order " + txnId;
        firstName = name;
        PayUCheckoutProConfig checkoutProConfig = new PayUCheckoutProConfig();
        checkoutProConfig.setMerchantName("DEMO STORE");
        checkoutProConfig.setMerchantLogo(R.drawable.app_logo);
        checkoutProConfig.setShowCbToolbar(true);
        builder = new PayUPaymentParams.Builder();
        // The amount is the adjusted two-decimal total from onCreate, the same value sent for
        // hashing and with the order.
        builder.setAmount(total)
                .setIsProduction(true)
                .setProductInfo(productName)
                .setKey("YOUR_PAYU_MERCHANT_KEY")
                .setPhone(phone)
                .setTransactionId(txnId)
                .setFirstName(firstName)
                .setEmail(email)
                .setSurl("https://payuresponse.firebaseapp.com/success")
                .setFurl("https://payuresponse.firebaseapp.com/failure");
        PayUCheckoutPro.open(
                this,
                builder.build(),
                new PayUCheckoutProListener() {
                    @Override
                    public void onPaymentSuccess(Object response) {
                        // The success payload is read as a map, and its payuResponse entry is kept
                        // for the order's bank_resp.
                        HashMap<Object, Object> success = (HashMap<Object, Object>) response;
                        payuResponse = (String) success.get("payuResponse");
                        FinalBooking();
                    }

                    @Override
                    public void onPaymentFailure(Object response) {
                    }

                    @Override
                    public void onPaymentCancel(boolean isTxnInitiated) {
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        Toast.makeText(PaymentPage.this, errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void generateHash(HashMap<String, String> valueMap, PayUHashGenerationListener hashGenerationListener) {
                        // The checkout names each hash it needs and gives the string to hash. The
                        // backend is asked only when both are non-empty; otherwise the listener is
                        // not called.
                        String hashName = valueMap.get("hashName");
                        String hashData = valueMap.get("hashString");
                        if (!TextUtils.isEmpty(hashName) && !TextUtils.isEmpty(hashData)) {
                            generateNewHash(hashName, hashData, hashGenerationListener);
                        }
                    }
                    @Override
                    public void setWebViewProperties(WebView webView, Object o) {
                    }
                });
    }
    /**
     * Posts the transaction details and the checkout's hash string to the backend. The hash it
     * returns is passed back to the checkout under hashName.
     */
    private void generateNewHash(final String hashName, final String hashData, final PayUHashGenerationListener hashGenerationListener) {
        RequestQueue MyRequestQueue = Volley.newRequestQueue(this);
        MyRequestQueue.addRequestFinishedListener(request -> MyRequestQueue.stop());
        String url_hash = "https://backend.example/store/api/hash";
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url_hash, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                    if (object.has("hash")) {
                        // hand the server-made hash back to PayU under the requested hash name
                        hash = object.getString("hash");
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put(hashName, hash);
                        hashGenerationListener.onHashGenerated(dataMap);
                    } else {
                        Toast.makeText(PaymentPage.this, "Could not generate hash", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // The progress dialog shown by DoneBooking is dismissed after the first hash
                // response, whatever that response contains.
                mProgress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("txnid", txnId);
                params.put("amount", total);
                params.put("productinfo", productName);
                params.put("name", firstName);
                params.put("mailid", email);
                params.put("hashData", hashData);
                return params;
            }
        };
        // Unlike order placement, this request uses Volley's default retry count, with a 10-second
        // timeout.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }

}
