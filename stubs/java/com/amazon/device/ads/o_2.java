// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. o_2 (the code's obfuscated name of AdError): the error a failed load reports.
package com.amazon.device.ads;

public class o_2 {
    o_2() {
    }
}
