/*
 * Collects a delivery address and passes it on to the delivery-time step. On creation it reads
 * `total` and `del` from the fragment arguments and loads the user id and token from the login
 * preferences. It POSTs the id and token to the deliverAddress endpoint, and the response fills
 * the location spinner while a progress bar is shown. The button requires a selected location. It
 * joins the text fields into one address string and replaces the content frame with
 * `DeliveryTime`, passing `total`, `del`, the location id and that text. The button cannot advance
 * until the request has filled the spinner.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
public class DeliveryAddress extends Fragment {


    /**
     * Gets its adapter only from a successful deliverAddress response; until then it has no
     * selected item.
     */
    private Spinner addressLocation;
    private EditText addressFlat,addressFloor,profileLandmark,profileSociety,profileStreet,profileCity;
    /**
     * `id` and `usertoken` come from preferences; `total` and `del` come from the arguments and
     * stay null when no arguments were given.
     */
    private String id,usertoken,dateVal,total,del;
    private ProgressDialog mProgress;
    /**
     * Backs the spinner adapter; each response clears it before refilling.
     */
    private List<String> locationList = new ArrayList<>();
    private ProgressBar progressD;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_delivery_address, container, false);

        // The cast requires the host to be an `AppCompatActivity`; any other host throws
        // `ClassCastException`.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("DELIVERY ADDRESS");
        }

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            total = (String) bundle.get("total");
            del = (String) bundle.get("del");
        }

        addressLocation = view.findViewById(R.id.addressLocation);
        addressFlat = view.findViewById(R.id.addressFlat);
        profileStreet = view.findViewById(R.id.profileStreet);
        profileCity = view.findViewById(R.id.profileCity);
        addressFloor = view.findViewById(R.id.addressFloor);
        profileLandmark = view.findViewById(R.id.profileLandmark);
        profileSociety = view.findViewById(R.id.profileSociety);

        // Each value falls back to "0" when the key is absent, and that "0" is then sent as-is in
        // the request.
        SharedPreferences pref = getActivity().getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        id = pref.getString("id", "0");
        usertoken = pref.getString("usertoken", "0");

        progressD = view.findViewById(R.id.progressD);
        progressD.setVisibility(View.VISIBLE);

        Button deliveryButton = view.findViewById(R.id.deliveryButton);
        mProgress = new ProgressDialog(getActivity());

        SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy");
        dateVal = formatter2.format(new Date());

        //Setting Spinner Adapter
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Each view creation builds its own queue, and this stops it once its single request
        // finishes so the queue's threads do not stay alive.
        queue.addRequestFinishedListener(request -> queue.stop());
        StringRequest sr = new StringRequest(Request.Method.POST, "https://shop.example/brisavel/api/deliverAddress"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                locationList.clear();
                try {
                    // Keeps only the text from the first "{" through the last "}", so stray text
                    // around the JSON is dropped. If either brace is missing, `substring` gets a
                    // negative start or a start past the end and throws
                    // `StringIndexOutOfBoundsException`, which the catch below handles.
                    int start = response.indexOf("{");
                    int end = response.lastIndexOf("}") + 1;
                    String jsonStr = response.substring(start, end);
                    JSONObject obj = new JSONObject(jsonStr);
                    // When the server sets `error` to true, no adapter is set, so the spinner
                    // stays empty and the button shows its toast.
                    if (obj.getBoolean("error") == false) {
                        JSONArray dataArray = obj.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataobj = dataArray.getJSONObject(i);
                            // An entry with id "3" and name "Downtown" becomes "3.  Downtown",
                            // which the button later splits back to "3".
                            locationList.add(dataobj.getString("id") + ".  " + dataobj.getString("name"));
                        }

                        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(addressLocation.getContext(), android.R.layout.simple_spinner_dropdown_item, locationList);
                        addressLocation.setAdapter(locationAdapter);
                    }
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    // The spinner's context is used because this runs asynchronously, after
                    // `onCreateView` has returned.
                    Toast.makeText(addressLocation.getContext(), "Some error occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                }

                // Reached after success and after a parse failure alike, so the progress bar is
                // hidden either way.
                progressD.setVisibility(View.GONE);
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the bar is hidden, no message appears, and the
                // spinner stays empty.
                progressD.setVisibility(View.GONE);

            }
        }
        ) {
            // Volley calls this when it builds the request, and it sends the map as the
            // form-encoded POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", id);
                params.put("usertoken", usertoken);

                return params;
            }
        };
        // Sets a 10-second initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no location loaded there is nothing to hand on, so the form stays.
                if (addressLocation.getSelectedItem() == null) {
                    Toast.makeText(view.getContext(), "Please select a location!", Toast.LENGTH_SHORT).show();
                    return;
                }

                //Showing Progress dialog
                mProgress.setMessage("Please Wait...");
                mProgress.show();

                // "3.  Downtown" splits into "3" and "Downtown"; only element 0 is used.
                String[] addressList = addressLocation.getSelectedItem().toString().split(".  ");
                // Empty fields still keep their labels. Flat "12B", floor "3", street "T1",
                // society "Green", city "45" and landmark "Near park" give "12B, Floor - 3, Tower
                // - T1, Society - Green, Sector - 45, Near park".
                String address = addressFlat.getText().toString()+", Floor - "+addressFloor.getText().toString()
                        +", Tower - "+ profileStreet.getText().toString()+", Society - "
                        + profileSociety.getText().toString()+", Sector - "+profileCity.getText().toString()+", "+ profileLandmark.getText().toString();

                mProgress.dismiss();
                Fragment fragment = new DeliveryTime();
                Bundle bundle = new Bundle();
                bundle.putString("total", total);
                // Under the key "address" the next step receives the location id, not the text;
                // the text goes under "address_text".
                bundle.putString("address", addressList[0]);
                bundle.putString("address_text", address);
                bundle.putString("del", del);
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame_second, fragment);
                // Adding the transaction to the back stack lets Back return to this form.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return view;

    }

}
