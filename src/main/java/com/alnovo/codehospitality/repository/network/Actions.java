/*
 * Builds an Action for each server call through static factories. Each factory pairs a method
 * code, mapped by Action.httpVerb, with a relative versioned path. Where needed, it adds a JSON
 * body written by MyJsonParser or query parameters. Most factories that catch an IOException print
 * the trace and return null, so callers must check for null before sending. applyForJob instead
 * returns an Action with a null body, getUpdateTokenAction declares the exception, and
 * getReferralCodeId wraps its encoding exception in a RuntimeException. Path ids are concatenated
 * as given; only the referral code is URL-encoded.
 */
package com.alnovo.codehospitality.repository.network;

import android.location.Location;

import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.OfferAndLocation;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Actions {

    /**
     * Same v1.1/users path as updateUser and getUser; only the method code differs: 3 (POST) here,
     * 1 (PUT) in updateUser, 2 (GET) in getUser.
     */
    static Action postUser(User user) {
        return new Action(
                3,
                "v1.1/users",
                MyJsonParser.writeUser(user)
        );
    }

    /**
     * Uses the four-argument constructor, so a fixed label travels with the request; on
     * IOException the caller gets null instead of an Action.
     */
    static Action changePassword(String oldPassword, String newPassword) {
        try {
            return new Action(
                    3,
                    "v1.1/users/change-password",
                    MyJsonParser.writeReset(oldPassword, newPassword),
                    "data for reset password"
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    static Action updateUser(User user){
        return new Action(
                1,
                "v1.1/users",
                MyJsonParser.writeUser(user)
        );
    }

    static Action applyForJob(String jobId, String firstName,
                              String lastName,
                              String email,
                              String phone,
                              String currentEmployer,
                              String currentPosition,
                              boolean hasAgreed) {
        // Starts as null, so if writeApplyJob throws, an Action with a null body is still returned
        // rather than null.
        String fields = null;
        try {
            fields = MyJsonParser.writeApplyJob(firstName, lastName, email, phone, currentEmployer, currentPosition,
                    hasAgreed);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Action(
                3,
                "v1.0/job-offers/" + jobId + "/submit-application",
                fields
        );
    }

    static Action forgotPassword(String email) {
        try {
            return new Action(
                    3,
                    "v1.1/users/forgotten-password",
                    MyJsonParser.writeForgot(email)
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Public and declaring IOException, so unlike the package-private factories the caller must
     * handle a serialisation failure.
     */
    public static Action getUpdateTokenAction(String token) throws IOException {
        return new Action(3,
                "v1.0/user-devices", MyJsonParser.writeToken(token));
    }

    /**
     * The type filter goes into the endpoint string, not queryParams; for example, locationId "12"
     * with a null typeId gives "v1.0/locations/12/job-offers?typeId=" with an empty value.
     */
    static Action getJobOffersByType(String locationId, String typeId) {
        return new Action(
                2,
                String.format("v1.0/locations/%s/job-offers?typeId=%s", locationId,
                        typeId == null ? "" : typeId),
                null
        );
    }

    /**
     * Uses the v1.0 path and a body written from the id; viewOfferAtLocation uses the v1.1 path
     * and sends the device location instead.
     */
    static Action viewOffer(String id) {
        try {
            return new Action(3,
                    String.format("v1.0/offers/%s/view", id),
                    MyJsonParser.writeGetOffer(id));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * writeLogin runs before credentials[0] is read; if it returns, an empty array then throws
     * ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
     */
    static Action login(String[] credentials) {
        try {
            return new Action(
                    3,
                    "v1.0/sessions",
                    MyJsonParser.writeLogin(credentials),
                    credentials[0]
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static Action logout() {
        try {
            return new Action(
                    3,
                    "v1.0/sessions/logout",
                    MyJsonParser.writeLogout(),
                    "logout"
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static Action nearestLocations(Location location) {
        Action action = new Action(
                2,
                "v1.0/locations/nearest",
                null
        );

        // Set after construction because the three-argument constructor has no queryParams slot,
        // so the package-private field is assigned directly; coordinates become decimal strings,
        // e.g. latitude 48.85 gives "48.85".
        Map<String, String> queryParams = new HashMap<>();

        queryParams.put("latitude", String.valueOf(location.getLatitude()));
        queryParams.put("longitude", String.valueOf(location.getLongitude()));

        action.queryParams = queryParams;
        return action;
    }

    static Action nearestOffers(Location location) {
        Action action = new Action(
                2,
                "v1.0/offers/nearest",
                null
        );
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("latitude", String.valueOf(location.getLatitude()));
        queryParams.put("longitude", String.valueOf(location.getLongitude()));
        // maxCount is always the string "100", so this request carries three parameters where
        // nearestLocations carries two.
        queryParams.put("maxCount", "100");
        action.queryParams = queryParams;
        return action;
    }

    static Action addReferralCode(String referralCode) {
        try {
            return new Action(
                    3,
                    "v1.1/users/add-referral-code",
                    MyJsonParser.writePostCode(referralCode)
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static Action viewOfferAtLocation(String offerId, Location location) {
        try {
            return new Action(
                    3,
                    "v1.1/offers/" + offerId + "/view",
                    MyJsonParser.writeLocation(location)
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // POST offline offers and locations
    static Action redeemOffers(ArrayList<OfferAndLocation> offersAndLocations) {
        try {
            return new Action(
                    3,
                    "v1.1/offers/redeem",
                    MyJsonParser.writeOfflineAction(offersAndLocations)
            );
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static Action generateRedeemCode(String offerId, OfferAndLocation offerAndLocation) {
        try {
            return new Action(3,
                    "v1.1/offers/" + offerId + "/generate-code",
                    MyJsonParser.writeOfferAndLocation(offerAndLocation)
            );
        } catch (IOException e) {
            e.printStackTrace();

        }
        // Reached only when the IOException is caught, so a serialisation failure yields null.
        return null;
    }

    static Action getSubLocations(String locationId) {
        return new Action(
                2,
                "v1.0/locations/" + locationId + "/locations",
                null
        );
    }

    /**
     * Code 5 maps to "UPLOAD_FILE" in Action.httpVerb; this is the only factory using the File
     * constructor, and it passes an empty HashMap as queryParams.
     */
    static Action uploadProofOfEmployment(File file) {
        return new Action(
                5,
                "v1.1/users/proof-of-employment",
                new HashMap<String, String>(),
                file
        );
    }

    static Action getOfferTypes() {
        return new Action(
                2,
                "v1.0/offer-types",
                null
        );
    }
    static Action getMenuIcons() {
        return new Action(
                2,
                "v1.0/resources/menu-icons",
                null
        );
    }
    /**
     * The code is URL-encoded as UTF-8, e.g. "a b&c" becomes "a+b%26c"; Java requires every
     * platform to support UTF-8, so the RuntimeException wrap is not reached in practice.
     */
    static Action getReferralCodeId(String code) {
        try {
            return new Action(2,
                    "/v1.0/referral-code-id/" + URLEncoder.encode(code, "UTF-8"),
                    null);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Code 4 is DELETE; offerId is appended without encoding, so it must already be valid as a
     * path segment.
     */
    static Action deleteFavourite(String offerId) {
        return new Action(4,
                "v1.0/favourites/" + offerId, null);
    }
    static Action getJobOfferTypes() {
        return new Action(
                2,
                "v1.0/job-offers/types",
                        null
        );
    }

    public static Action getAllJobCategories() {
        return new Action(
                2,
                "v1.0/job-categories",
                null
        );
    }

    public static Action getAllJobOffers() {
        return new Action(
                2,
                "v1.0/job-offers",
                null
        );
    }

    public static Action getSaving() {
        return new Action(
                2,
                "v1.0/users/dashboard/savings",
                null
        );
    }

    public static Action getSponsor() {
        return new Action(
                2,
                "v1.0/sponsors",
                null
        );
    }
    static Action getFavourites() {
        return new Action(
                2,
                "v1.0/favourites",
                null
        );
    }

    static Action getUser() {
        return new Action(
                2,
                "v1.1/users",
                null
        );
    }
    static Action getJobOffer(String id) {
        return new Action(
                2,
                "v1.0/job-offers/" + id,
                null
        );
    }

    static Action getLocationJobOffers(String locationId) {
        return new Action(
                2,
                "v1.0/locations/" + locationId + "/job-offers",
                null
        );
    }

    static Action getLocations() {
        return new Action(2,
                "v1.0/locations", null);
    }

    static Action getLocationOffers(String locationId) {
        return new Action(2,
                "v1.0/locations/" + locationId + "/offers", null);
    }

    static Action getPage(String pageId) {
        return new Action(2,
                "v1.0/pages/" + pageId, null);
    }

    /**
     * POST with a null body; the offer id in the path identifies which favourite to add.
     */
    static Action postFavourite(String id) {
        return new Action(
                3,
                "v1.0/favourites/" + id,
                null
        );
    }

    static Action postOpenApplicationForm(String jobId) {
        return new Action(
                3,
                "v1.0/job-offers/" + jobId + "/open-application-form",
                null
        );
    }
}
