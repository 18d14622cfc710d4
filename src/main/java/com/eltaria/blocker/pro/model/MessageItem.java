package com.eltaria.blocker.pro.model;

/**
 * A region entry of CountryList; nothing reads its members yet.
 */
public class MessageItem {
}
