/* Stand-in for Facebook Audience Network's Ad (not available here): any ad handed to a listener. */
package com.facebook.ads;

public interface Ad {
}
