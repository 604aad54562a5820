/*
 * Holds what one card shows: a title, a description and an image, all fixed at construction. It
 * also carries a data object that stays mutable, so callers can bind or swap it after the card is
 * built.
 */
package com.solnobex.card2.model;

import android.graphics.drawable.Drawable;

public class CardModel {

    private final String title;
    private final String description;
    private final Drawable cardImageDrawable;
    /**
     * Any object bound to the card (e.g. the salary slip it shows).
     */
    private Object data;

    public CardModel(String title, String description, Drawable cardImage) {
        this.title = title;
        this.description = description;
        this.cardImageDrawable = cardImage;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getCardImageDrawable() {
        return cardImageDrawable;
    }

    public Object getData() {
        return data;
    }

    /**
     * Any type is accepted, so callers must cast the result of getData back themselves.
     */
    public void setData(Object data) {
        this.data = data;
    }
}
