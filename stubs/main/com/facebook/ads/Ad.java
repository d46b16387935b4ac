// Stand-in for Facebook Audience Network (not served here): an ad as its listeners see it.
package com.facebook.ads;

public interface Ad {
}
