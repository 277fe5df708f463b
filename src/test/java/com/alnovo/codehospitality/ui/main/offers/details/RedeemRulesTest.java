/*
 * Checks OfferDetailsViewModel's redemption rules using offers built from short JSON texts, so
 * each case states only the fields it tests. Instants come from at, a wall-clock time in a named
 * zone, or local, the same in the JVM's default zone. Using local keeps the date-window checks
 * correct wherever the tests run.
 */
package com.alnovo.codehospitality.ui.main.offers.details;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnovo.codehospitality.repository.persistence.MyJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * The checks before a redemption: the offer's date window (device zone) and its time slots (the
 * offer's zone), including a slot that runs past midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemRulesTest {

    private static OfferDetailsViewModel viewModel(String offerFields) {
        OfferDetailsViewModel viewModel = new OfferDetailsViewModel();
        // Every offer gets the fixed id offer-1; the caller's text is spliced into the object, so
        // it must be valid comma-separated JSON members.
        viewModel.setOffer(MyJsonParser.readOffer("{\"id\":\"offer-1\"," + offerFields + "}"));
        return viewModel;
    }

    private static long at(String dateTime, String zone) {
        // Turns a zone-local wall time into epoch milliseconds, the form the view model's checks
        // take.
        return LocalDateTime.parse(dateTime).atZone(ZoneId.of(zone)).toInstant().toEpochMilli();
    }

    private static long local(String dateTime) {
        return at(dateTime, ZoneId.systemDefault().getId());
    }

    @Test
    public void dateWindowIncludesItsFirstAndLastDay() {
        assertTrue(viewModel("\"startDate\":null").isWithinOfferDates(local("2024-03-05T12:00")));
        OfferDetailsViewModel from = viewModel("\"startDate\":\"2024-03-05\"");
        // 30 seconds after midnight on the start day passes, so startDate counts from the start of
        // that day.
        assertTrue(from.isWithinOfferDates(local("2024-03-05T00:00:30")));
        assertFalse(from.isWithinOfferDates(local("2024-03-04T23:59")));
        OfferDetailsViewModel until = viewModel("\"endDate\":\"2024-03-05\"");
        assertTrue(until.isWithinOfferDates(local("2024-03-05T23:59:30")));
        // An endDate of 2024-03-05 admits the whole day: 23:59:30 passes and 00:00:30 the next day
        // fails.
        assertFalse(until.isWithinOfferDates(local("2024-03-06T00:00:30")));
        // A date not in ISO form refuses the redemption instead of being ignored.
        assertFalse("an unreadable date", viewModel("\"startDate\":\"05/03/2024\"").isWithinOfferDates(local("2024-03-05T12:00")));
        // The slot covers all of Monday 2024-03-04, yet the end date the day before still refuses
        // the redemption.
        assertFalse("outside the dates, whatever the slots",
                viewModel("\"endDate\":\"2024-03-03\",\"offerAvailablitySlots\":[{\"type\":\"LUNCH\",\"isAvailableOnMonday\":true,"
                        + "\"startTime\":\"00:00\",\"endTime\":\"23:59\"}]").canRedeemCodeNow(local("2024-03-04T12:00")));
    }

    @Test
    public void slotsAreCheckedInTheOffersZoneByDayAndAcrossMidnight() {
        // 2024-03-04 is a Monday. Lunch on Mondays, and a Monday night slot until 02:00.
        String slots = "\"offerAvailablitySlots\":["
                + "{\"type\":\"LUNCH\",\"isAvailableOnMonday\":true,\"startTime\":\"11:00\",\"endTime\":\"17:00\"},"
                + "{\"type\":\"DINNER\",\"isAvailableOnMonday\":true,\"startTime\":\"22:00\",\"endTime\":\"02:00\"}]";
        OfferDetailsViewModel london = viewModel("\"timezone\":\"Europe/London\"," + slots);
        String zone = "Europe/London";
        assertTrue(london.canRedeemCodeNow(at("2024-03-04T12:00", zone)));
        // 17:00 passes and 17:01 fails, so the slot's end time is inclusive to the minute.
        assertTrue(london.canRedeemCodeNow(at("2024-03-04T17:00", zone)));
        assertFalse(london.canRedeemCodeNow(at("2024-03-04T17:01", zone)));
        assertFalse("not on Tuesdays", london.canRedeemCodeNow(at("2024-03-05T12:00", zone)));
        assertTrue(london.canRedeemCodeNow(at("2024-03-04T23:10", zone)));
        // 01:30 on Tuesday falls inside the 22:00–02:00 slot that began on Monday, so a slot that
        // crosses midnight is checked against the previous day's flag.
        assertTrue("Monday's night slot on Tuesday morning", london.canRedeemCodeNow(at("2024-03-05T01:30", zone)));
        assertFalse(london.canRedeemCodeNow(at("2024-03-05T02:01", zone)));
        // 01:30 on Monday would belong to a Sunday night slot, and this offer has none.
        assertFalse("no Sunday night slot", london.canRedeemCodeNow(at("2024-03-04T01:30", zone)));

        OfferDetailsViewModel newYork = viewModel("\"timezone\":\"America/New_York\"," + slots);
        // On 2024-03-04, 12:00 in London is 07:00 in New York, which is outside lunch; slots
        // follow the offer's zone, not the zone the instant was written in.
        assertFalse("07:00 in New York", newYork.canRedeemCodeNow(at("2024-03-04T12:00", zone)));
        // 17:30 in London is 12:30 in New York, which is inside the 11:00–17:00 lunch slot.
        assertTrue("12:30 in New York", newYork.canRedeemCodeNow(at("2024-03-04T17:30", zone)));

        assertFalse("no slots", viewModel("\"timezone\":\"Europe/London\"").canRedeemCodeNow(at("2024-03-04T12:00", zone)));
    }
}
