// Stand-in for the Play Install Referrer library's referrer details.
package com.android.installreferrer.api;

public interface ReferrerDetails {
    String getInstallReferrer();
}
