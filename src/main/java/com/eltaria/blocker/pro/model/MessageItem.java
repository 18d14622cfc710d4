package com.eltaria.blocker.pro.model;

/**
 * A region entry of CountryList's region list; it holds no fields.
 */
public class MessageItem {
}
