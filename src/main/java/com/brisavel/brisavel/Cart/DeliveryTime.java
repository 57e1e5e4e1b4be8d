/*
 * Lets the user pick a delivery date and time slot, then moves on to payment. On creation it shows
 * today's date, reads the order values passed from the address step, and POSTs the stored user id
 * and token to the timeSlot endpoint to fill the slot spinner. Tapping the date opens a picker
 * that blocks days before the fragment's creation day. Each pick updates both the shown text and
 * `dateVal`. The button requires a selected slot and replaces the content frame with
 * `PaymentMethod`. It forwards the earlier values together with the date, the slot and two empty
 * discount fields.
 */
package com.brisavel.brisavel.Cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DeliveryTime extends Fragment {

    /**
     * Display-only pattern, giving the weekday, a two-digit day, the short month name and the
     * year. `dateVal` uses "dd/MM/yyyy" instead.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E - dd MMM, yyyy");
    /**
     * Despite the name, this spinner holds time-slot names loaded from the server.
     */
    private Spinner addressLocation;
    private LinearLayout deliverTimeLay;
    private ProgressBar progressD;
    /**
     * `total`, `address`, `address_text` and `del` are copied from the arguments unchanged;
     * `dateVal` and `time` are set here.
     */
    private String id,usertoken,dateVal,time,total,address,address_text,del;
    private ProgressDialog mProgress;
    private List<String> slotList = new ArrayList<>();
    /**
     * Captured when the fragment is instantiated. It seeds the picker's initial date and its
     * minimum date.
     */
    Calendar calendar = Calendar.getInstance();


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_delivery_time, container, false);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("DELIVERY TIME");
        }

        Button timeButton = view.findViewById(R.id.timeButton);
        deliverTimeLay = view.findViewById(R.id.deliverTimeLay);
        addressLocation = view.findViewById(R.id.addressLocation);

        // Missing keys fall back to "0", and those values are sent as-is.
        SharedPreferences pref = getActivity().getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        id = pref.getString("id", "0");
        usertoken = pref.getString("usertoken", "0");

        TextView profiledate = view.findViewById(R.id.profiledate);

        progressD = view.findViewById(R.id.progressD);
        progressD.setVisibility(View.VISIBLE);

        mProgress = new ProgressDialog(getActivity());

        // Any key the previous step did not supply stays null and is forwarded to payment as null.
        Bundle bundle = this.getArguments();
        if(bundle != null){
            total = (String) bundle.get("total");
            address = (String) bundle.get("address");
            address_text = (String) bundle.get("address_text");
            del = (String) bundle.get("del");
        }

        SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy");
        String dateString = simpleDateFormat.format(new Date());
        // Defaults to today, so the date is set even when the user never opens the picker.
        dateVal = formatter1.format(new Date());
        profiledate.setText(dateString);

        //Setting Spinner Adapter
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Stops this fragment's private queue after its one request completes.
        queue.addRequestFinishedListener(request -> queue.stop());
        StringRequest sr = new StringRequest(Request.Method.POST, "https://shop.example/brisavel/api/timeSlot"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                slotList.clear();
                try {
                    // Trims any text outside the outermost braces. A response without both braces
                    // throws `StringIndexOutOfBoundsException`, which the catch handles.
                    int start = response.indexOf("{");
                    int end = response.lastIndexOf("}") + 1;
                    String jsonStr = response.substring(start, end);
                    JSONObject obj = new JSONObject(jsonStr);
                    // An `error` flag of true leaves the spinner without an adapter, so the button
                    // refuses to advance.
                    if (obj.getBoolean("error") == false) {
                        JSONArray dataArray = obj.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataobj = dataArray.getJSONObject(i);
                            // Only the slot name is stored, and the button forwards that same text
                            // as "time".
                            slotList.add(dataobj.getString("name"));
                        }

                        ArrayAdapter<String> slotAdapter = new ArrayAdapter<String>(addressLocation.getContext(), android.R.layout.simple_spinner_dropdown_item, slotList);
                        addressLocation.setAdapter(slotAdapter);
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    // A parse failure is only logged: no toast appears, and the bar is hidden just
                    // below.
                    e.printStackTrace();
                }

                progressD.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the spinner stays empty and nothing is shown to the user.
                progressD.setVisibility(View.GONE);
            }
        }
        ) {
            // Volley sends this map as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", id);
                params.put("usertoken", usertoken);

                return params;
            }
        };
        // Sets a 10-second initial timeout with Volley's default retries and backoff.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

        profiledate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on the fragment's creation date, not on the last date
                // the user picked.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                        // `monthOfYear` is zero-based, so 0 becomes "1". Day 5 of month index 1
                        // builds "5/2/" followed by the year.
                        String dateString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        try {
                            // Parsing and re-formatting pads the fields, so "5/2/…" becomes
                            // "05/02/…" in `dateVal`.
                            Date date = formatter.parse(dateString);
                            String mainDate = simpleDateFormat.format(date);
                            dateVal = formatter.format(date);
                            profiledate.setText(mainDate);

                        } catch (ParseException e) {
                            // If parsing fails, `dateVal` and the shown text keep their previous
                            // values.
                            e.printStackTrace();
                        }

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                Calendar minDate = Calendar.getInstance();
                // Going one second before the creation instant keeps the creation day itself
                // selectable while blocking every earlier day.
                minDate.setTimeInMillis(calendar.getTimeInMillis() - 1000);

                datePickerDialog.setMinDate(minDate);
                // The picker is shown through the activity's framework `FragmentManager`, not the
                // support manager used for the page transactions.
                datePickerDialog.show(getActivity().getFragmentManager(), "D");

            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The slot is forwarded exactly as the spinner shows it. With no slot loaded there
                // is nothing to hand on, so the form stays.
                if (addressLocation.getSelectedItem() == null) {
                    Toast.makeText(view.getContext(), "Please select a time slot!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The slot is read when the button is clicked, so the latest spinner choice is the
                // one forwarded.
                time = addressLocation.getSelectedItem().toString();

                Fragment fragment = new PaymentMethod();
                Bundle bundle = new Bundle();
                bundle.putString("total", total);
                bundle.putString("address", address);
                bundle.putString("address_text", address_text);
                // Always in "dd/MM/yyyy" form, taken either from today's default or from the last
                // successful pick.
                bundle.putString("date", dateVal);
                bundle.putString("time", time);
                bundle.putString("del", del);
                // "code" and "percentage" are always sent as empty strings from this step.
                bundle.putString("code", "");
                bundle.putString("percentage", "");
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame_second, fragment);
                // Adding to the back stack lets Back return to this time selection.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return view;
    }

}
