// Stand-in for the Play licensing library's policy: the reasons a check gives.
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 1;

    int RETRY = 2;
}
