// Stand-in for the ad SDK (com.google.ads): what a listener is told about.
package com.google.ads;

public interface Ad {
}
