/*
 * A MongoDB document whose id maps to _id. The example sorts on order; toString shows only the id
 * and text.
 */
package com.dornemex.example;

import org.springframework.data.annotation.Id;

/**
 * A plain document, stored in the collection "note".
 */
public class Note {
    @Id
    private String id;
    private String text;
    private int order;

    public Note(String id, String text, int order) {
        this.id = id;
        this.text = text;
        this.order = order;
    }

    @Override
    public String toString() {
        return id + ": " + text;
    }
}
