/*
 * Converts between JSON text and the app's model objects, and builds the small JSON request bodies
 * the app sends. Most model types and lists go through Gson, with a new serializeNulls instance
 * built on each call. Session, User, Skus and a nested photo response are streamed by hand with
 * android.util.JsonReader, using the null-tolerant getX helpers. Session and User output is
 * written with JsonWriter, and the Session and User read and write paths share private stream
 * methods that handle one nested user object. A few writers add device values fetched from
 * PersistenceManager or SharedPreferenceManager, so the application instance must already exist
 * when they run.
 */
package com.alnovo.codehospitality.repository.persistence;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.model.guarded.Session;
import com.alnovo.codehospitality.model.guarded.Skus;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.guarded.VerifyPurchase;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.JobOfferType;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.MainIcons;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.OfferAndLocation;
import com.alnovo.codehospitality.model.unguarded.Page;
import com.alnovo.codehospitality.model.unguarded.PushData;
import com.alnovo.codehospitality.model.unguarded.RefCode;
import com.alnovo.codehospitality.model.unguarded.RefCodeResponse;
import com.alnovo.codehospitality.model.unguarded.Saving;
import com.alnovo.codehospitality.model.unguarded.ServerError;
import com.alnovo.codehospitality.model.unguarded.Sponsor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and no Gson instance is kept between calls, so the methods share no
 * mutable state beyond the Type fields below.
 */
public class MyJsonParser {
    /**
     * These Type tokens keep the generic element type that List.class would erase. Gson needs it
     * to build Location, Offer and other element objects instead of plain maps, and it creates
     * ArrayList for a List type, which is why the read methods can return ArrayList.
     */
    public static Type collectionTypeLocation = new TypeToken<List<Location>>() {}.getType();
    public static Type collectionTypeOfferAndLocation = new TypeToken<List<OfferAndLocation>>() {}.getType();
    private static Type collectionTypeOffer = new TypeToken<List<Offer>>() {}.getType();
    private static Type collectionTypeJobOffer = new TypeToken<List<JobOffer>>() {}.getType();
    public static Type collectionTypeCategory = new TypeToken<List<Category>>() {}.getType();
    public static Type collectionTypeJobCategory = new TypeToken<List<JobCategory>>()
    {}.getType();

    /**
     * The writer must be at a point where a value is allowed, either empty or just after a name,
     * because this emits a whole object. That object holds the stored device id and the given
     * token.
     */
    private static void deviceData(JsonWriter writer, String token) throws IOException {
        writer.beginObject();
        writer.name("deviceId").value(PersistenceManager.getDeviceID());
        writer.name("token").value(token);
        writer.endObject();
    }

    /**
     * A JSON null is consumed with skipValue so the reader moves past it, and is reported as
     * false. An explicit false and a null therefore look the same to the caller.
     */
    private static boolean getBoolean(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextBoolean();
        }
        reader.skipValue();
        return false;
    }

    /**
     * The caller supplies the SimpleDateFormat, which is not safe to share across threads. A
     * string that fails to parse has already been consumed, so the reader stays aligned; the
     * result is null, the same as for a JSON null.
     */
    private static Date getDate(JsonReader reader, SimpleDateFormat sdf) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            try {
                return sdf.parse(reader.nextString());
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        reader.skipValue();
        return null;
    }

    /**
     * A JSON null becomes -1, so a real value of -1 cannot be told apart from a missing one.
     */
    private static double getDouble(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextDouble();
        }
        reader.skipValue();
        return -1;
    }

    /**
     * The result is boxed but never null: a JSON null gives -1. A non-integer number such as 2.5
     * makes nextInt throw rather than round.
     */
    private static Integer getInt(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextInt();
        }
        reader.skipValue();
        return -1;
    }

    /**
     * nextString also accepts a number token and returns its text, so an id sent as 42 comes back
     * as "42". A JSON null gives null.
     */
    private static String getString(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextString();
        }
        reader.skipValue();
        return null;
    }

    /**
     * A null input gives null without calling Gson. Otherwise Gson builds the list through the
     * Category type token, and malformed JSON surfaces as a Gson exception to the caller.
     */
    public static ArrayList<Category> readCategories(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, collectionTypeCategory);
    }

    /**
     * Expects an object of the form {"data": {"url": ...}}. Every other key, at either level, is
     * skipped, and the result is null when no data.url is present. If "url" repeats, the last one
     * read wins. Unlike the Gson readers there is no null check here, and malformed input reaches
     * the caller as an exception.
     */
    public static String readFbPhoto(String jsonString) throws IOException {
        String phUrl = null;
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("data")) {
                // Only one level of nesting is walked: the value of "data" must itself be an
                // object, or beginObject fails.
                reader.beginObject();
                while (reader.hasNext()) {
                    name = reader.nextName();
                    if (name.equals("url")) {
                        phUrl = getString(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }

        // The closing brace must be consumed before closing, so a document cut off before it ends
        // in an exception instead of a partial answer.
        reader.endObject();

        reader.close();
        return phUrl;
    }

    /**
     * Same pattern as the other Gson readers: null in, null out, and missing JSON fields keep the
     * defaults Filter gives them.
     */
    public static Filter readFilter(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, Filter.class);
    }

    public static ArrayList<JobCategory> readJobCategories(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, collectionTypeJobCategory);
    }

    public static List<JobOfferType> readJobOfferTypes(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        // The list type token is built on each call here rather than cached in a static field like
        // the other list types.
        return gson.fromJson(jsonString, new TypeToken<List<JobOfferType>>() {}.getType());
    }

    public static ArrayList<JobOffer> readJobOffers(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, collectionTypeJobOffer);
    }

    /**
     * Reads a single Location object. readLocations below expects a JSON array of them.
     */
    public static Location readLocation(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, Location.class);
    }

    public static ArrayList<Location> readLocations(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, collectionTypeLocation);
    }

    public static MainIcons readMainIcons(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, MainIcons.class);
    }

    public static Offer readOffer(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, Offer.class);
    }

    /**
     * The input must be a JSON array; a single object makes Gson throw because the token is a List
     * type.
     */
    public static ArrayList<OfferAndLocation> readOfferAndLocation(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, collectionTypeOfferAndLocation);
    }

    public static ArrayList<Offer> readOffers(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, collectionTypeOffer);
    }

    public static Page readPage(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, Page.class);
    }

    /**
     * Turns a push message's string map into a PushData. Only the five listed keys are copied,
     * unknown keys are ignored, and a key that is absent leaves its setter uncalled, so the field
     * keeps whatever PushData starts with. Map order does not matter because each key sets its own
     * field.
     */
    public static PushData readPushData(Map<String, String> dataMap) {
        if (dataMap == null) return null;
        PushData data = new PushData();
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            switch(entry.getKey()) {
                case "title":
                    data.setTitle(entry.getValue());
                    break;
                case "body":
                    data.setBody(entry.getValue());
                    break;
                case "type":
                    data.setType(entry.getValue());
                    break;
                case "mesg":
                    data.setMesg(entry.getValue());
                    break;
                case "offerId":
                    data.setOfferId(entry.getValue());
                    break;
            }
        }
        return data;
    }

    public static RefCode readRefCode(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, RefCode.class);
    }

    public static RefCodeResponse readRefCodeResponse(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, RefCodeResponse.class);
    }

    public static Saving readSaving(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, Saving.class);
    }

    public static ServerError readServerError(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, ServerError.class);
    }

    /**
     * For non-null input a Session is returned even when reading fails partway. The IOException is
     * only printed, so the caller may get a Session with only the fields read before the failure.
     * The nested "user" value is handed to the stream readUser, which must consume exactly one
     * object for the loop to resume at the next key.
     */
    public static Session readSession(String jsonString) {
        if (jsonString == null) return null;
        Session session = new Session();
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        try {
            reader.beginObject();
            while(reader.hasNext()) {
                // Unknown keys go to default and skipValue, which also steps over nested arrays or
                // objects, so extra server fields do not break parsing.
                switch (reader.nextName()) {
                    case "userId":
                        session.setUserId(getString(reader));
                        break;
                    case "sessionId":
                        session.setSessionId(getString(reader));
                        break;
                    case "deviceId":
                        session.setDeviceId(getString(reader));
                        break;
                    case "user":
                        session.setUser(readUser(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return session;
    }

    /**
     * Only "androidSKU" is kept and every other key is skipped. There is no null check, and read
     * errors propagate as IOException instead of being swallowed as in readSession.
     */
    public static Skus readSkus(String jsonString) throws IOException {
        Skus skus = new Skus();
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            if ("androidSKU".equals(name)) {
                skus.setAndroidSKU(getString(reader));
            } else reader.skipValue();
        }
        reader.endObject();
        reader.close();
        return skus;
    }

    public static Sponsor readSponsor(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.fromJson(jsonString, Sponsor.class);
    }

    /**
     * Consumes exactly one object from the reader's current position, so it serves both the nested
     * "user" field of readSession and the top-level readUser(String). Every field is read as a
     * string except redemptionsCount, which goes through getInt, so a null there becomes -1.
     */
    private static User readUser(JsonReader reader) throws IOException {
        User user = new User();
        reader.beginObject();
        while(reader.hasNext()) {
            switch (reader.nextName()) {
                case "codeId":
                    user.setCodeId(getString(reader));
                    break;
                case "email":
                    user.setEmail(getString(reader));
                    break;
                case "employer":
                    user.setEmployer(getString(reader));
                    break;
                case "firstName":
                    user.setFirstName(getString(reader));
                    break;
                case "id":
                    user.setId(getString(reader));
                    break;
                case "jobTitle":
                    user.setJobTitle(getString(reader));
                    break;
                case "jobCategoryId":
                    user.setJobCategoryId(getString(reader));
                    break;
                case "lastName":
                    user.setLastName(getString(reader));
                    break;
                case "country":
                    user.setCountry(getString(reader));
                    break;
                case "city":
                    user.setCity(getString(reader));
                    break;
                case "zipCode":
                    user.setZipCode(getString(reader));
                    break;
                case "locationId":
                    user.setLocationId(getString(reader));
                    break;
                case "password":
                    user.setPassword(getString(reader));
                    break;
                case "referralCode":
                    user.setReferralCode(getString(reader));
                    break;
                case "referralCodeId":
                    user.setReferralCodeId(getString(reader));
                    break;
                case "redemptionsCount":
                    user.setRedemptionsCount(getInt(reader));
                    break;
                case "status":
                    user.setStatus(getString(reader));
                    break;
                // The "token" key that writeUser emits lands here and is skipped, so it is not
                // restored on a round trip.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return user;
    }
    /**
     * Keys are written in a fixed order, and a null string argument is encoded as a JSON null
     * literal rather than omitted. The subscribe flag is always present as true or false.
     */
    public static String writeApplyJob(String firstName, String lastName, String email, String contactNumber, String currentEmployer, String currentPosition, boolean subscribe) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("subscribeToEmailList").value(subscribe);
        jsonWriter.name("firstName").value(firstName);
        jsonWriter.name("lastName").value(lastName);
        jsonWriter.name("email").value(email);
        jsonWriter.name("contactNumber").value(contactNumber);
        jsonWriter.name("currentEmployer").value(currentEmployer);
        jsonWriter.name("currentPosition").value(currentPosition);
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * A null list gives null. Otherwise serializeNulls keeps null fields in the output as "field":
     * null instead of dropping them.
     */
    public static String writeCategories(ArrayList<Category> categories) {
        if (categories == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.toJson(categories, collectionTypeCategory);
    }

    /**
     * There is no null check, so a null filter serializes to the JSON text null instead of
     * returning a Java null.
     */
    public static String writeFilter(Filter filter) {
        return new GsonBuilder()
                .serializeNulls()
                .create()
                .toJson(filter);
    }

    public static String writeForgot(String email) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("email").value(email);
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    public static String writeGetOffer(String offerId) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("offerId").value(offerId);
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * Overloaded with the model Location version below. The platform type is chosen by the static
     * type of the argument, and passing a bare null literal would be ambiguous at compile time. A
     * null location writes {"latitude":0,"longitude":0} instead of failing.
     */
    public static String writeLocation(android.location.Location location) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("latitude").value(location == null ? 0 : location.getLatitude());
        jsonWriter.name("longitude").value(location == null ? 0 : location.getLongitude());
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * Unlike the platform-location overload, a null here gives null, and the full model object is
     * written by Gson instead of just two coordinates.
     */
    public static String writeLocation(Location location) {
        if (location == null) return null;
        return new GsonBuilder()
                .serializeNulls()
                .create()
                .toJson(location, Location.class);
    }

    /**
     * userData[0] is the username and userData[1] the password, so the array needs at least two
     * elements. The token comes from SharedPreferenceManager via the application context, so
     * MyApplication must already have an instance.
     */
    public static String writeLogin(String[] userData) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("username").value(userData[0]);
        jsonWriter.name("password").value(userData[1]);
        jsonWriter.name("token").value(SharedPreferenceManager.getDeviceIdentifier(MyApplication.getInstance().getApplicationContext()));
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * The device id here comes from PersistenceManager, the same source deviceData uses, not the
     * SharedPreferenceManager identifier that writeLogin sends.
     */
    public static String writeLogout() throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("deviceId").value(PersistenceManager.getDeviceID());
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * The List overload writes every field of each element through Gson. The single-object
     * overload below sends only coordinates and party size.
     */
    public static String writeOfferAndLocation(List<OfferAndLocation> data) {
        if (data == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.toJson(data, collectionTypeOfferAndLocation);
    }

    public static String writeOffers(ArrayList<Offer> offers) {
        if (offers == null) return null;
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        return gson.toJson(offers, collectionTypeOffer);
    }

    /**
     * Coordinates from getLocation() take priority. Only when it is null are the stored lat and
     * lng used; for example, a null location with a stored lat of 40.4 writes latitude 40.4.
     */
    public static String writeOfferAndLocation(OfferAndLocation data) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("latitude").value(data.getLocation() == null ? data.getLat() : data.getLocation().getLatitude());
        jsonWriter.name("longitude").value(data.getLocation() == null ? data.getLng() : data.getLocation().getLongitude());
        jsonWriter.name("partySize").value(data.getPartySize());
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * Writes a JSON array with one object per entry, in list order, and an empty list gives "[]".
     * Each object adds the offer id and the slot type under "type", and uses the same coordinate
     * fallback as the single-object writer.
     */
    public static String writeOfflineAction(ArrayList<OfferAndLocation> data) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginArray();
        for (OfferAndLocation offerAndLocation : data) {
            jsonWriter.beginObject();
            jsonWriter.name("offerId").value(offerAndLocation.getOfferId());
            jsonWriter.name("type").value(offerAndLocation.getSlotType());
            jsonWriter.name("latitude").value(offerAndLocation.getLocation() == null ? offerAndLocation.getLat() : offerAndLocation.getLocation().getLatitude());
            jsonWriter.name("longitude").value(offerAndLocation.getLocation() == null ? offerAndLocation.getLng() : offerAndLocation.getLocation().getLongitude());
            jsonWriter.name("partySize").value(offerAndLocation.getPartySize());
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * Wraps the code under "referralCode", the same key readUser and writeUser use for a user's
     * referral code.
     */
    public static String writePostCode(String refCode) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("referralCode").value(refCode);
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * Both passwords are written as given; a null becomes a JSON null literal.
     */
    public static String writeReset(String oldPassword, String newPassword) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("oldPassword").value(oldPassword);
        jsonWriter.name("newPassword").value(newPassword);
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * name("user") must come right before writeUser, because JsonWriter expects a value after each
     * name and writeUser supplies it as an object. If an IOException occurs it is only printed,
     * and whatever text was already buffered is returned.
     */
    public static String writeSession(Session session) {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        try {
            jsonWriter.beginObject();
            jsonWriter.name("userId").value(session.getUserId());
            jsonWriter.name("sessionId").value(session.getSessionId());
            jsonWriter.name("deviceId").value(session.getDeviceId());
            jsonWriter.name("user");
            writeUser(session.getUser(), jsonWriter);
            jsonWriter.endObject();
            jsonWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringWriter.toString();
    }

    /**
     * Delegates the object body to deviceData, which pairs the given token with the stored device
     * id.
     */
    public static String writeToken(String token) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        deviceData(jsonWriter, token);
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * A null user gives null. Otherwise the output is the same object writeSession nests under
     * "user", including the device token field.
     */
    public static String writeUser(User user) {
        if (user == null) return null;
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        try {
            writeUser(user, jsonWriter);
            jsonWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringWriter.toString();
    }

    /**
     * Only sku and token are sent; any other VerifyPurchase state is left out.
     */
    public static String writeVerifyPurchase(VerifyPurchase verifyPurchase) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        jsonWriter.beginObject();
        jsonWriter.name("sku").value(verifyPurchase.getSku());
        jsonWriter.name("token").value(verifyPurchase.getToken());
        jsonWriter.endObject();
        jsonWriter.close();
        return stringWriter.toString();
    }

    /**
     * A null input gives null, and an IOException is printed and also turns into null. The caller
     * therefore cannot tell a read failure from a null argument.
     */
    public static User readUser(String jsonString) {
        if (jsonString == null) return null;
        try {
            JsonReader reader = new JsonReader(new StringReader(jsonString));
            User user = readUser(reader);
            reader.close();
            return user;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Field order matches the reader's key set except in two places: redemptionsCount is never
     * written, and an extra "token" is added that is not a User field. A user read back from this
     * output therefore keeps User's default redemption count.
     */
    private static void writeUser(User user, JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("email").value(user.getEmail());
        jsonWriter.name("codeId").value(user.getCodeId());
        jsonWriter.name("employer").value(user.getEmployer());
        jsonWriter.name("firstName").value(user.getFirstName());
        jsonWriter.name("id").value(user.getId());
        jsonWriter.name("jobTitle").value(user.getJobTitle());
        jsonWriter.name("jobCategoryId").value(user.getJobCategoryId());
        jsonWriter.name("lastName").value(user.getLastName());
        jsonWriter.name("country").value(user.getCountry());
        jsonWriter.name("city").value(user.getCity());
        jsonWriter.name("zipCode").value(user.getZipCode());
        jsonWriter.name("locationId").value(user.getLocationId());
        jsonWriter.name("password").value(user.getPassword());
        jsonWriter.name("referralCode").value(user.getReferralCode());
        jsonWriter.name("referralCodeId").value(user.getReferralCodeId());
        jsonWriter.name("status").value(user.getStatus());
        // The token is looked up from SharedPreferenceManager on each write, so it reflects the
        // device's current identifier rather than anything stored in the User.
        jsonWriter.name("token").value(SharedPreferenceManager.getDeviceIdentifier(MyApplication.getInstance().getApplicationContext()));
        jsonWriter.endObject();

    }
}
