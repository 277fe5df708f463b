/*
 * Drives the offer details screen: it checks whether the held offer can be redeemed at a given
 * moment against its start and end dates and its weekly time slots, then requests a redeem code.
 * Location-based offers ask the view for a location and redeem only within 800 metres of the
 * offer; other offers redeem at once with zero coordinates. Results reach the view through lazily
 * created LiveData holders, which the network callbacks mostly skip while they are still null. The
 * offer must be set with setOffer before redeem or any callback runs, and canRedeemCodeNow stores
 * the matched slot type that the redeem request sends. A redemption made while offline is queued
 * in the repository and handed to UpdateServerForOfflineVisitWorker.
 */
package com.alnovo.codehospitality.ui.main.offers.details;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.AvailabilitySlot;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.OfferAndLocation;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;
import com.alnovo.codehospitality.ui.base.BaseEvents;
import com.alnovo.codehospitality.ui.base.BaseViewModel;
import com.alnovo.codehospitality.ui.base.SingleLiveEvent;
import com.alnovo.codehospitality.ui.login.LoginViewModel;
import com.alnovo.codehospitality.ui.main.controllers.LocationController;
import com.alnovo.codehospitality.utils.CrashReporter;
import com.alnovo.codehospitality.utils.LogUtils;
import com.alnovo.codehospitality.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class OfferDetailsViewModel extends BaseViewModel {
    private MutableLiveData<Offer> onOffer;
    private MutableLiveData<String> onRedeemCode;
    private MutableLiveData<Boolean> onRequestLocation;
    private MutableLiveData<String> onLinkBasedOffer;
    private SingleLiveEvent<Void> openDialog;
    private LocationController.Callback locationCallback;
    private LocationController.Callback locationCallbackRedeem;

    /**
     * Set through setOffer and replaced by the updated offer that OfferSeenCallback parses from
     * the server response.
     */
    private Offer offer;
    /**
     * Stays null until setPartySize is called and is passed as-is into each OfferAndLocation.
     */
    private Integer partySize = null;
    /**
     * Written by canRedeemCodeNow with the type of the slot it matched, and read by both redeem
     * paths, so the time check must run before a request is built.
     */
    private String offerSlotTypeToSend = null;
    /**
     * Parses the offer's start and end dates in the device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Reached only from the redeem location callback after the 800 metre check passes; the request
     * uses loader id 271 and no view callback, so the redeem callbacks hide the progress dialog
     * through getNetworkCallback instead.
     */
    private void getRedeemOffer(Location location) {
        LogUtils.d("offerSlotTypeToSend", offerSlotTypeToSend + "  ");
        OfferAndLocation offerAndLocation = new OfferAndLocation(offer.getId(), offerSlotTypeToSend, location.getLatitude(),
                location.getLongitude(), partySize);
        repository.fetchRedeemCode(new RedeemCallback(null, 271, offerAndLocation), offer.getId(), offerAndLocation);
    }

    /**
     * When showDialog is true, only the openDialog event fires and no request is made here.
     */
    private void startRedemption(boolean showDialog) {
        if (showDialog) {
            openDialog.call();
        } else {
            // Location-based offers set onRequestLocation so the observer can obtain a location;
            // every other offer type redeems straight away without coordinates.
            if (offer.getOfferType().equals("LOCATION_BASED"))
                onRequestLocation.setValue(true);
            else
                redeemWithoutLocation();
        }
    }

    void redeemWithoutLocation() {
        LogUtils.d("offerSlotTypeToSend", offerSlotTypeToSend + "  ");
        // Latitude and longitude are sent as 0 and 0 because no location is used for these offers.
        OfferAndLocation offerAndLocation = new OfferAndLocation(offer.getId(), offerSlotTypeToSend, 0, 0, partySize);
        repository.fetchRedeemCode(new RedeemCallback(null, 271, offerAndLocation), offer.getId(), offerAndLocation);
    }

    /**
     * Each getter creates its holder on first call, and the callbacks check most holders for null
     * before posting, so a view that never asked for one gets no value on it.
     */
    LiveData<String> getOnLinkBasedOffer() {
        if (onLinkBasedOffer == null)
            onLinkBasedOffer = new MutableLiveData<>();

        return onLinkBasedOffer;
    }

    LiveData<Offer> getOnOffer() {
        if (onOffer == null)
            onOffer = new MutableLiveData<>();

        return onOffer;
    }

    LiveData<String> getOnRedeemCode() {
        if (onRedeemCode == null)
            onRedeemCode = new MutableLiveData<>();

        return onRedeemCode;
    }

    LiveData<Boolean> getOnRequestLocation() {
        if (onRequestLocation == null)
            onRequestLocation = new MutableLiveData<>();

        return onRequestLocation;
    }

    void redeem() {
        // Passing 0 makes canRedeemCodeNow use the current time; offers with a party size go
        // through the dialog first.
        if (canRedeemCodeNow(0)) {
            startRedemption(offer.hasPartySize());
        } else
            showErrorDialog(R.string.err_redeem_wrong_time);
    }

    public LiveData<Void> getOpenDialog() {
        if (openDialog == null)
            openDialog = new SingleLiveEvent<>();

        return openDialog;
    }

    public void requestLocation() {
        // Does nothing until getOnRequestLocation has created the holder.
        if (onRequestLocation != null) onRequestLocation.setValue(true);
    }

    /**
     * A chosenTimeInMillis of 0 or less means now. The date range is checked in the device zone,
     * while hours, minutes and weekday are read in the offer's own time zone and fall back to the
     * device zone when it has none. Returning false before the slot loop leaves
     * offerSlotTypeToSend at its earlier value, while a false result after the loop clears it.
     */
    protected boolean canRedeemCodeNow(long chosenTimeInMillis) {
        if (offer == null) {
            LogUtils.error("checkIfCanRedeemCodeNow", "Offer is null");
            return false;
        }

        if (!isWithinOfferDates(chosenTimeInMillis))
            return false;

        Calendar calendar;
        if (checkForNotEmptyText(offer.getTimezone())) {
            TimeZone timeZone = TimeZone.getTimeZone(offer.getTimezone());
            calendar = new GregorianCalendar(timeZone);
        } else {
            calendar = new GregorianCalendar();
            LogUtils.error("checkIfCanRedeemCodeNow", "Offer has no TimeZone, id : " + offer.getId());
        }

        // setTimeInMillis keeps the calendar's zone, so the chosen moment is still read in the
        // offer's time zone.
        if (chosenTimeInMillis > 0)
            calendar.setTimeInMillis(chosenTimeInMillis);

        int currentHoursOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = calendar.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 is Sunday and index 6
        // is Saturday.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;//starts with 0
        // Only today's entry in the seven-day array is true when the Filter is built.
        boolean[] days = new boolean[7];
        days[currentDay] = true;
        Filter filter = new Filter().setDays(days);


        if (offer.getOfferAvailabilitySlots() == null || offer.getOfferAvailabilitySlots().size() == 0) {
            LogUtils.error("checkIfCanRedeemCodeNow", "Offer has no slots, id : " + offer.getId());
            return false;
        }

        boolean select = false;
        //goes backwards, so the last matching slot in the list takes precedence
        for (int i = offer.getOfferAvailabilitySlots().size() - 1; i >= 0; i--) {
            AvailabilitySlot slot = offer.getOfferAvailabilitySlots().get(i);
            if (!checkForNotEmptyText(slot.getStartTime()) || !checkForNotEmptyText(slot.getEndTime())) {
                LogUtils.error("checkIfCanRedeemCodeNow", "Offer has empty startTime or endTime, id : " + offer.getId());
                continue;
            }

            // Times are split on colons and only the first two fields count, so "09:30:00" gives 9
            // and 30; a value with fewer than two fields skips the slot, and a non-numeric field
            // makes Integer.parseInt throw.
            String[] startTimeSplit = slot.getStartTime().split(":");
            if (startTimeSplit.length < 2)
                continue;

            String[] endTimeSplit = slot.getEndTime().split(":");
            if (endTimeSplit.length < 2)
                continue;

            int startHour = Integer.parseInt(startTimeSplit[0]);
            int startMinute = Integer.parseInt(startTimeSplit[1]);

            int endHour = Integer.parseInt(endTimeSplit[0]);
            int endMinute = Integer.parseInt(endTimeSplit[1]);

            // Now is earlier than the slot's start today. For a 09:00 to 17:00 slot at 08:00,
            // start is earlier than end, so the slot is skipped. For a 22:00 to 02:00 slot at
            // 01:00, it is treated as an overnight slot that began the day before.
            if (startHour > currentHoursOfDay || startHour == currentHoursOfDay && startMinute > currentMinutes) { //before start time

                if (startHour < endHour) //end is later on the same day
                    continue;

                // Both checkDays(slot, true) calls matter. The second one decides, after
                // setNextDayAvailable may have changed the filter. If it fails, the search moves
                // on to earlier slots.
                if (filter.checkDays(slot, true))
                    filter.setNextDayAvailable(currentDay);

                if (!filter.checkDays(slot, true))
                    continue;

                // Continuing that overnight example, 01:00 is not after the 02:00 end, so the slot
                // is selected.
                select = isEndTimeAfter(endHour, endMinute, currentHoursOfDay, currentMinutes);

            } else { //after start time
                // An overnight slot such as 22:00 to 02:00 at 23:00 skips the end check, because
                // its end falls on the next day.
                if (startHour <= endHour) { //end is on the same day
                    if (endHour < currentHoursOfDay || endHour == currentHoursOfDay && endMinute < currentMinutes) //after end time
                        continue;
                }

                if (!filter.checkDays(slot, false))
                    continue;

                select = true;
            }

            if (select) {
                // The first matching slot in this backward walk supplies the type that the redeem
                // request sends.
                offerSlotTypeToSend = slot.getType();
                break;
            }
        }

        if (!select)
            offerSlotTypeToSend = null;

        return select;
    }


    /**
     * Uses the device's default zone. The start bound is 00:00:01 on the start date and is
     * exclusive, because after is strict; the end bound is 23:59:59 on the end date, checked with
     * a strict before. A missing or empty date leaves that side open.
     */
    protected boolean isWithinOfferDates(long chosenTimeInMillis) {
        Calendar calendar = new GregorianCalendar();

        if (chosenTimeInMillis > 0)
            calendar.setTimeInMillis(chosenTimeInMillis);

        String startDate = offer.getStartDate();
        boolean havingStartDate = !StringUtils.isNullOrEmpty(startDate);

        String endDate = offer.getEndDate();
        boolean havingEndDate = !StringUtils.isNullOrEmpty(endDate);

        LogUtils.d("filter startDate", startDate);
        LogUtils.d("filter endDate", endDate);

        Calendar startCalendar = new GregorianCalendar();
        Calendar endCalendar = new GregorianCalendar();
        try {
            if (havingStartDate) {
                Date dateToFilter = sdf.parse(startDate);
                // If parse returns null, that bound stays at the moment the calendar was created.
                if (dateToFilter != null) {
                    startCalendar.setTime(dateToFilter);
                    startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    startCalendar.set(Calendar.MINUTE, 0);
                    startCalendar.set(Calendar.SECOND, 1);
                }
            }

            if (havingEndDate) {
                Date dateToFilter = sdf.parse(endDate);
                if (dateToFilter != null) {
                    endCalendar.setTime(dateToFilter);
                    endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    endCalendar.set(Calendar.MINUTE, 59);
                    endCalendar.set(Calendar.SECOND, 59);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.e("filter", "parsing offer dates", e);
            // Any date that cannot be parsed makes the offer count as outside its dates.
            return false;
        }

        //if start date specified and today is not after start date
        if (havingStartDate && !calendar.after(startCalendar))
            return false;

        //if end date specified, today has to be before end date
        return !havingEndDate || calendar.before(endCalendar);
    }

    /**
     * Records an offer view, with or without a location; a cancelled location request still
     * records it, with a null location.
     */
    LocationController.Callback getLocationCallback() {
        if (locationCallback == null) {
            locationCallback = new LocationController.Callback() {
                @Override
                public void onLocation(Location location) {
                    sendOfferSeen(location);
                    CrashReporter.setValue("my-location", location.toString());
                }

                @Override
                public void onLocationCanceled() {
                    sendOfferSeen(null);
                }
            };
        }

        return locationCallback;
    }

    /**
     * Drives location-based redemption: within 800 metres it sends the redeem request, otherwise
     * it hides the progress dialog and shows the wrong-location error with the establishment name.
     * Cancelling the location request shows its own error.
     */
    LocationController.Callback getLocationCallbackRedeem() {
        if (locationCallbackRedeem == null) {
            locationCallbackRedeem = new LocationController.Callback() {
                @Override
                public void onLocation(Location location) {
                    Location offerLocation = new Location("");
                    offerLocation.setLatitude(offer.getLatitude());
                    offerLocation.setLongitude(offer.getLongitude());

                    // distanceTo returns metres, so the limit is inclusive at exactly 800.
                    if (location.distanceTo(offerLocation) <= 800) { //800 meters = 0.5 miles
                        getRedeemOffer(location);
                    } else {
                        getNetworkCallback().hideProgressDialog();
                        setShowErrorDialog(MyApplication.getInstance().getString(R.string.err_redeem_wrong_location, offer.getEstablishment()));
                    }

                    CrashReporter.setValue("my-location", location.toString());
                }

                @Override
                public void onLocationCanceled() {
                    getNetworkCallback().hideProgressDialog();
                    showErrorDialog(R.string.err_redeem_location_canceled);
                }
            };
        }

        return locationCallbackRedeem;
    }

    private boolean checkForNotEmptyText(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * The end minute is inclusive: at 14:30, an end time of 14:30 returns true.
     */
    private boolean isEndTimeAfter(int endHour, int endMinute, int currentHoursOfDay, int currentMinutes) {
        return endHour > currentHoursOfDay || (endHour == currentHoursOfDay && endMinute >= currentMinutes);
    }

    void sendOfferSeen(Location location) {
        // Uses loader id 272 and the view's network callback, unlike the redeem requests.
        repository.sendOfferSeen(new OfferSeenCallback(getNetworkCallback(), 272), offer.getId(), location);
    }

    class OfferSeenCallback extends MainCallback {

        public OfferSeenCallback(BaseEvents networkCallback, int loaderId) {
            super(networkCallback, loaderId);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            // The JSON is parsed into an Offer in the background step, so onPostExecute only swaps
            // it in.
            response.object = MyJsonParser.readOffer(response.json);
        }

        @Override
        public void onPostExecute(NetworkResponse networkResponse) {
            super.onPostExecute(networkResponse);

            // The held offer is replaced only when the view has asked for onOffer and parsing
            // produced an object.
            if (onOffer != null && networkResponse.object != null) {
                offer = (Offer) networkResponse.object;
                onOffer.setValue(offer);
            }
        }
    }

    /**
     * Keeps the OfferAndLocation it was sent with, so onNoNetwork can queue that same payload for
     * a later upload.
     */
    private class RedeemCallback extends MainCallback {
        private OfferAndLocation offerAndLocation;

        public RedeemCallback(BaseEvents networkCallback, int loaderId, OfferAndLocation offerAndLocation) {
            super(networkCallback, loaderId);
            this.offerAndLocation = offerAndLocation;
        }

        @Override
        public void onError(String errorMage, NetworkResponse networkResponse) {
            super.onError(errorMage, networkResponse);

            // Location-based offers get the literal "Error" on onRedeemCode; other offer types get
            // no value here.
            if (onRedeemCode != null && offer.getOfferType().equals("LOCATION_BASED"))
                onRedeemCode.setValue("Error");

            getNetworkCallback().hideProgressDialog();
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();

            if (onRedeemCode != null && offer.getOfferType().equals("LOCATION_BASED")) {
                onRedeemCode.setValue("Offline");
            }

            // Link-based offers still receive the redemption URL while offline, because the visit
            // is reported later by the worker.
            if (!offer.getOfferType().equals("LOCATION_BASED"))
                onLinkBasedOffer.setValue(offer.getRedemptionUrl());

            // The entry is stored before the worker is scheduled, so the worker finds it when it
            // runs.
            repository.addOfferAndLocationToUpdateTheServerOnNetworkAvailable(offerAndLocation);
            UpdateServerForOfflineVisitWorker.run();

            getNetworkCallback().hideProgressDialog();
        }

        @Override
        public void onPostExecute(NetworkResponse networkResponse) {
            super.onPostExecute(networkResponse);

            // Every successful response raises the locally stored redemption count by one.
            LoginViewModel.updateRedemptionsCount(repository.getRedemptionsCount() + 1, repository);

            // Location-based offers receive the raw response JSON, not a parsed object.
            if (onRedeemCode != null && offer.getOfferType().equals("LOCATION_BASED"))
                onRedeemCode.setValue(networkResponse.json);

            if (!offer.getOfferType().equals("LOCATION_BASED"))
                onLinkBasedOffer.setValue(offer.getRedemptionUrl());

            getNetworkCallback().hideProgressDialog();
        }
    }


    public Offer getOffer() {
        return offer;
    }

    public Integer getPartySize() {
        return partySize;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    /**
     * The only way partySize becomes non-null.
     */
    public void setPartySize(int partySize) {
        this.partySize = partySize;
    }
}
