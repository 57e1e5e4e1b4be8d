/*
 * Walks the checkout steps as a user would: address, delivery date and slot, offers, then payment
 * method. Each step is reached by starting MainActivity on a page name with extras, or by pressing
 * the previous step's button. Each test then checks which fragment or activity comes next and the
 * values handed to it as arguments or intent extras. Tests that serve an error page or hold
 * answers check that a step with no loaded list refuses to continue and does not crash.
 */
package com.brisavel.brisavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavel.brisavel.Cart.DeliveryTime;
import com.brisavel.brisavel.Cart.PaymentMethod;
import com.brisavel.brisavel.Cart.PaymentPage;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery address, date and time slot, offers, payment method. */
public class CheckoutTest extends ShopTestBase {

    /**
     * Finds the EditText under the given root, not the activity, so it types into the current
     * step's form.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The address step with its saved locations loaded. */
    private MainActivity address() throws Exception {
        // The values after the page name are read as extra name and value pairs, so this step
        // receives total 500 and del 20.
        MainActivity activity = start("address", "total", "500", "del", "20");
        Spinner locations = activity.findViewById(R.id.addressLocation);
        // The spinner gets its adapter only once the locations reply has been handled, so this
        // waits for the list.
        idleUntil(() -> locations.getAdapter() != null);
        return activity;
    }

    @Test
    public void addressListsLocationsAndHandsOnItsIdAndTheTypedAddress() throws Exception {
        MainActivity activity = address();
        Spinner locations = activity.findViewById(R.id.addressLocation);
        // Each entry reads as the location id, a dot, two spaces and the name. Selecting index 1
        // therefore hands on id "8".
        assertEquals("7.  Home", locations.getAdapter().getItem(0));
        assertEquals("8.  Office", locations.getAdapter().getItem(1));
        locations.setSelection(1);
        View form = page(activity).requireView();
        type(form, R.id.addressFlat, "12A");
        type(form, R.id.addressFloor, "3");
        type(form, R.id.profileStreet, "B");
        type(form, R.id.profileSociety, "Green");
        type(form, R.id.profileCity, "21");
        type(form, R.id.profileLandmark, "Near the park");
        // The address text is built from the fields: the street field fills "Tower", the city
        // field fills "Sector", and the landmark comes last with no label.
        form.findViewById(R.id.deliveryButton).performClick();
        assertEquals(DeliveryTime.class, page(activity).getClass());
        Bundle args = page(activity).getArguments();
        assertEquals("8", args.getString("address"));
        assertEquals("12A, Floor - 3, Tower - B, Society - Green, Sector - 21, Near the park", args.getString("address_text"));
        // total and del pass through to the next step unchanged.
        assertEquals("500", args.getString("total"));
        assertEquals("20", args.getString("del"));
    }

    /** Once the step's list has failed to load, its button says why and the step stays. */
    private static void continueWithNoList(MainActivity activity, int button, String says) throws Exception {
        Fragment step = page(activity);
        View form = step.requireView();
        // A hidden progress bar means the list request has ended, here without a usable list.
        idleUntil(() -> form.findViewById(R.id.progressD).getVisibility() == View.GONE);
        form.findViewById(button).performClick();
        assertEquals(says, ShadowToast.getTextOfLatestToast());
        // Comparing classes shows that the same step is still shown after the refused click.
        assertEquals(step.getClass(), page(activity).getClass());
    }

    @Test
    public void addressWithAnErrorPageForLocationsStaysOnContinue() throws Exception {
        // Served before start, so the locations request gets the error page.
        serveErrorPage();
        continueWithNoList(start("address", "total", "500", "del", "20"), R.id.deliveryButton, "Please select a location!");
    }

    @Test
    public void leavingTheAddressStepBeforeItsLocationsArriveIsHarmless() throws Exception {
        // Holds back server answers so that the reply arrives only after the step has been
        // replaced.
        holdAnswers(true);
        MainActivity activity = start("address", "total", "500", "del", "20");
        // Taken before the replacement, so this still refers to the address step's bar after it
        // leaves the screen.
        View progress = activity.findViewById(R.id.progressD);
        // commitNow detaches the address step at once, before any answer is released.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_second, new Fragment()).commitNow();
        holdAnswers(false);
        // The test passes if the late answer hides the bar without throwing.
        idleUntil(() -> progress.getVisibility() == View.GONE);
    }

    private MainActivity deliveryTime() throws Exception {
        MainActivity activity = address();
        activity.findViewById(R.id.deliveryButton).performClick();
        // The time step reuses the addressLocation id for its slot spinner.
        Spinner slots = page(activity).requireView().findViewById(R.id.addressLocation);
        idleUntil(() -> slots.getAdapter() != null);
        return activity;
    }

    @Test
    public void timeShowsTodayAndHandsOnDateSlotAndNoOffer() throws Exception {
        MainActivity activity = deliveryTime();
        View form = page(activity).requireView();
        // The date is shown as weekday, day, month and year, while it is handed on as dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("E - dd MMM, yyyy").format(new Date()), text(form, R.id.profiledate));
        ((Spinner) form.findViewById(R.id.addressLocation)).setSelection(2);
        form.findViewById(R.id.timeButton).performClick();
        assertEquals(PaymentMethod.class, page(activity).getClass());
        Bundle args = page(activity).getArguments();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), args.getString("date"));
        assertEquals("5 PM - 7 PM", args.getString("time"));
        // The spinner on the address step stayed at its first entry, so the first location, id 7,
        // is passed on.
        assertEquals("7", args.getString("address"));
        // Empty code and percentage mean no offer was chosen.
        assertEquals("", args.getString("code"));
        assertEquals("", args.getString("percentage"));
    }

    @Test
    public void timeWithAnErrorPageForSlotsStaysOnContinue() throws Exception {
        MainActivity activity = address();
        // Served only after the address list has loaded, so only the slot request fails.
        serveErrorPage();
        activity.findViewById(R.id.deliveryButton).performClick();
        continueWithNoList(activity, R.id.timeButton, "Please select a time slot!");
    }

    @Test
    public void pickerRefusesPastDaysAndTheChosenDateReplacesToday() throws Exception {
        MainActivity activity = deliveryTime();
        View form = page(activity).requireView();
        form.findViewById(R.id.profiledate).performClick();
        // The date picker is shown through the framework fragment manager, so its pending
        // transaction must run before it can be found by the tag "D".
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("D");
        Calendar day = Calendar.getInstance();
        // Today is allowed and yesterday is refused.
        assertFalse(picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        // Moving -1 and then +3 days lands two days after today.
        day.add(Calendar.DAY_OF_MONTH, 3);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing OK commits the picked day, which then replaces today in the field and in the
        // date handed on.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals(new SimpleDateFormat("E - dd MMM, yyyy").format(day.getTime()), text(form, R.id.profiledate));
        form.findViewById(R.id.timeButton).performClick();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()), page(activity).getArguments().getString("date"));
    }

    private MainActivity offers() throws Exception {
        // These extras carry the earlier steps' results, so the offer step can pass them on.
        MainActivity activity = start("offer", "total", "500", "address", "7", "address_text", "12A",
                "time", "7 AM - 9 AM", "date", "01/01/2027", "del", "20");
        RecyclerView list = activity.findViewById(R.id.orderView);
        idleUntil(() -> list.getAdapter() != null);
        // Waits until every adapter item has a laid-out row, so that lookups by text see the whole
        // list.
        idleUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return activity;
    }

    @Test
    public void offersLeaveOutZeroPercentAndYesHandsOnTheOffer() throws Exception {
        MainActivity activity = offers();
        RecyclerView list = activity.findViewById(R.id.orderView);
        // Two rows are shown because the zero-percent offer is left out.
        assertEquals(2, list.getChildCount());
        assertNull(row(list, R.id.cartName, "NOOFFER"));
        View festive = row(list, R.id.cartName, "FESTIVE20");
        assertEquals("20% off", text(festive, R.id.cartPrice));
        festive.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog hands the offer's id as code and its percentage to the payment
        // method step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PaymentMethod.class, page(activity).getClass());
        Bundle args = page(activity).getArguments();
        assertEquals("3", args.getString("code"));
        assertEquals("20", args.getString("percentage"));
        assertEquals("01/01/2027", args.getString("date"));
    }

    @Test
    public void offersWithAnErrorPageListNone() throws Exception {
        serveErrorPage();
        RecyclerView list = offers().findViewById(R.id.orderView);
        // The adapter is still set, with no items.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void skippingOffersHandsOnNoOffer() throws Exception {
        MainActivity activity = offers();
        // Skipping gives empty code and percentage and leaves the total at 500.
        activity.findViewById(R.id.paymentButton).performClick();
        Bundle args = page(activity).getArguments();
        assertEquals("", args.getString("code"));
        assertEquals("", args.getString("percentage"));
        assertEquals("500", args.getString("total"));
    }

    private MainActivity paymentMethod() throws Exception {
        MainActivity activity = offers();
        activity.findViewById(R.id.paymentButton).performClick();
        page(activity);
        activity.findViewById(R.id.radioWallet).performClick();
        activity.findViewById(R.id.paymentButton).performClick();
        return activity;
    }

    @Test
    public void walletWithEnoughBalanceStartsPaymentPageWithEveryValue() throws Exception {
        MainActivity activity = paymentMethod();
        // The payment page is started only after the wallet check answers, so this waits for it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentPage.class.getName(), next.getComponent().getClassName());
        assertEquals("wallet", next.getStringExtra("payment_method"));
        assertEquals("500", next.getStringExtra("total"));
        assertEquals("7", next.getStringExtra("address"));
        assertEquals("12A", next.getStringExtra("address_text"));
        assertEquals("7 AM - 9 AM", next.getStringExtra("time"));
        assertEquals("01/01/2027", next.getStringExtra("date"));
        assertEquals("20", next.getStringExtra("del"));
        // code is empty because the offers were skipped in offers().
        assertEquals("", next.getStringExtra("code"));
    }

    @Test
    public void walletBalanceWithPaiseIsCheckedToo() throws Exception {
        shop("addCart", "product_id", "1", "quantity", "1", "price_type", "1");
        // A 65.50 wallet order placed first leaves the balance with a fractional part, and the
        // test passes only if the payment page still starts.
        shop("order_payment", "payment_method", "wallet", "total_amount", "65.50");
        MainActivity activity = paymentMethod();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void shortWalletSaysSoAndStays() throws Exception {
        // Signs in as a second user whose wallet is too small for this checkout.
        signIn("2", "tok-ravi");
        MainActivity activity = paymentMethod();
        idleUntilToast("Insufficient amount in wallet!");
        // No activity is started and the method step stays.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(PaymentMethod.class, page(activity).getClass());
    }
}
