/*
 * Holds the Like enum, which pairs each like state with a fixed integer code and maps a code back
 * to its state.
 */
package com.solnobex.card2.model;

public class Likes {

    /**
     * Enum of likes
     *
     */
    public enum Like {

        /**
         * None like.
         */
        None(0),
        /**
         * Liked.
         */
        Liked(1),
        /**
         * Disliked.
         */
        Disliked(2);


        private Like(final int v) {
            value = v;
        }

        /**
         * Integer code for the state; fromValue matches on it, so codes must stay distinct.
         */
        public final int value;

        /**
         * Obtain a like from a specific value.
         *
         * @param value value for search.
         * @return like, or {@code null} if no like has that value
         */
        public static Like fromValue(final int value) {
            // Linear scan over the three constants: fromValue(2) returns Disliked, while a code
            // such as 5 falls through.
            for (Like like : Like.values()) {
                if (like.value == value) {
                    return like;
                }
            }
            return null;
        }

    }
}
