// Stand-in for Amazon APS's bid response (no bid is ever returned here).
package com.amazon.device.ads;

public class DTBAdResponse {
}
