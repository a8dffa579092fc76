// Stand-in for Amazon APS's bid request error.
package com.amazon.device.ads;

public class AdError {
}
