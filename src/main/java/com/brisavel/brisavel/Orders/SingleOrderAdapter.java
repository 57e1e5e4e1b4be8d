/*
 * Binds each SubscribeItems of an order to a row of the subscribe_items layout. Each row's title
 * is the product name, followed on a second line by a pack label. That label is chosen from the
 * delivery type and, for sized types, from the size code returned by getDays(). The price line
 * adds a rupee sign and the quantity. The product image is first taken from Picasso's cache alone
 * and, when that fails, fetched over the network.
 */
package com.brisavel.brisavel.Orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavel.brisavel.R;
import com.brisavel.brisavel.Registration.LogIn;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SingleOrderAdapter extends RecyclerView.Adapter<SingleOrderAdapter.RecyclerViewHolder> {
    private Context mCtx;
    /**
     * Held by reference, so getItemCount and each bind see the caller's list as it is at that
     * moment.
     */
    private List<SubscribeItems> carItemsList;
    private ProgressDialog mProgress;

    private String id;
    private String usertoken;

    public SingleOrderAdapter(Context mCtx, List<SubscribeItems> subscribeItems) {
        this.mCtx = mCtx;
        this.carItemsList = subscribeItems;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.subscribe_items, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // position is an index into the list and must be below getItemCount().
        final SubscribeItems carItems = carItemsList.get(position);

        SharedPreferences prefs = mCtx.getSharedPreferences(LogIn.login, Context.MODE_PRIVATE);
        id = prefs.getString("id", "0");
        usertoken = prefs.getString("usertoken", "0");
        mProgress = new ProgressDialog(mCtx);

        // The delivery type picks the unit label. Fixed-pack types always read "1 <unit>". Any
        // type or size code not listed shows the name alone.
        holder.cartName.setText(carItems.getName());
        // A String switch matches with equals, so case and spacing must be exact: "kg" or "Gram "
        // fall through, leaving the plain name set above. getDeliveries() must not be null,
        // because switching on a null String throws NullPointerException.
        switch (carItems.getDeliveries()){
            case "Gutti":
                holder.cartName.setText(carItems.getName() + "\n" + "1 Gutti");
                break;
            case "Packet":
                holder.cartName.setText(carItems.getName() + "\n" + "1 Packet");
                break;
            case "Box":
                holder.cartName.setText(carItems.getName() + "\n" + "1 Box");
                break;
            case "Plate":
                holder.cartName.setText(carItems.getName() + "\n" + "1 Plate");
                break;
            case "Bottle":
                holder.cartName.setText(carItems.getName() + "\n" + "1 Bottle");
                break;
            case "Piece":
                // For sized types, getDays() carries a size code from "1" to "4" that picks the
                // pack size. For example, Piece with "3" shows "6 Piece".
                switch (carItems.getDays()){
                    case "1":
                        holder.cartName.setText(carItems.getName() + "\n" + "1 Piece");
                        break;
                    case "2":
                        holder.cartName.setText(carItems.getName() + "\n" + "3 Piece");
                        break;
                    case "3":
                        holder.cartName.setText(carItems.getName() + "\n" + "6 Piece");
                        break;
                    case "4":
                        holder.cartName.setText(carItems.getName() + "\n" + "12 Piece");
                        break;
                }
                break;
            // Ltr codes map to 500 ML, 1 LTR, 3 LTR and 5 LTR, so "1" shows "500 ML" rather than a
            // litre amount.
            case "Ltr":
                switch (carItems.getDays()){
                    case "1":
                        holder.cartName.setText(carItems.getName() + "\n" + "500 ML");
                        break;
                    case "2":
                        holder.cartName.setText(carItems.getName() + "\n" + "1 LTR");
                        break;
                    case "3":
                        holder.cartName.setText(carItems.getName() + "\n" + "3 LTR");
                        break;
                    case "4":
                        holder.cartName.setText(carItems.getName() + "\n" + "5 LTR");
                        break;
                }
                break;
            // ML codes map to 50, 100, 200 and 500 ML; for example, code "4" shows "500 ML", the
            // same label that Ltr gives for code "1".
            case "ML":
                switch (carItems.getDays()){
                    case "1":
                        holder.cartName.setText(carItems.getName() + "\n" + "50 ML");
                        break;
                    case "2":
                        holder.cartName.setText(carItems.getName() + "\n" + "100 ML");
                        break;
                    case "3":
                        holder.cartName.setText(carItems.getName() + "\n" + "200 ML");
                        break;
                    case "4":
                        holder.cartName.setText(carItems.getName() + "\n" + "500 ML");
                        break;
                }
                break;
            // Gram codes map to 50, 100, 200 and 500 GM; for example, code "2" shows "100 GM".
            case "Gram":
                switch (carItems.getDays()){
                    case "1":
                        holder.cartName.setText(carItems.getName() + "\n" + "50 GM");
                        break;
                    case "2":
                        holder.cartName.setText(carItems.getName() + "\n" + "100 GM");
                        break;
                    case "3":
                        holder.cartName.setText(carItems.getName() + "\n" + "200 GM");
                        break;
                    case "4":
                        holder.cartName.setText(carItems.getName() + "\n" + "500 GM");
                        break;
                }
                break;
            // Small Gram uses a finer scale of 8, 10, 25 and 50 GM, so its code "4" matches Gram's
            // code "1".
            case "Small Gram":
                switch (carItems.getDays()){
                    case "1":
                        holder.cartName.setText(carItems.getName() + "\n" + "8 GM");
                        break;
                    case "2":
                        holder.cartName.setText(carItems.getName() + "\n" + "10 GM");
                        break;
                    case "3":
                        holder.cartName.setText(carItems.getName() + "\n" + "25 GM");
                        break;
                    case "4":
                        holder.cartName.setText(carItems.getName() + "\n" + "50 GM");
                        break;
                }
                break;
            // Kg Large codes map to 5, 10, 25 and 50 KG; for example, code "1" shows "5 KG".
            case "Kg Large":
                switch (carItems.getDays()){
                    case "1":
                        holder.cartName.setText(carItems.getName() + "\n" + "5 KG");
                        break;
                    case "2":
                        holder.cartName.setText(carItems.getName() + "\n" + "10 KG");
                        break;
                    case "3":
                        holder.cartName.setText(carItems.getName() + "\n" + "25 KG");
                        break;
                    case "4":
                        holder.cartName.setText(carItems.getName() + "\n" + "50 KG");
                        break;
                }
                break;
            // Kg code "1" shows "500 GM" and code "3" shows "5 KG". The same "5 KG" text can
            // therefore come from Kg with "3" or from Kg Large with "1".
            case "Kg":
                switch (carItems.getDays()){
                    case "1":
                        holder.cartName.setText(carItems.getName() + "\n" + "500 GM");
                        break;
                    case "2":
                        holder.cartName.setText(carItems.getName() + "\n" + "1 KG");
                        break;
                    case "3":
                        holder.cartName.setText(carItems.getName() + "\n" + "5 KG");
                        break;
                    case "4":
                        holder.cartName.setText(carItems.getName() + "\n" + "10 KG");
                        break;
                }
                break;
        }
        // The price shows as the server sends it; for example, "120" shows as "₹ 120" and
        // "38.5" as "₹ 38.5".
        holder.cartPrice.setText("₹ "+carItems.getPrice() + "\n"+"(Qty: "+carItems.getQuantity()+")");

        // The image path from the server is appended to the store base URL. centerInside with
        // resize keeps the aspect ratio within a 500 by 500 box. The OFFLINE policy makes this
        // first attempt use only Picasso's cache, with no network request.
        Picasso.get()
                .load("https://shop.example/store/"+carItems.getImage())
                .centerInside()
                .resize(500, 500)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.cartImage, new Callback() {
                    // A cache hit needs no further work.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // On a cache miss or decode error, the same image is loaded again without
                        // the offline policy, so Picasso may fetch it over the network.
                        Picasso.get()
                                .load("https://shop.example/store/"+carItems.getImage())
                                .centerInside()
                                .resize(500, 500)
                                .into(holder.cartImage);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // The count tracks the shared list directly, so it changes whenever the fragment's list
        // changes.
        return carItemsList.size();
    }

    /**
     * The views are looked up once per inflated row and reused on every rebind, so binding does
     * not search the layout again.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView cartName, cartPrice, cartAdd, cartDelete, cartSave;
        private ImageView cartImage;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            cartName = itemView.findViewById(R.id.cartName);
            cartPrice = itemView.findViewById(R.id.cartPrice);
            cartImage = itemView.findViewById(R.id.cartImage);
            cartAdd = itemView.findViewById(R.id.cartAdd);
            cartDelete = itemView.findViewById(R.id.cartDelete);
            cartSave = itemView.findViewById(R.id.cartSave);

        }
    }

}
