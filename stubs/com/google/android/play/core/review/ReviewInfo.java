// Stand-in for Play in-app review's review token.
package com.google.android.play.core.review;

public class ReviewInfo {
}
