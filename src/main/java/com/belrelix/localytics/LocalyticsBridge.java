/*
 * Exposes static wrappers that forward screen, event, custom-dimension and revenue calls to
 * Localytics. Each forward happens only when MApplication.isLocalyticsDefined reports true;
 * otherwise the call is silently dropped. The convenience tagEvent overloads build a one-entry
 * HashMap and go through the map overload, which does the check. The timed-event methods have
 * empty bodies and do nothing.
 */
package com.belrelix.localytics;

import com.belrelix.main.MApplication;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge class passing calls over to Localytics.
 * <p/>
 * Platform
 * <p/>
 * <ul>
 * <li>Android</li>
 * </ul>
 */
@SuppressWarnings
({
        "UnusedDeclaration",
        "JavaDoc"
})
public class LocalyticsBridge
{
    static void screenFlow(String screen)
    {
        if(isLocalyticsDefined())
        {
            Localytics.tagScreen(screen);
        }
    }

    static void tagEvent(String event)
    {
        if(isLocalyticsDefined())
        {
            Localytics.tagEvent(event);
        }
    }

    // The attribute string is always stored under the fixed key "event", so tagEvent("buy",
    // "gold") sends {event=gold}.
    static void tagEvent(String event, String attributes)
    {
        Map< String, String > map = new HashMap<String, String>();
        map.put("event", attributes);
        tagEvent(event, map);
    }

    static void tagEvent(String name, Map<String, String> attributes)
    {
        if(isLocalyticsDefined())
        {
            Localytics.tagEvent(name, attributes);
        }
    }

    static void tagEvent(String key, String attribute, String value)
    {
        Map< String, String > map = new HashMap<String, String>();
        map.put(attribute, value);
        tagEvent(key, map);
    }

    static void tagEvent(String key, String name, int value)
    {
        Map< String, String > map = new HashMap<String, String>();
        // The int is sent as its decimal string, so 5 becomes "5".
        map.put(name, String.valueOf(value));
        tagEvent(key, map);
    }

    static void runTimeEvent()
    {
    }

    static void endTimeEvent(String event, String value)
    {
    }

    static void setDimension(String key, int dimension)
    {
        if(isLocalyticsDefined())
        {
            // Localytics takes the dimension index first and the value second, which is the
            // reverse of this method's parameters.
            Localytics.setCustomDimension(dimension, key);
        }
    }

    /**
     * Clears the given custom dimension.
     */
    static void rmDimension(int dimension)
    {
        if(isLocalyticsDefined())
        {
            Localytics.setCustomDimension(dimension, null);
        }

    }

    static void revenue(String event, String transaction, String itemName, int price)
    {
        if(isLocalyticsDefined())
        {
            Map< String, String > map = new HashMap<String, String>();
            // The map pairs the transaction with the item name, and the price goes through as the
            // numeric third argument, widened from int.
            map.put(transaction, itemName);
            Localytics.tagEvent(event, map, price);
        }
    }

    /**
     * Returns whether Localytics is defined for the application.
     */
    static Boolean isLocalyticsDefined()
    {
        // Every guard in this class goes through here, so a single switch in MApplication turns
        // all the forwarding on or off.
        return MApplication.isLocalyticsDefined();
    }
}
