/*
 * Decides whether an offer passes the user's search criteria: party size, sub-location, selected
 * categories, day and day-part selections over the offer's availability slots, and a free-text
 * query. apply runs these checks in that order, stops at the first failure, and skips any check
 * whose criterion is unset. setSearchText normalizes the query once through escapeFromFrench.
 * Whether slot checks run is cached in canCheckSlots; setDays and setDayParts refresh it, and
 * otherwise it is computed on first use. The filter is Parcelable, and that cache is not written
 * to the Parcel.
 */
package com.alnovo.codehospitality.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnovo.codehospitality.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Filter implements Parcelable {

    private static final String tag = "filter";

    /**
     * Paired by index with includeList: the entry at position x is replaced by includeList's entry
     * at x, so both lists must stay the same length and aligned.
     */
    private static final List<String> excludeList = new ArrayList<>(Arrays.asList(
            "ß", "à", "á", "â", "ã", "ä", "å", "æ", "ç", "è", "é", "ê", "ë",
            "ì", "í", "î", "ï", "ñ", "ò", "ó", "ô", "õ", "ö", "ø", "ù", "ú", "û",
            "ü", "ý", "ÿ", "œ", "š", "ž", "ƒ", "ē", "’"
    ));

    private static final List<String> includeList = new ArrayList<>(Arrays.asList(
            "s", "a", "a", "a", "a", "a", "a", "ae", "c", "e", "e", "e", "e",
            "i", "i", "i", "i", "n", "o", "o", "o", "o", "o", "o", "u", "u", "u",
            "u", "y", "y", "oe", "s", "z", "f", "e", "'"
    ));

    /**
     * Passes if the normalized query occurs in the establishment's search form, falling back to
     * the headline. A missing establishment or headline is logged and only that field is skipped.
     */
    private boolean checkSearchText(Offer offer) {
        boolean ok = false;

        if (!TextUtils.isEmpty(offer.getEstablishment())) {
            ok = offer.getEstablishmentForSearch().contains(searchText);
        } else {
            LogUtils.error(tag, "Offer has no Establishment, id : " + offer.getId());
        }

        if (!ok) {
            if (!TextUtils.isEmpty(offer.getHeadline())) {
                ok = offer.getHeadlineForSearch().contains(searchText);
            } else {
                LogUtils.error(tag, "Offer has no Headline, id : " + offer.getId());
            }
        }

        return ok;
    }

    /**
     * Returns null for null input. Otherwise it lowercases before replacing, so uppercase accented
     * letters are folded too. Example: "Crème" becomes "crème", then "creme".
     */
    public static String escapeFromFrench(String string) {
        String value = string;

        if (value == null) {
            return null;
        }

        value = value.toLowerCase();

        for (int x = excludeList.size() - 1; x >= 0; x--) {
            value = value.replace(excludeList.get(x), includeList.get(x));
        }

        return value;
    }

    // With mondayFirst the filter's day indices are shifted by one (Saturday wraps to index 0).
    public boolean checkDays(AvailabilitySlot slot, boolean mondayFirst) {
        // A slot matches if any weekday selected in days is also flagged available on the slot.
        // With mondayFirst false, index 0 is Sunday and index 6 is Saturday; checkDay always
        // passes false.
        boolean ok = false;

        ok = isGoodDay(days[mondayFirst ? 1 : 0], slot.getAvailableOnSunday());

        ok = ok ||
                isGoodDay(days[mondayFirst ? 2 : 1], slot.getAvailableOnMonday());

        ok = ok ||
                isGoodDay(days[mondayFirst ? 3 : 2], slot.getAvailableOnTuesday());

        ok = ok ||
                isGoodDay(days[mondayFirst ? 4 : 3], slot.getAvailableOnWednesday());

        ok = ok ||
                isGoodDay(days[mondayFirst ? 5 : 4], slot.getAvailableOnThursday());

        ok = ok ||
                isGoodDay(days[mondayFirst ? 6 : 5], slot.getAvailableOnFriday());

        ok = ok ||
                isGoodDay(days[mondayFirst ? 0 : 6], slot.getAvailableOnSaturday());

        return ok;
    }

    /**
     * An offer with no type ids fails even if TYPE_ALL is selected. Otherwise, one selected
     * category that is TYPE_ALL or whose id appears in the offer's types is enough.
     */
    private boolean checkCategories(Offer offer) {
        boolean ok = false;

        ArrayList<String> offerTypes = offer.getOfferTypes();

        if (offerTypes != null && offer.getOfferTypes().size() != 0) {
            for (int o = categories.size() - 1; o >= 0; o--) {
                Category category = categories.get(o);
                if (category.getId().equals(Category.TYPE_ALL) || offer.getOfferTypes().contains(category.getId())) {
                    ok = true;
                    break;
                }
            }

        } else {
            LogUtils.error(tag, "Offer no OfferTypes : " + "id - " + offer.getId());
        }

        return ok;
    }

    /**
     * An offer passes if at least one slot satisfies checkSlot. An offer without slots fails
     * whenever slot checks are active.
     */
    private boolean checkSlots(Offer offer) {
        boolean ok = false;

        ArrayList<AvailabilitySlot> availabilitySlots = offer.getOfferAvailabilitySlots();

        if (availabilitySlots != null && offer.getOfferAvailabilitySlots().size() != 0) {
            for (int s = offer.getOfferAvailabilitySlots().size() - 1; s >= 0; s--) {

                ok = checkSlot(offer.getOfferAvailabilitySlots().get(s));

                if (ok) {
                    break;
                }
            }

        } else {
            LogUtils.error(tag, "Offer has no slots, id : " + offer.getId());
        }

        return ok;
    }

    /**
     * The flag is null until a setter or this first call computes it, as after either constructor,
     * since it is not parcelled.
     */
    private boolean canCheckSlots() {
        if (canCheckSlots == null) {
            validateCanCheckSlots();
        }

        return canCheckSlots;
    }

    /**
     * Slot checks run only if some day part or some day is selected. The flag reflects the arrays
     * when computed; writes into the arrays themselves, such as setNextDayAvailable, do not
     * recompute it.
     */
    private void validateCanCheckSlots() {
        canCheckSlots = hasAtLeastOneSelected(dayParts) || hasAtLeastOneSelected(days);
    }

    private boolean checkDay(AvailabilitySlot slot) {
        return checkDays(slot, false);
    }

    /**
     * dayParts indices 0, 1 and 2 mean breakfast, lunch and dinner. checkSlot ensures type is
     * non-null before this runs.
     */
    private boolean checkDayPart(AvailabilitySlot slot) {
        boolean ok = false;

        ok = dayParts[0] && slot.getType().equals(AvailabilitySlot.TYPE_BREAKFAST);
        ok = ok || dayParts[1] && slot.getType().equals(AvailabilitySlot.TYPE_LUNCH);
        ok = ok || dayParts[2] && slot.getType().equals(AvailabilitySlot.TYPE_DINNER);

        return ok;
    }

    /**
     * Day-part and day criteria must both hold on the same slot. Each applies only when at least
     * one of its entries is selected, and a slot with no type fails when any day part is selected.
     */
    private boolean checkSlot(AvailabilitySlot slot) {
        boolean ok = true;

        if (hasAtLeastOneSelected(dayParts)) {
            if (slot.getType() != null) {
                ok = checkDayPart(slot);
            } else {
                ok = false;
            }
        }

        if (ok) {
            if (hasAtLeastOneSelected(days)) {
                ok = checkDay(slot);
            }
        }

        return ok;
    }

    /**
     * A null array counts as nothing selected.
     */
    private boolean hasAtLeastOneSelected(boolean[] selection) {
        if (selection == null) {
            return false;
        }

        boolean hasAtLeastOneSelected = false;

        for (int p = selection.length - 1; p >= 0; p--) {
            if (selection[p]) {
                hasAtLeastOneSelected = true;
                break;
            }
        }

        return hasAtLeastOneSelected;
    }

    /**
     * A null slot flag counts as not available.
     */
    private boolean isGoodDay(boolean dayFilter, Boolean dayOffer) {
        return dayFilter && dayOffer != null && dayOffer;
    }

    private ArrayList<Category> categories;

    private int peopleCount;

    /**
     * Seven weekday selections, with Sunday at index 0 when read by checkDay.
     */
    private boolean[] days = new boolean[7];
    private boolean[] dayParts = new boolean[3];
    private Boolean canCheckSlots = null;
    private String subLocationId;
    private String searchText;

    public Filter() {
    }

    public boolean apply(Offer offer) {
        boolean ok = offer != null && offer.getId() != null;

        if (ok) {
            // A maximum of zero or less means no limit. Example: maximum 4 with peopleCount 6
            // rejects the offer, while maximum 0 lets it through.
            if (offer.getMaxNumberOfPeople() > 0) {
                ok = offer.getMaxNumberOfPeople() >= peopleCount;
            }
        }

        if (ok) {
            // Null or "ID_ALL" disables the location check; otherwise the offer's location id must
            // equal it exactly.
            if (subLocationId != null && !subLocationId.equals("ID_ALL")) {
                ok = offer.getLocationId() != null &&

                        subLocationId.equals(offer.getLocationId());
            }
        }

        if (ok) {
            if (categories != null && categories.size() > 0) {
                ok = checkCategories(offer);
            }
        }

        if (ok) {
            if (canCheckSlots()) {
                ok = checkSlots(offer);
            }
        }

        if (ok) {
            if (!TextUtils.isEmpty(searchText)) {
                ok = checkSearchText(offer);
            }
        }

        return ok;
    }

    /**
     * True only if a selected category has the same id; with no selection it returns false.
     */
    public boolean checkCategory(Category category) {
        boolean ok = false;

        if (categories != null && categories.size() != 0) {
            for (int c = categories.size() - 1; c >= 0; c--) {
                if (categories.get(c).getId().equals(category.getId())) {
                    ok = true;
                    break;
                }
            }

        } else {
            ok = false;
        }

        return ok;
    }

    /**
     * Returns the index of the first available weekday, scanning Sunday (0) to Saturday (6), or 0
     * when none is flagged. Example: a slot open Friday and Saturday gives 5.
     */
    public int getDayAvailable(AvailabilitySlot slot) {
        int dayAvailable;

        if (slot.getAvailableOnSunday()) {
            dayAvailable = 0;
        } else if (slot.getAvailableOnMonday()) {
            dayAvailable = 1;
        } else if (slot.getAvailableOnTuesday()) {
            dayAvailable = 2;
        } else if (slot.getAvailableOnWednesday()) {
            dayAvailable = 3;
        } else if (slot.getAvailableOnThursday()) {
            dayAvailable = 4;
        } else if (slot.getAvailableOnFriday()) {
            dayAvailable = 5;
        } else if (slot.getAvailableOnSaturday()) {
            dayAvailable = 6;
        } else {
            dayAvailable = 0;
        }

        return dayAvailable;
    }


    public ArrayList<Category> getCategories() {
        return categories;
    }

    public boolean[] getDayParts() {
        return dayParts;
    }

    public boolean[] getDays() {
        return days;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getSubLocationId() {
        return subLocationId;
    }

    public Filter setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        return this;
    }

    public Filter setDayParts(boolean[] dayParts) {
        this.dayParts = dayParts;
        validateCanCheckSlots();
        return this;
    }

    public Filter setDays(boolean[] days) {
        this.days = days;
        validateCanCheckSlots();
        return this;
    }

    public Filter setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
        return this;
    }

    public void setNextDayAvailable(int dayAvailable) {
        // Marks the day after dayAvailable and wraps the last index to 0. Example: 5 sets days[6],
        // and 6 sets days[0].
        this.days[dayAvailable == this.days.length - 1 ? 0 : dayAvailable + 1] = true;
    }

    public void setNextDayAvailable(AvailabilitySlot slot) {
        setNextDayAvailable(getDayAvailable(slot));
    }

    public Filter setSearchText(String searchText) {
        // The stored query is already normalized, so checkSearchText compares it directly and
        // getSearchText returns this normalized form.
        this.searchText = escapeFromFrench(searchText);

        return this;
    }

    public Filter setSubLocationId(String subLocationId) {
        this.subLocationId = subLocationId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout: categories as a typed list, sub-location, the two boolean arrays, people
        // count, then the normalized query. Filter(Parcel) reads in the same order.
        dest.writeTypedList(this.categories);
        dest.writeString(this.subLocationId);
        dest.writeBooleanArray(this.days);
        dest.writeBooleanArray(this.dayParts);
        dest.writeInt(this.peopleCount);
        dest.writeString(this.searchText);
    }

    protected Filter(Parcel in) {
        // Rebuilds categories through Category.CREATOR. canCheckSlots is left null and computed
        // when apply first needs it.
        this.categories = in.createTypedArrayList(Category.CREATOR);
        this.subLocationId = in.readString();
        this.days = in.createBooleanArray();
        this.dayParts = in.createBooleanArray();
        this.peopleCount = in.readInt();
        this.searchText = in.readString();
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
