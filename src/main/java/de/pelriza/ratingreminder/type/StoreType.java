/*
 * Enumerates four app stores: Google Play, Amazon, Yandex and Kurio.
 */
package de.pelriza.ratingreminder.type;

public enum StoreType {
    GOOGLE_PLAYSTORE,
    AMAZON_STORE,
    YANDEX_STORE,
    KURIO_STORE
}
