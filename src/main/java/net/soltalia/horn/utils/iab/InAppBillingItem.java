package net.soltalia.horn.utils.iab;

/**
 * An item bought in the store.
 */
public class InAppBillingItem {
}
