/*
 * Shows products in a RecyclerView, each row with a pack-size spinner and either an add button or
 * a quantity picker, and keeps rows in step with a cart on the server. Binding a row reads the
 * saved id and usertoken, builds spinner labels from the item's unit code, loads the image and
 * posts a cart lookup that switches a matching row to the picker. The spinner sets the holder's
 * price_type, which the add button and picker send to addCart; a picker value of 0 posts to
 * deleteCart instead. Credentials, quantity and the dialog are adapter-wide fields that each bind
 * overwrites.
 */
package com.brisavel.brisavel.Products;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brisavel.brisavel.R;
import com.brisavel.brisavel.Registration.LogIn;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.RecyclerViewHolder> {
    private Context mCtx;

    /**
     * Copied from shared preferences on every bind and read by every request built afterwards,
     * from any row, so the values are the latest bind's rather than the row's own; "0" when no
     * login is saved. quantity holds the picker value of the latest add or change.
     */
    private String id, usertoken, quantity;
    /**
     * One dialog for the whole adapter, replaced by each bind; the add button and picker changes
     * show it, and each request callback dismisses the dialog this field holds at the moment the
     * callback runs.
     */
    private ProgressDialog mProgress;
    private List<ProductItems> homeItemsList;
    /**
     * Each is replaced whenever a row with its unit code binds, so it holds only the last such
     * row's labels; the spinner keeps its own reference to the adapter it was given.
     */
    private ArrayAdapter<String> notDealAdapter1;
    private ArrayAdapter<String> notDealAdapter2;
    private ArrayAdapter<String> notDealAdapter3;
    private ArrayAdapter<String> notDealAdapterSG;
    private ArrayAdapter<String> notDealAdapterMl;
    private ArrayAdapter<String> notDealAdapterLtr;
    private List<String> spinItem = new ArrayList<>();
    private List<String> spinItemPc = new ArrayList<>();
    private List<String> spinItemPk = new ArrayList<>();
    private List<String> spinItemGl = new ArrayList<>();
    private List<String> spinItemPl = new ArrayList<>();
    private List<String> spinItemBx = new ArrayList<>();
    private List<String> spinItemGc = new ArrayList<>();
    private ArrayAdapter<String> notDealAdapterPc;

    private String category;

    /**
     * Keeps the caller's list, not a copy; getItemCount and onBindViewHolder read it directly, so
     * changes to it must be followed by the usual RecyclerView notify calls.
     */
    public ProductAdapter(Context mCtx, List<ProductItems> homeItemsList, String category) {
        this.mCtx = mCtx;
        this.homeItemsList = homeItemsList;
        this.category = category;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.product_items, null);
        return new RecyclerViewHolder(view);
    }

    /**
     * Wires one row completely on every bind, capturing this holder and this item in each listener
     * and request; listeners set here replace those of any earlier bind of the same holder. Steps
     * run in order: credentials, spinner labels, stock label, text and image, spinner listener,
     * cart lookup, then the detail, add and picker listeners.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {
        // The item at this position; every listener and request below captures it, so their
        // callbacks act on the product the row was bound with.
        final ProductItems homeItems = homeItemsList.get(position);
        mProgress = new ProgressDialog(mCtx);
        // LogIn.login names the preferences file; a missing id or usertoken falls back to "0",
        // which is then sent to the server like any other value.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "0");
        usertoken = sharedPreferences.getString("usertoken", "0");
        // The unit code picks the label set. Four-entry sets pair positions 0 to 3 with price1 to
        // price4; for unit "1", position 2 reads "5 KG  -  ₹ " followed by price3. Codes "3" to
        // "7" list price1 only, so only position 0 exists. Any other code sets no adapter in this
        // bind.
        switch (homeItems.getUnit_name()) {
            case "10":
                String[] itemsSG = new String[]{"8 GM  -  ₹ "+homeItems.getPrice1(), "10 GM  -  ₹ "+homeItems.getPrice2(), "25 GM  -  ₹ "+homeItems.getPrice3(), "50 GM  -  ₹ "+homeItems.getPrice4()};
                notDealAdapterSG = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, itemsSG);
                notDealAdapterSG.notifyDataSetChanged();
                notDealAdapterSG.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterSG);
                break;
            case "1":
                String[] itemsKg = new String[]{"500 GM  -  ₹ "+homeItems.getPrice1(), "1 KG  -  ₹ "+homeItems.getPrice2(), "5 KG  -  ₹ "+homeItems.getPrice3(), "10 KG  -  ₹ "+homeItems.getPrice4()};
                notDealAdapter1 = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, itemsKg);
                notDealAdapter1.notifyDataSetChanged();
                notDealAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapter1);
                break;
            case "2":
                String[] itemsPc = new String[]{"1 Piece  -  ₹ "+homeItems.getPrice1(), "3 Piece  -  ₹ "+homeItems.getPrice2(), "6 Piece  -  ₹ "+homeItems.getPrice3(), "12 Piece  -  ₹ "+homeItems.getPrice4()};
                notDealAdapterPc = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, itemsPc);
                notDealAdapterPc.notifyDataSetChanged();
                notDealAdapterPc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterPc);
                break;
            case "3":
                // A new one-entry list per bind, so each row's spinner keeps its own label.
                spinItemPk = new ArrayList<>();
                spinItemPk.add("1 Packet  -  ₹ "+homeItems.getPrice1());
                ArrayAdapter<String> notDealAdapterPk = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, spinItemPk);
                notDealAdapterPk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterPk);
                break;
            case "4":
                spinItemGl = new ArrayList<>();
                spinItemGl.add("1 Bottle  -  ₹ "+homeItems.getPrice1());
                ArrayAdapter<String> notDealAdapterGl = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, spinItemGl);
                notDealAdapterGl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterGl);
                break;
            case "5":
                spinItemPl = new ArrayList<>();
                spinItemPl.add("1 Plate  -  ₹ "+homeItems.getPrice1());
                ArrayAdapter<String> notDealAdapterPl = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, spinItemPl);
                notDealAdapterPl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterPl);
                break;
            case "6":
                spinItemBx = new ArrayList<>();
                spinItemBx.add("1 Box  -  ₹ "+homeItems.getPrice1());
                ArrayAdapter<String> notDealAdapterBx = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, spinItemBx);
                notDealAdapterBx.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterBx);
                break;
            case "7":
                spinItemGc = new ArrayList<>();
                spinItemGc.add("1 Gutti  -  ₹ "+homeItems.getPrice1());
                ArrayAdapter<String> notDealAdapterGc = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, spinItemGc);
                notDealAdapterGc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterGc);
                break;
            case "8":
                String[] itemsKgLarge = new String[]{"5 KG  -  ₹ "+homeItems.getPrice1(), "10 KG  -  ₹ "+homeItems.getPrice2(), "25 KG  -  ₹ "+homeItems.getPrice3(), "50 KG  -  ₹ "+homeItems.getPrice4()};
                notDealAdapter2 = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, itemsKgLarge);
                notDealAdapter2.notifyDataSetChanged();
                notDealAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapter2);
                break;
            case "9":
                String[] itemsGm = new String[]{"50 GM  -  ₹ "+homeItems.getPrice1(), "100 GM  -  ₹ "+homeItems.getPrice2(), "200 GM  -  ₹ "+homeItems.getPrice3(), "500 GM  -  ₹ "+homeItems.getPrice4()};
                notDealAdapter3 = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, itemsGm);
                notDealAdapter3.notifyDataSetChanged();
                notDealAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapter3);
                break;
            case "11":
                String[] itemsMl = new String[]{"50 ML  -  ₹ "+homeItems.getPrice1(), "100 ML  -  ₹ "+homeItems.getPrice2(), "200 ML  -  ₹ "+homeItems.getPrice3(), "500 ML  -  ₹ "+homeItems.getPrice4()};
                notDealAdapterMl = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, itemsMl);
                notDealAdapterMl.notifyDataSetChanged();
                notDealAdapterMl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterMl);
                break;
            case "12":
                String[] itemsLtr = new String[]{"500 ML  -  ₹ "+homeItems.getPrice1(), "1 LTR -  ₹ "+homeItems.getPrice2(), "3 LTR  -  ₹ "+homeItems.getPrice3(), "5 LTR  -  ₹ "+homeItems.getPrice4()};
                notDealAdapterLtr = new ArrayAdapter<>(mCtx, android.R.layout.simple_spinner_item, itemsLtr);
                notDealAdapterLtr.notifyDataSetChanged();
                notDealAdapterLtr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinnerProduct.setAdapter(notDealAdapterLtr);
                break;
        }

        // A package_quantity of "1" shows the out-of-stock label and hides the add button; any
        // other value hides the label.
        if (homeItems.getPackage_quantity().equals("1")){
            holder.outStock.setVisibility(View.VISIBLE);
            holder.addBtn.setVisibility(View.GONE);
        }else {
            holder.outStock.setVisibility(View.GONE);
        }

        holder.nameProduct.setText(homeItems.getName());
        // Starts at price1, matching the spinner's first entry and the holder's default price_type
        // of "1".
        holder.priceProduct.setText("₹ "+homeItems.getPrice1());
        // The first load uses NetworkPolicy.OFFLINE, so it only succeeds from Picasso's cache;
        // onError repeats the load with the default policy, which may fetch over the network. Both
        // scale the image to fit inside the view while keeping its aspect ratio.
        Picasso.get()
                .load("https://store.example/shop/" + homeItems.getImage())
                .centerInside()
                .fit()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.imageProduct, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get()
                                .load("https://store.example/shop/" + homeItems.getImage())
                                .centerInside()
                                .fit()
                                .into(holder.imageProduct);
                    }
                });

        // The spinner also reports its initial selection once an adapter is set, so the row's
        // price_type is reset to "1" when the row is laid out. Positions above 3 are ignored.
        holder.spinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position n shows price n+1 and sets price_type to n+1 as a string; for example
            // position 2 shows price3 and sets "3", which the next add or picker change sends.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0){
                    holder.priceProduct.setText("₹ "+homeItems.getPrice1());
                    holder.price_type = "1";
                }else if (position == 1){
                    holder.priceProduct.setText("₹ "+homeItems.getPrice2());
                    holder.price_type = "2";
                }else if (position == 2){
                    holder.priceProduct.setText("₹ "+homeItems.getPrice3());
                    holder.price_type = "3";
                }else if (position == 3){
                    holder.priceProduct.setText("₹ "+homeItems.getPrice4());
                    holder.price_type = "4";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This lookup runs on every bind, including when a row scrolls back into view. It never
        // shows the progress dialog itself. Each queue here stops once its one request is done.
        RequestQueue requestQueue = Volley.newRequestQueue(mCtx);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        // Posts the user's credentials and gets back the whole cart; each bound row scans that
        // list for its own product id.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/shop/api/cart",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Keeps the text from the first "{" to the last "}", dropping anything
                            // printed around the object; for "x{}y" start is 1 and end is 2,
                            // giving "{}". With no "{", start is -1 and substring throws, which
                            // the catch below handles.
                            int start = response.indexOf("{");
                            int end = response.lastIndexOf("}");
                            String json = response.substring(start, end + 1);
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing "error" key throws into the catch; when the flag is true
                            // the reply is ignored and the row keeps its local state.
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Scans every cart entry; if the same product id appeared twice,
                                // the later entry's quantity and pack size would win.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject eachProductObject = jsonArray.getJSONObject(i);
                                    // Product ids are compared as strings. A match switches the
                                    // row to the picker with the server's quantity, and selects
                                    // and prices the server's price_type in the row's spinner, so
                                    // the next "+" or "-" keeps the cart's pack size.
                                    if (eachProductObject.getString("product_id").equals(homeItems.getId())){
                                        holder.addBtn.setVisibility(View.GONE);
                                        holder.numberPicker.setVisibility(View.VISIBLE);
                                        // The cart quantity arrives as a string and is parsed
                                        // before the picker shows it.
                                        holder.numberPicker.setValue(Integer.valueOf(eachProductObject.getString("quantity")));
                                        // Server price_type "1" to "4" selects positions 0 to 3;
                                        // for example "3" selects position 2. The label then uses
                                        // the server's own price fields, not the local item's.
                                        holder.spinnerProduct.setSelection(Integer.parseInt(eachProductObject.getString("price_type")) - 1);
                                        switch (eachProductObject.getString("price_type")) {
                                            case "1":
                                                holder.priceProduct.setText("₹ "+eachProductObject.getString("price1"));
                                                break;
                                            case "2":
                                                holder.priceProduct.setText("₹ "+eachProductObject.getString("price2"));
                                                break;
                                            case "3":
                                                holder.priceProduct.setText("₹ "+eachProductObject.getString("price3"));
                                                break;
                                            case "4":
                                                holder.priceProduct.setText("₹ "+eachProductObject.getString("price4"));
                                                break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        // Runs after both a parsed reply and a caught parse failure.
                        mProgress.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.dismiss();
            }
        }) {
            // StringRequest sends these as a form-encoded POST body; the lookup is keyed only by
            // user, not by product.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userid", id);
                params.put("usertoken", usertoken);
                return params;
            }
        };
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier; the other requests here use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail fragment with this item's id under the "product" key, replacing
                // whatever content_frame_second shows; adding to the back stack lets back return
                // to this list.
                Fragment singleProduct = new SingleProduct();
                Bundle data = new Bundle();
                data.putString("product", homeItems.getId());
                singleProduct.setArguments(data);
                // The row's context must be an AppCompatActivity, or this cast throws
                // ClassCastException.
                FragmentTransaction ft = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame_second, singleProduct);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row switches to the picker at 1 before any reply arrives.
                holder.addBtn.setVisibility(View.GONE);
                holder.numberPicker.setVisibility(View.VISIBLE);
                holder.numberPicker.setValue(1);
                mProgress.setMessage("Adding to cart...");
                mProgress.show();
                // The first add sends the picker's value, which was just set to 1.
                quantity = String.valueOf(holder.numberPicker.getValue());
                // JsonObjectRequest sends this object as a JSON body, unlike the form-encoded
                // lookup and delete; price_type is whatever the spinner last set, "1" if it never
                // changed.
                JSONObject object = new JSONObject();
                try {
                    object.put("userid", id);
                    object.put("usertoken", usertoken);
                    object.put("product_id", homeItems.getId());
                    object.put("quantity", quantity);
                    object.put("price_type", holder.price_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A fresh queue for each tap, stopped after its one request, as with the lookup.
                RequestQueue requestQueue = Volley.newRequestQueue(mCtx);
                requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        "https://store.example/shop/api/addCart",
                        object,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The server's "error" flag picks the toast: a fixed success
                                    // text, or the server's "message". The dialog is dismissed
                                    // after either, and after a parse failure.
                                    boolean error = response.getBoolean("error");
                                    if (!error) {
                                        Toast.makeText(mCtx, "Added to cart successfully!", Toast.LENGTH_LONG).show();
                                    } else {
                                        String message = response.getString("message");
                                        Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mProgress.dismiss();
                            }
                        },
                        new Response.ErrorListener() {
                            // A network error, or a timeout after all retries, only dismisses the
                            // dialog; no message is shown for a failed add.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mProgress.dismiss();
                            }
                        }
                );
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(jsonObjectRequest);
            }
        });

        //Add Value Change Listener
        holder.numberPicker.setValueChangedListener(new ValueChangedListener() {
            // Reads the picker rather than the value argument. A result of 0 removes the product
            // from the cart; any other value re-sends addCart with the full new quantity and
            // current price_type, so stepping from 2 to 3 sends quantity "3", not an increment of
            // 1.
            @Override
            public void valueChanged(int value, ActionEnum action) {
                quantity = String.valueOf(holder.numberPicker.getValue());
                if (quantity.equals("0")){
                    mProgress.setMessage("Deleting Item...");
                    mProgress.show();
                    RequestQueue requestQueue = Volley.newRequestQueue(mCtx);
                    requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/shop/api/deleteCart",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        int start = response.indexOf("{");
                                        int end = response.lastIndexOf("}");
                                        String json = response.substring(start, end + 1);
                                        JSONObject jsonObject = new JSONObject(json);
                                        boolean error = jsonObject.getBoolean("error");
                                        // Only a reply with error false swaps the row back to the
                                        // add button; otherwise the server's message is shown and
                                        // the picker stays visible at 0.
                                        if (!error) {
                                            mProgress.dismiss();
                                            holder.addBtn.setVisibility(View.VISIBLE);
                                            holder.numberPicker.setVisibility(View.GONE);
                                        } else {
                                            String message = jsonObject.getString("message");
                                            Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
                                            mProgress.dismiss();
                                        }
                                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                        mProgress.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        // Unlike the add requests, a failed delete shows a generic message asking
                        // the user to try again.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mProgress.dismiss();
                            Toast.makeText(mCtx, "Some error occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // The cart entry is named by user and product id only; no quantity or
                            // price_type is sent.
                            Map<String, String> params = new HashMap<>();
                            params.put("userid", id);
                            params.put("usertoken", usertoken);
                            params.put("product_id", homeItems.getId());
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(stringRequest);
                }else {
                    // The dialog is shown again for every change, and each step of a quick run of
                    // taps sends its own request on its own queue.
                    mProgress.setMessage("Adding to cart...");
                    mProgress.show();
                    // Same body as the add button's request, but carrying the picker's new
                    // quantity.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("userid", id);
                        object.put("usertoken", usertoken);
                        object.put("product_id", homeItems.getId());
                        object.put("quantity", quantity);
                        object.put("price_type", holder.price_type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestQueue requestQueue = Volley.newRequestQueue(mCtx);
                    requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            "https://store.example/shop/api/addCart",
                            object,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        boolean error = response.getBoolean("error");
                                        if (!error) {
                                            Toast.makeText(mCtx, "Added to cart successfully!", Toast.LENGTH_LONG).show();
                                        } else {
                                            String message = response.getString("message");
                                            Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mProgress.dismiss();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mProgress.dismiss();
                                }
                            }
                    );
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(jsonObjectRequest);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return homeItemsList.size();
    }

    /**
     * Each position is its own view type, so RecyclerView only hands a recycled holder back to the
     * same position; onCreateViewHolder ignores viewType and inflates the same layout for all.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Finds the row's views once when created; the listeners bound to them, and price_type, belong
     * to this row only.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView nameProduct, priceProduct, outStock;
        private ImageView imageProduct;
        private LinearLayout linLay;
        private Button addBtn;
        private NumberPicker numberPicker;
        private Spinner spinnerProduct;
        /**
         * The pack size selected in this row's spinner, sent with this row's add or update.
         * Values "1" to "4" mean price1 to price4. "1" matches spinner position 0.
         */
        private String price_type = "1";

        /**
         * Each view is looked up by id in product_items; an id not found there leaves that field
         * null.
         */
        RecyclerViewHolder(View itemView) {
            super(itemView);

            nameProduct = itemView.findViewById(R.id.nameProduct);
            priceProduct = itemView.findViewById(R.id.priceProduct);
            spinnerProduct = itemView.findViewById(R.id.spinnerProduct);
            imageProduct = itemView.findViewById(R.id.imageProduct);
            linLay = itemView.findViewById(R.id.linLay);
            numberPicker = itemView.findViewById(R.id.numberPicker);
            addBtn = itemView.findViewById(R.id.addBtn);
            outStock = itemView.findViewById(R.id.outStock);

        }
    }
}
