/*
 * Checks Filter.apply against offers built from server-style JSON. Each test sets one criterion or
 * two and shows which offers pass. The three fixture offers differ in people limit, block,
 * categories and slots, so each setting admits some of them and rejects others. The last test
 * covers the search text, which matches the establishment or the headline while ignoring case and
 * accents.
 */
package com.alnovo.codehospitality.model.unguarded;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnovo.codehospitality.repository.persistence.MyJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Filter.apply, the rule behind the filter sheet and the search: each criterion restricts only
 * when it is set.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /** An offer as the server sends it; slots are "TYPE day start end", day "Mon" or "Sun". */
    private static Offer offer(String id, String establishment, String headline, int maxPeople, String locationId,
                               String types, String... slots) {
        // A null id is written as JSON null rather than a quoted string, so the parser sees an
        // offer with no id.
        StringBuilder json = new StringBuilder("{\"id\":" + (id == null ? "null" : "\"" + id + "\"")
                + ",\"establishment\":\"" + establishment + "\",\"headline\":\"" + headline + "\",\"maxNumberOfPeople\":" + maxPeople
                + ",\"locationId\":\"" + locationId + "\",\"offerTypes\":[" + types + "],\"offerAvailablitySlots\":[");
        for (int i = 0; i < slots.length; i++) {
            // Each slot string splits on spaces into type, day, start and end. A type of "null"
            // becomes JSON null, and the day sets only the Monday or the Sunday flag.
            String[] slot = slots[i].split(" ");
            json.append(i > 0 ? "," : "").append("{\"type\":").append(slot[0].equals("null") ? "null" : "\"" + slot[0] + "\"")
                    .append(",\"isAvailableOnMonday\":").append(slot[1].equals("Mon"))
                    .append(",\"isAvailableOnSunday\":").append(slot[1].equals("Sun"))
                    .append(",\"startTime\":\"").append(slot[2]).append("\",\"endTime\":\"").append(slot[3]).append("\"}");
        }
        // Builds the offer through the same parser the app uses, so the fixtures get the parser's
        // defaults.
        return MyJsonParser.readOffer(json.append("]}").toString());
    }

    private static ArrayList<Category> categories(String... ids) {
        ArrayList<Category> list = new ArrayList<>();
        for (String id : ids) list.add(new Category(id));
        return list;
    }

    /**
     * The studio's people limit of 0, its empty types and its untyped slot cover the unset cases
     * below.
     */
    private final Offer kitchen = offer("offer-1", "The Corner Kitchen", "Half price brunch", 6, "block-soho", "\"cat-food\"",
            "LUNCH Mon 11:00 17:00");
    private final Offer bar = offer("offer-2", "Velvet Bar", "Two cocktails", 2, "block-soho", "\"cat-drinks\"",
            "DINNER Sun 17:00 23:59");
    private final Offer studio = offer("offer-3", "Flow Studio", "Yoga", 0, "block-shoreditch", "",
            "null Mon 08:00 10:00");

    @Test
    public void peopleBlockAndCategoriesRestrictOnlyWhenSet() {
        for (Offer offer : Arrays.asList(kitchen, bar, studio)) assertTrue(new Filter().apply(offer));
        // With no criteria set, an offer without an id and a null offer are both still rejected.
        assertFalse(new Filter().apply(offer(null, "No id", "x", 0, "block-soho", "")));
        assertFalse(new Filter().apply(null));

        Filter three = new Filter().setPeopleCount(3);
        assertTrue(three.apply(kitchen));
        // The bar allows at most 2 people, so a count of 3 rejects it. The studio's 0 means no
        // limit.
        assertFalse(three.apply(bar));
        assertTrue("no limit", three.apply(studio));

        Filter soho = new Filter().setSubLocationId("block-soho");
        assertTrue(soho.apply(kitchen));
        assertFalse(soho.apply(studio));
        // "ID_ALL" admits an offer from any block.
        assertTrue(new Filter().setSubLocationId("ID_ALL").apply(studio));

        // A list of several categories admits an offer having any one of them.
        Filter drinks = new Filter().setCategories(categories("cat-food", "cat-drinks"));
        assertTrue(drinks.apply(bar));
        assertFalse("an offer with no types", drinks.apply(studio));
        assertFalse(new Filter().setCategories(categories("cat-wellbeing")).apply(kitchen));
        // Category.TYPE_ALL admits any offer that has at least one type, but not the studio, which
        // has none.
        assertTrue(new Filter().setCategories(categories(Category.TYPE_ALL)).apply(kitchen));
        assertFalse(new Filter().setCategories(categories(Category.TYPE_ALL)).apply(studio));
    }

    @Test
    public void dayPartsAndDaysMustMatchOneSlot() {
        // Index 2 of the day-part array selects the DINNER slot. The kitchen's only slot is LUNCH,
        // and the studio's slot has no type.
        Filter dinner = new Filter().setDayParts(new boolean[]{false, false, true});
        assertTrue(dinner.apply(bar));
        assertFalse(dinner.apply(kitchen));
        assertFalse("a slot with no type", dinner.apply(studio));

        // Day flags run from Sunday at index 0, so Monday is index 1.
        boolean[] monday = new boolean[7];
        monday[1] = true;
        assertTrue(new Filter().setDays(monday).apply(kitchen));
        assertFalse(new Filter().setDays(monday).apply(bar));
        boolean[] sunday = new boolean[7];
        sunday[0] = true;
        assertTrue(new Filter().setDays(sunday).apply(bar));

        Offer both = offer("offer-9", "Both", "x", 0, "block-soho", "\"cat-food\"", "LUNCH Mon 11:00 17:00", "DINNER Sun 17:00 23:59");
        // Days and day parts must hold in one slot. Monday appears only in the LUNCH slot and
        // DINNER only in the Sunday slot, so this offer fails while Sunday dinner passes.
        assertFalse("dinner on Monday is in neither slot", new Filter().setDays(monday).setDayParts(new boolean[]{false, false, true}).apply(both));
        assertTrue(new Filter().setDays(sunday).setDayParts(new boolean[]{false, false, true}).apply(both));
    }

    @Test
    public void searchLooksAtTheEstablishmentThenTheHeadlineIgnoringCaseAndAccents() {
        // With no slots, only the search text decides the result.
        Offer cafe = offer("offer-8", "Café Œuvre", "Half price brunch", 0, "block-soho", "\"cat-food\"");
        assertTrue(new Filter().setSearchText("CAFÉ").apply(cafe));
        // "cafe oeuvre" matches "Café Œuvre", so accents are folded and Œ compares as "oe".
        assertTrue(new Filter().setSearchText("cafe oeuvre").apply(cafe));
        // "Brunch" appears only in the headline, so the search falls through to it.
        assertTrue(new Filter().setSearchText("Brunch").apply(cafe));
        assertFalse(new Filter().setSearchText("pizza").apply(cafe));
    }
}
