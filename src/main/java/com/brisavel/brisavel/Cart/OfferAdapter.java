/*
 * Shows a list of offers as tappable cards and turns a confirmed tap into the next checkout step.
 * The adapter keeps the checkout values it is given (total, address, address text, time, date,
 * delivery) and reads the caller's offer list by position on each bind. When the user taps a card
 * and answers Yes in the dialog, it passes those values, with the offer's id and percentage, to a
 * PaymentMethod fragment that replaces the content_frame_second container.
 */
package com.brisavel.brisavel.Cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavel.brisavel.R;
import com.brisavel.brisavel.Registration.LogIn;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.RecyclerViewHolder> {

    private Context mCtx;
    private List<OfferItems> carItemsList;
    private String id;
    private String usertoken;
    private ProgressDialog mProgress;
    private String total;
    private String address;
    private String address_text;
    private String time;
    private String date;
    private String del;

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it show up in
     * the next bind or item count.
     */
    public OfferAdapter(Context mCtx, List<OfferItems> carItemsList, String total, String address,
                       String address_text, String time, String date, String del) {
        this.mCtx = mCtx;
        this.carItemsList = carItemsList;
        this.total = total;
        this.address = address;
        this.address_text = address_text;
        this.time = time;
        this.date = date;
        this.del = del;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates offer_items with no parent, so the row is not attached here; RecyclerView
        // attaches it when it places the holder.
        View v = LayoutInflater.from(mCtx).inflate(R.layout.offer_items, null);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        //getting particular offer
        final OfferItems carItems = carItemsList.get(position);

        //get sharedpreference
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        // Login values are read again from the LogIn preferences on every bind, and fall back to
        // "0" when nothing is stored.
        id = sharedPreferences.getString("id", "0");
        usertoken = sharedPreferences.getString("usertoken", "0");
        mProgress = new ProgressDialog(mCtx);

        holder.cartName.setText(carItems.getCode());
        // The percentage string is shown as given, with no number parsing, so "15" becomes "15%
        // off".
        holder.cartPrice.setText(carItems.getPerc() + "% off");
        holder.cartAdd.setText(carItems.getDesc());

        holder.cv_personalInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                // setCancelable(false) keeps Back and outside taps from closing the dialog, so
                // only Yes or No closes it.
                builder.setMessage("Are you sure you want to apply this offer?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // open the payment method screen with the chosen offer

                                Fragment mFragment = new PaymentMethod();

                                // These keys must match the ones PaymentMethod reads from its
                                // arguments; the offer's id, not its display code, goes under
                                // "code".
                                Bundle args = new Bundle();
                                args.putString("total", total);
                                args.putString("address", address);
                                args.putString("address_text", address_text);
                                args.putString("time", time);
                                args.putString("date", date);
                                args.putString("del", del);
                                args.putString("code", carItems.getId());
                                args.putString("percentage", carItems.getPerc());
                                mFragment.setArguments(args);

                                // The cast needs the clicked view's context to be an
                                // AppCompatActivity; this works because rows are inflated from
                                // mCtx, which OfferPage passes as its activity.
                                FragmentTransaction transaction = ((AppCompatActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.content_frame_second, mFragment);
                                // Adding the change to the back stack lets Back return to the
                                // offer list.
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });
                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so it reflects whatever the list holds when
        // RecyclerView asks.
        return carItemsList.size();
    }

    /**
     * Caches one row's three text views and its clickable card, so binding doesn't repeat the view
     * lookups.
     */
    class RecyclerViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        private TextView cartName, cartPrice, cartAdd;
        private CardView cv_personalInfo;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            cartName = itemView.findViewById(R.id.cartName);
            cartPrice = itemView.findViewById(R.id.cartPrice);
            cartAdd = itemView.findViewById(R.id.cartAdd);
            cv_personalInfo = itemView.findViewById(R.id.cv_personalInfo);

        }
    }

}
