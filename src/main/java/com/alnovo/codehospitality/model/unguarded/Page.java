package com.alnovo.codehospitality.model.unguarded;

/**
 * A content page (club rules, contact, terms, privacy policy); content is HTML.
 */
public class Page {

    private String content;

    public String getContent() {
        return content;
    }
}
