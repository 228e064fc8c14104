// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdError: the error a failed load reports.
package com.amazon.device.ads;

public class AdError {
    AdError() {
    }
}
